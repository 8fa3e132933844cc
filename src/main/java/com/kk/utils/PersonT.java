/*
 * Holds a reply with a status code, a message and a list of results. Each result carries grade,
 * subject, knowledge point, an abstract, an answer as HTML content and an is_figured_out value
 * stored as an int.
 */
package com.kk.utils;

import java.util.List;

public class PersonT {
	private int status;
	private String msg;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	private List<Result> result;

	public List<Result> getResult() {
		return result;
	}

	public void setResult(List<Result> result) {
		this.result = result;
	}

	/**
	 * Static, so a Result can be built without an enclosing PersonT, unlike PersonO.Result.
	 */
	public static class Result {
		private String grade;
		/**
		 * Its accessors drop the q prefix: getAbstract and setAbstract read and write this field.
		 */
		private String qAbstract;
		private String knowledge_point;
		private String subject;
		/**
		 * Kept as an int rather than a boolean, with a plain getter and setter.
		 */
		private int is_figured_out;

		public int getIs_figured_out() {
			return is_figured_out;
		}

		public void setIs_figured_out(int is_figured_out) {
			this.is_figured_out = is_figured_out;
		}

		public String getAbstract() {
			return qAbstract;
		}

		public void setAbstract(String qAbstract) {
			this.qAbstract = qAbstract;
		}

		public String getGrade() {
			return grade;
		}

		public void setGrade(String grade) {
			this.grade = grade;
		}

		public String getKnowledge_point() {
			return knowledge_point;
		}

		public void setKnowledge_point(String knowledge_point) {
			this.knowledge_point = knowledge_point;
		}

		public String getSubject() {
			return subject;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		private String answer_html_content;

		public String getAnswer_html_content() {
			return answer_html_content;
		}

		public void setAnswer_html_content(String answer_html_content) {
			this.answer_html_content = answer_html_content;
		}

	}

}
