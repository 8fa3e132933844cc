/*
 * Describes the textbook-list reply: an error code, and content holding an ArrayList of textbooks,
 * each with only a name.
 */
package com.kk.bean;

import java.util.ArrayList;

public class TextBookVersions {
	private int errorCode;
	private Content content;

	public int getErrorCode() {
		return errorCode;
	}

	public Content getContent() {
		return content;
	}

	public static class Content {
		private ArrayList<Textbooks> textbooks;

		public ArrayList<Textbooks> getTextbooks() {
			return textbooks;
		}

		public static class Textbooks {
			private String name;

			public String getName() {
				return name;
			}
		}
	}
}
