/*
 * Models a JSON reply or cached copy holding an error code, a message and a nested content object,
 * which parse fills through Gson. Content carries account fields, a list of strings, lamp entries
 * and image entries. Gson matches JSON keys to the field names, so renaming a field changes which
 * key it reads. Keys absent from the JSON leave Java defaults: 0 for ints, null for strings and
 * lists.
 */
package com.kk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.List;

public class Person {
	private Content content;
	private int error_code;
	private String error_msg;

	/** The reply or cached JSON as a Person; null when it is empty or not JSON. */
	public static Person parse(String json) {
		try {
			// Only JsonSyntaxException is caught here; any other runtime exception from Gson
			// reaches the caller.
			return new Gson().fromJson(json, Person.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	public int getError_code() {
		return error_code;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}

	public Content getContent() {
		return content;
	}

	public void setContent(Content content) {
		this.content = content;
	}

	/**
	 * The object under the reply's content key; every field has a getter, but avatar, nickname,
	 * user_lamps and datas have no setters.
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

		public void setPhoneNum(String phoneNum) {
			this.phoneNum = phoneNum;
		}

		public int getUid() {
			return uid;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getId() {
			return id;
		}

		public void setUid(int uid) {
			this.uid = uid;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		private String avatar;
		private String nickname;
		private List<User_lamps> user_lamps;
		private List<Datas> datas;

		public String getAvatar() {
			return avatar;
		}

		public String getNickname() {
			return nickname;
		}

		public List<User_lamps> getUser_lamps() {
			return user_lamps;
		}

		public List<Datas> getDatas() {
			return datas;
		}

		/**
		 * Serializable, so an entry can be put in a Bundle or Intent extra; lamp_deivce_id and
		 * bluetoothRssi are its only fields with setters.
		 */
		public static class User_lamps implements Serializable {
			private int id;
			private String lamp_deivce_id;
			private String comm;
			private String last_update_time;
			/**
			 * The only field here that code can change after parsing while the rest stay as read.
			 */
			private int bluetoothRssi;

			public int getId() {
				return id;
			}

			public String getLamp_deivce_id() {
				return lamp_deivce_id;
			}

			public void setLamp_deivce_id(String lamp_deivce_id) {
				this.lamp_deivce_id = lamp_deivce_id;
			}

			public String getComm() {
				return comm;
			}

			public String getLast_update_time() {
				return last_update_time;
			}

			public int getBluetoothRssi() {
				return bluetoothRssi;
			}

			public void setBluetoothRssi(int bluetoothRssi) {
				this.bluetoothRssi = bluetoothRssi;
			}
		}

		/**
		 * Holds one image address per entry of the datas list.
		 */
		public static class Datas {
			private String image_url;

			public String getImage_url() {
				return image_url;
			}
		}
	}
}
