/*
 * Holds a reply made of a status code, a message and one result object, whose single field is an
 * image search id.
 */
package com.kk.utils;

public class PersonO {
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

	private Result result;

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	/**
	 * An inner, non-static class, so building one by hand needs an enclosing PersonO.
	 */
	public class Result {
		private String image_search_id;

		public String getImage_search_id() {
			return image_search_id;
		}

		public void setImage_search_id(String image_search_id) {
			this.image_search_id = image_search_id;
		}

	}
}
