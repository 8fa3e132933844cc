/*
 * Describes a homework reply: an error code, plus content that holds a list of Orders and a list
 * of summaries with cross, tick and order counts. There are getters only, and nothing in these
 * classes sets the fields.
 */
package com.kk.bean;

import java.util.List;

public class MyHomework {
	private int errorCode;
	private Content content;

	public int getErrorCode() {
		return errorCode;
	}

	public Content getContent() {
		return content;
	}

	public static class Content {
		private List<Orders> orders;
		private List<Summaries> summaries;

		public List<Orders> getOrders() {
			return orders;
		}

		public List<Summaries> getSummaries() {
			return summaries;
		}
	}

	public static class Summaries {
		private int crossCount;
		private int tickCount;
		private int orderCount;

		public int getCrossCount() {
			return crossCount;
		}

		public int getTickCount() {
			return tickCount;
		}

		public int getOrderCount() {
			return orderCount;
		}
	}
}
