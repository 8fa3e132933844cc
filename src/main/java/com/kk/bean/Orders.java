/*
 * One homework order as read from a reply: review and recheck status codes, creation time and
 * score as text, page, tick, cross and key-part counts, a read flag, and a list of unread entries.
 * Both the class and its entry type implement Serializable, so a whole order can be written out.
 */
package com.kk.bean;

import java.io.Serializable;
import java.util.List;

public class Orders implements Serializable {
	private int reviewStatus;
	private String createTime;
	private int pagesCount;
	private int tickCount;
	private int crossCount;
	private String score;
	private boolean read;
	private int recheckStatus;
	private int keyPartCount;
	private List<UnreadsBean> unreads;

	public int getReviewStatus() {
		return reviewStatus;
	}

	public String getCreateTime() {
		return createTime;
	}

	public int getPagesCount() {
		return pagesCount;
	}

	public int getTickCount() {
		return tickCount;
	}

	public int getCrossCount() {
		return crossCount;
	}

	public String getScore() {
		return score;
	}

	public boolean isRead() {
		return read;
	}

	public int getRecheckStatus() {
		return recheckStatus;
	}

	public int getKeyPartCount() {
		return keyPartCount;
	}

	public List<UnreadsBean> getUnreads() {
		return unreads;
	}

	/**
	 * Must stay Serializable: serializing an Orders also writes each element of unreads, and an
	 * element that is not serializable makes that throw.
	 */
	public static class UnreadsBean implements Serializable {
		private boolean user1;
		private int num;

		public boolean isUser1() {
			return user1;
		}

		public int getNum() {
			return num;
		}
	}
}
