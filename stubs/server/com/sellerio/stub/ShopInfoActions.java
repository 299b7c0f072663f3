/*
 * Part of the shop server's stand-in (see ShopServer): the account screens of the my-shop tab —
 * shop details, certificate pictures, promotion rules, password, income summary, reviews and
 * feedback.
 */
package com.sellerio.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ShopInfoActions {

	static void register(final ShopServer s) {
		s.actions.put("modifyshopmoreinfo", p -> {
			JSONObject shop = s.shop(p);
			shop.put("contactstel", p.getString("contactstel"));
			shop.put("servicetime", p.getString("starttime") + "-" + p.getString("endtime"));
			shop.put("singleboxmoney", p.getString("singleboxmoney"));
			return ShopServer.message("店铺信息修改成功");
		});
		s.queryActions.put("modifyshopidentitycardpicture", (q, file) -> s.storeShopPicture("certificate",
				q.get("shopuserid"), "identitycardpicture", file));
		s.queryActions.put("modifyshopbusinesslicencepicture", (q, file) -> s.storeShopPicture("certificate",
				q.get("shopuserid"), "businesslicencepicture", file));
		s.actions.put("shopsatisfyreduceset", p -> {
			JSONObject shop = s.shop(p);
			for (String field : new String[] {"firstorder", "satisfyreduce1", "satisfyreduce2", "onewords"}) {
				shop.put(field, p.getString(field));
			}
			return ShopServer.message("促销设置成功");
		});
		s.actions.put("modifyshoppassword", p -> {
			JSONObject shop = s.shop(p);
			if (!shop.getString("userpassword").equals(p.getString("oldpassword"))) {
				throw new ShopServer.Failure("原密码错误");
			}
			shop.put("userpassword", p.getString("password"));
			return ShopServer.message("密码修改成功");
		});
		s.actions.put("shopordertotaltop", p -> {
			double today = 0, thirty = 0, thisMonth = 0;
			for (JSONObject order : finishedOrders(s, s.shop(p))) {
				double money = order.getDoubleValue("lastgetmoney");
				today += ShopServer.isToday(order) ? money : 0;
				thirty += order.getLongValue("createdminutesago") < 30 * 24 * 60 ? money : 0;
				thisMonth += ShopServer.isThisMonth(order) ? money : 0;
			}
			JSONObject out = ShopServer.ok();
			out.put("todaymoney", String.format("%.2f", today));
			out.put("thirtydaymoney", String.format("%.2f", thirty));
			out.put("monthmoney", String.format("%.2f", thisMonth));
			return out;
		});
		s.actions.put("shopordertotallist", p -> {
			List<JSONObject> orders = finishedOrders(s, s.shop(p));
			orders.sort((a, b) -> Long.compare(a.getLongValue("createdminutesago"), b.getLongValue("createdminutesago")));
			JSONArray list = new JSONArray();
			for (JSONObject order : ShopServer.page(orders, p, 10)) {
				JSONObject row = new JSONObject();
				row.put("orderid", order.getString("orderid"));
				row.put("orderindex", order.getString("orderindex"));
				row.put("ordertime", ShopServer.orderTime(order));
				row.put("lastgetmoney", order.getString("lastgetmoney"));
				list.add(row);
			}
			JSONObject out = ShopServer.ok();
			out.put("orderlist", list);
			return out;
		});
		s.actions.put("shopmyevaluate", p -> {
			String shopid = s.shop(p).getString("shopid");
			Map<String, JSONObject> goods = new LinkedHashMap<>();
			for (Object o : s.table("evaluates")) {
				JSONObject review = (JSONObject) o;
				if (shopid.equals(review.getString("shopid"))) {
					goods.computeIfAbsent(review.getString("goodsid"), id -> reviewedGoods(s, shopid, id))
							.getJSONArray("evaluatelist").add(review);
				}
			}
			JSONObject out = ShopServer.ok();
			out.put("goodslist", new JSONArray());
			out.getJSONArray("goodslist").addAll(ShopServer.page(new ArrayList<>(goods.values()), p, 5));
			return out;
		});
		s.actions.put("shopfeedback", p -> {
			JSONObject feedback = new JSONObject();
			feedback.put("shopid", s.shop(p).getString("shopid"));
			feedback.put("content", p.getString("content"));
			s.table("feedbacks").add(feedback);
			return ShopServer.message("感谢您的反馈");
		});
	}

	/** The shop's finished orders (status 6), whose money the shop has earned. */
	static List<JSONObject> finishedOrders(ShopServer s, JSONObject shop) {
		List<JSONObject> orders = new ArrayList<>();
		for (Object o : s.table("orders")) {
			JSONObject order = (JSONObject) o;
			if (shop.getString("shopid").equals(order.getString("shopid")) && "6".equals(order.getString("orderstatus"))) {
				orders.add(order);
			}
		}
		return orders;
	}

	/**
	 * A reviewed goods as its order lines name it, with its sales: the count sold in the shop's
	 * orders that were not cancelled (status 7 or 8).
	 */
	private static JSONObject reviewedGoods(ShopServer s, String shopid, String goodsid) {
		JSONObject goods = new JSONObject();
		goods.put("goodsid", goodsid);
		int sold = 0;
		for (Object o : s.table("orders")) {
			JSONObject order = (JSONObject) o;
			boolean cancelled = "7".equals(order.getString("orderstatus")) || "8".equals(order.getString("orderstatus"));
			for (Object l : shopid.equals(order.getString("shopid")) ? order.getJSONArray("goodslist") : new JSONArray()) {
				JSONObject line = (JSONObject) l;
				if (goodsid.equals(line.getString("goodsid"))) {
					goods.put("goodsname", line.getString("goodsname"));
					goods.put("goodspicture", line.getString("goodspicture"));
					goods.put("goodsprice", line.getString("goodsprice"));
					goods.put("goodsoriginalprice", line.getString("originalprice"));
					sold += cancelled ? 0 : line.getIntValue("goodsnum");
				}
			}
		}
		goods.put("totalsalescount", String.valueOf(sold));
		goods.put("evaluatelist", new JSONArray());
		return goods;
	}
}
