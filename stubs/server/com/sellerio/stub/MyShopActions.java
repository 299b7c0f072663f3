/*
 * Part of the shop server's stand-in (see ShopServer): the my-shop tab's open/close switch and
 * its logo upload.
 */
package com.sellerio.stub;

import com.alibaba.fastjson.JSONObject;

class MyShopActions {

	static void register(final ShopServer s) {
		s.actions.put("modifyshopbusinessstate", p -> {
			JSONObject shop = s.shop(p);
			boolean open = Boolean.parseBoolean(p.getString("businessstate"));
			shop.put("businessstate", open);
			return ShopServer.message(open ? "店铺已开始营业" : "店铺已暂停营业");
		});
		s.queryActions.put("modifyshoplogo", (q, file) -> s.storeShopPicture("logo", q.get("shopuserid"),
				"logopicture", file));
	}
}
