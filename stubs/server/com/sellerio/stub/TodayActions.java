/*
 * Part of the shop server's stand-in (see ShopServer): today's orders, the courier lookup by
 * tracking number and saving an order's tracking number.
 */
package com.sellerio.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class TodayActions {

	static final int PAGE = 5;

	static void register(final ShopServer s) {
		// Today's orders of the shop in the given states, newest first, a page from "start".
		s.actions.put("shoporderlist", p -> {
			String shopid = s.shop(p).getString("shopid");
			List<String> states = Arrays.asList(p.getString("orderstatus").split(","));
			List<JSONObject> rows = new ArrayList<>();
			for (Object o : s.table("orders")) {
				JSONObject order = (JSONObject) o;
				if (shopid.equals(order.getString("shopid")) && ShopServer.isToday(order)
						&& states.contains(order.getString("orderstatus"))) {
					rows.add(order);
				}
			}
			rows.sort((a, b) -> Long.compare(a.getLongValue("createdminutesago"), b.getLongValue("createdminutesago")));
			JSONArray list = new JSONArray();
			int start = Integer.parseInt(p.getString("start"));
			for (JSONObject order : ShopServer.page(rows, start, PAGE)) {
				JSONObject row = new JSONObject();
				for (String key : new String[]{"orderid", "orderindex", "orderstatus", "deliverphonenumber",
						"delivername", "shopdiscountmoney", "lastgetmoney"}) {
					row.put(key, order.get(key));
				}
				row.put("ordertime", ShopServer.orderTime(order));
				row.put("useraddress", order.get("receiveraddress"));
				row.put("goodsmoney", order.get("ordermoney"));
				list.add(row);
			}
			JSONObject out = ShopServer.ok();
			out.put("orderlist", list);
			return out;
		});

		// The couriers whose number pattern (table "couriers") the tracking number matches.
		s.queryActions.put("kd", (q, file) -> {
			String number = q.get("code") == null ? "" : q.get("code").trim().toUpperCase();
			JSONArray shippers = new JSONArray();
			for (Object o : s.table("couriers")) {
				JSONObject courier = (JSONObject) o;
				if (number.matches(courier.getString("numberpattern"))) {
					JSONObject shipper = new JSONObject();
					shipper.put("ShipperName", courier.getString("name"));
					shipper.put("ShipperCode", courier.getString("code"));
					shippers.add(shipper);
				}
			}
			JSONObject out = new JSONObject();
			out.put("Shippers", shippers);
			return out.toJSONString();
		});

		// trackingname is the courier's code.
		s.actions.put("updateorderdeliving", p -> {
			JSONObject order = s.find("orders", "orderid", p.getString("orderid"));
			if (order == null) {
				throw new ShopServer.Failure("订单不存在");
			}
			order.put("trackingname", p.getString("trackingname"));
			order.put("trackingnumber", p.getString("trackingnumber"));
			JSONObject out = ShopServer.ok();
			out.put("message", "物流信息已保存");
			return out;
		});
	}
}
