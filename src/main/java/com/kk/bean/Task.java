/*
 * Content of a popup task: a title, text, a title image URL, a button count and two buttons. Each
 * button has a label and a funcJson string.
 */
package com.kk.bean;

public class Task {
	private int btnCount;
	private Btn1 btn1;
	private Btn2 btn2;
	private String title;
	private String content;
	private TitleImg titleImg;

	public int getBtnCount() {
		return btnCount;
	}

	public Btn1 getBtn1() {
		return btn1;
	}

	public Btn2 getBtn2() {
		return btn2;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public TitleImg getTitleImg() {
		return titleImg;
	}

	public static class Btn1 {
		private String name;
		private String funcJson;

		public String getName() {
			return name;
		}

		public String getFuncJson() {
			return funcJson;
		}
	}

	/**
	 * Adds nothing of its own, so both buttons have the same name and funcJson fields and the same
	 * getters.
	 */
	public static class Btn2 extends Btn1 {
	}

	public static class TitleImg {
		private String url;

		public String getUrl() {
			return url;
		}
	}
}
