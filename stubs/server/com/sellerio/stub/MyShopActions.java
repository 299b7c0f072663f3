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
			JSONObject out = ShopServer.ok();
			out.put("message", open ? "店铺已开始营业" : "店铺已暂停营业");
			return out;
		});
		s.queryActions.put("modifyshoplogo", (q, file) -> {
			JSONObject shop = s.find("shops", "shopid", q.get("shopuserid"));
			if (shop == null) {
				throw new ShopServer.Failure("店铺不存在");
			}
			if (file == null || file.length == 0) {
				throw new ShopServer.Failure("没有收到图片");
			}
			String name = s.store("logo", shop.getString("shopid"), file);
			shop.put("logopicture", name);
			return name;
		});
	}
}
