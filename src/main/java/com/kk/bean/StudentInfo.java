/*
 * Describes a student-profile reply: an error code, then content that wraps one Student. The
 * Student holds an avatar, first and last name, gender and grade codes, province, city and
 * district, and a list of TxBooks, each wrapping a Textbook with an id and a name. Nothing here
 * sets the fields.
 */
package com.kk.bean;

import java.util.ArrayList;

public class StudentInfo {
	private int errorCode;
	private Content content;

	public int getErrorCode() {
		return errorCode;
	}

	public Content getContent() {
		return content;
	}

	public static class Content {
		private Student student;

		public Student getStudent() {
			return student;
		}

		public static class Student {
			private String avatar;
			private String lastName;
			private String firstName;
			private int gender;
			private String province;
			private String city;
			private String district;
			private int grade;
			/**
			 * Declared as ArrayList rather than List, so getTxBooks returns the concrete type, and
			 * whatever fills this field has to supply an ArrayList.
			 */
			private ArrayList<TxBooks> txBooks;

			public String getAvatar() {
				return avatar;
			}

			public String getLastName() {
				return lastName;
			}

			public String getFirstName() {
				return firstName;
			}

			public int getGender() {
				return gender;
			}

			public String getProvince() {
				return province;
			}

			public String getCity() {
				return city;
			}

			public String getDistrict() {
				return district;
			}

			public int getGrade() {
				return grade;
			}

			public ArrayList<TxBooks> getTxBooks() {
				return txBooks;
			}

			public static class TxBooks {
				private Textbook textbook;

				public Textbook getTextbook() {
					return textbook;
				}

				public static class Textbook {
					private int id;
					private String name;

					public int getId() {
						return id;
					}

					public String getName() {
						return name;
					}
				}
			}
		}
	}
}
