/*
 * Server URLs and shared key strings; the URLs are built once when the class loads.
 */
package com.kk.utils;

public class Tag {
	/**
	 * Reads the navier.server system property with a local default. The property must be set
	 * before Tag is first used, or the URLs below keep the default.
	 */
	public static final String HOST = System.getProperty("navier.server", "http://localhost:8765");
	public static final String URL = HOST + "/cmd";
	public static final String PARTNER_SEARCH_URL = HOST + "/partner/search";
	public static final String PARTNER_RESULT_URL = HOST + "/partner/result";

	public static final String ISFIRST = "isFirst";
	public static final String LOCSUC = "com.obrefen.navier.LOCSUC";
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public static final String TRUNKCOUNT = "trunkCount";
}
