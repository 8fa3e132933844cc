/*
 * Single-method callback that receives a boolean passed as isExpand.
 */
package com.telralor;

public interface ArcMenuCallBack {
	void isExpand(boolean isExpand);
}
