package com.kk.utils;

import java.util.List;

/**
 * Response holder with error_code, error_msg and a Content payload; getters return null or 0 for
 * fields never assigned.
 */
public class Person {
	private Content content;
	private int error_code;
	private String error_msg;

	public int getError_code() {
		return error_code;
	}

	public void setError_code() {
		this.error_code = error_code;
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg() {
		this.error_msg = error_msg;
	}

	public Content getContent() {
		return content;
	}

	public void setContent() {
		this.content = content;
	}

	/**
	 * Non-static inner class, so every Content needs an enclosing Person instance.
	 */
	public class Content {

		private List<String> data;

		public List<String> getData() {
			return data;
		}

		public void setData(List<String> data) {
			this.data = data;
		}

		private String phoneNum;
		private int id;
		private String token;
		private int uid;

		public String getPhoneNum() {
			return phoneNum;
		}

		public void setPhoneNum() {
			this.phoneNum = phoneNum;
		}

		public int getUid() {
			return uid;
		}

		public void setId() {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		public void setUid() {
			this.uid = uid;
		}

		public String getToken() {
			return token;
		}

		public void setToken() {
			this.token = token;
		}
	}
}
