/*
 * Part of the shop server's stand-in (see ShopServer): the shop's new orders, an order's
 * details and goods, and the order's state changes.
 */
package com.sellerio.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class OrderActions {

	/** A page of the pending-order list. */
	static final int PAGE = 4;
	/** The changes a shop may make: from-status + ">" + to-status. */
	static final List<String> CHANGES = Arrays.asList("3>4", "3>8", "4>5", "5>6");
	/** The fields of an order's row that its detail reply carries as they are. */
	static final String[] DETAIL = {"orderstatus", "payment", "receivername", "receiverphone",
			"receiveraddress", "deliverphonenumber", "delivername", "deliverinfo", "trackingname",
			"trackingnumber", "requiredsendtime", "ordernote", "discountinfo", "ordermoney", "sendmoney",
			"discountmoney", "boxsmoney", "paymoney"};

	static void register(final ShopServer s) {
		s.actions.put("shopreceivingorderlist", p -> {
			String shopid = s.shop(p).getString("shopid");
			List<JSONObject> pending = new ArrayList<>();
			for (Object o : s.table("orders")) {
				JSONObject order = (JSONObject) o;
				if (shopid.equals(order.getString("shopid")) && "3".equals(order.getString("orderstatus"))) {
					pending.add(order);
				}
			}
			JSONArray list = new JSONArray();
			for (JSONObject order : ShopServer.page(pending, p, PAGE)) {
				list.add(waiting(order));
			}
			JSONObject out = ShopServer.ok();
			out.put("orderlist", list);
			return out;
		});
		s.actions.put("userorderinfo", p -> {
			JSONObject order = order(s, p);
			JSONObject shop = s.find("shops", "shopid", order.getString("shopid"));
			JSONObject out = ShopServer.ok();
			for (String field : DETAIL) {
				out.put(field, order.get(field));
			}
			out.put("ordercreatetime", ShopServer.orderTime(order));
			out.put("shopname", shop.getString("shopname"));
			out.put("servicesphone", shop.getString("servicesphone"));
			return out;
		});
		s.actions.put("ordergoodslist", p -> {
			JSONObject out = ShopServer.ok();
			out.put("goodslist", order(s, p).getJSONArray("goodslist"));
			return out;
		});
		s.actions.put("changeorderstatus", p -> {
			JSONObject order = order(s, p);
			if (!CHANGES.contains(order.getString("orderstatus") + ">" + p.getString("orderstatus"))) {
				throw new ShopServer.Failure("订单当前状态不能进行此操作");
			}
			order.put("orderstatus", p.getString("orderstatus"));
			return ShopServer.ok();
		});
	}

	static JSONObject order(ShopServer s, JSONObject params) {
		JSONObject order = s.find("orders", "orderid", params.getString("orderid"));
		if (order == null) {
			throw new ShopServer.Failure("订单不存在");
		}
		return order;
	}

	/** A pending order's card: its goods counted and summed, and how long it has waited. */
	static JSONObject waiting(JSONObject order) {
		int count = 0;
		BigDecimal money = BigDecimal.ZERO;
		for (Object o : order.getJSONArray("goodslist")) {
			JSONObject goods = (JSONObject) o;
			count += goods.getIntValue("goodsnum");
			money = money.add(goods.getBigDecimal("goodsprice").multiply(goods.getBigDecimal("goodsnum")));
		}
		JSONObject out = new JSONObject();
		for (String field : new String[] {"orderid", "orderindex", "shoptouserposition", "shopdiscountmoney",
				"lastgetmoney", "goodslist"}) {
			out.put(field, order.get(field));
		}
		out.put("useraddress", order.getString("receiveraddress"));
		out.put("goodscount", String.valueOf(count));
		out.put("goodsmoney", money.setScale(2).toPlainString());
		out.put("deliverordertime", String.valueOf(order.getLongValue("createdminutesago") * 60));
		return out;
	}
}
