/*
 * Describes a popup-task reply: an error code, and content with a list in which each entry pairs
 * an id with its Task details. There are getters only.
 */
package com.kk.bean;

import java.util.List;

public class PopWindowTaks {
	private int errorCode;
	private Content content;

	public int getErrorCode() {
		return errorCode;
	}

	public Content getContent() {
		return content;
	}

	public static class Content {
		private List<Tasks> tasks;

		public List<Tasks> getTasks() {
			return tasks;
		}

		public static class Tasks {
			private int id;
			private Task task;

			public int getId() {
				return id;
			}

			public Task getTask() {
				return task;
			}
		}
	}
}
