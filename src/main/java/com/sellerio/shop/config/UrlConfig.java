package com.sellerio.shop.config;

/**
 * The shop server's addresses. The server is a setting: the system property sellerio.server,
 * by default this machine's loopback.
 */
public class UrlConfig {

	public static final String server = System.getProperty("sellerio.server", "http://127.0.0.1:8086");

	/** The one endpoint: every action is posted here. */
	public static final String uploadUrl = server + "/api";

	public static final String goodsPictureUrl = server + "/pic/goods/";

	public static final String goodsTempletPictureUrl = server + "/pic/templet/";

	public static final String shopLogoUrl = server + "/pic/logo/";

	public static final String certificateUrl = server + "/pic/certificate/";

	public static final String downloadPageUrl = server + "/download";

	/** The newest version's description, read by the update check at start (UpdateInfoParser). */
	public static final String updateUrl = server + "/update.xml";
}
