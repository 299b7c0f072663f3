/*
 * Stand-in for Umeng's share SDK (not served by any registry): the platforms a share goes to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
