/*
 * Part of the shop server's stand-in (see ShopServer): each shop's goods (listed "1" or unlisted
 * "-1"), the goods categories, the template pictures and the goods picture upload.
 */
package com.sellerio.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

class GoodsActions {

	static final int PAGE = 8;
	static final int PICTURE_PAGE = 10;

	static void register(final ShopServer s) {
		s.actions.put("shopgoodslist", p -> {
			String shopid = s.shop(p).getString("shopid");
			String words = p.getString("seachwords");
			List<JSONObject> found = new ArrayList<>();
			JSONArray goods = s.table("goods");
			// The newest goods first.
			for (int i = goods.size() - 1; i >= 0; i--) {
				JSONObject g = goods.getJSONObject(i);
				if (shopid.equals(g.getString("shopid")) && p.getString("goodsstate").equals(g.getString("goodsstate"))
						&& (words == null || g.getString("goodsname").contains(words))) {
					found.add(g);
				}
			}
			JSONObject out = ShopServer.ok();
			out.put("goodslist", ShopServer.page(found, p, PAGE));
			out.put("goodscount", String.valueOf(found.size()));
			return out;
		});
		s.actions.put("goodsproperty", p -> new JSONObject(goods(s, p.getString("goodsid"))));
		s.actions.put("getcategory", p -> {
			JSONObject out = ShopServer.ok();
			out.put("categorylist", s.table("categories"));
			return out;
		});
		s.actions.put("addgoods", p -> {
			s.shop(p);
			JSONObject g = new JSONObject();
			int id = 2000;
			for (Object o : s.table("goods")) {
				id = Math.max(id, ((JSONObject) o).getIntValue("goodsid"));
			}
			g.put("goodsid", String.valueOf(id + 1));
			g.put("shopid", p.getString("shopid"));
			g.put("goodspicture", "");
			g.put("salescount", "0");
			g.put("goodsstate", p.getString("goodsstate"));
			fill(s, g, p);
			s.table("goods").add(g);
			JSONObject out = ShopServer.ok();
			out.put("goodsid", g.getString("goodsid"));
			out.put("message", "1".equals(g.getString("goodsstate")) ? "商品已上架" : "商品已保存到仓库");
			return out;
		});
		s.actions.put("modifygoods", p -> {
			fill(s, goods(s, p.getString("goodsid")), p);
			JSONObject out = ShopServer.ok();
			out.put("message", "修改成功");
			return out;
		});
		s.actions.put("bulkuploadgoods", p -> {
			for (JSONObject g : goodsList(s, p.getString("goodsidlist"))) {
				g.put("goodsstate", "1");
			}
			return ShopServer.ok();
		});
		s.actions.put("goodsdownload", p -> {
			goods(s, p.getString("goodsid")).put("goodsstate", "-1");
			return ShopServer.ok();
		});
		s.actions.put("deletegoods", p -> {
			for (JSONObject g : goodsList(s, p.getString("goodsidlist"))) {
				s.table("goods").remove(g);
			}
			return ShopServer.ok();
		});
		s.actions.put("addgoodsimagelist", p -> {
			String words = p.getString("seachwords");
			List<JSONObject> found = new ArrayList<>();
			for (Object o : s.table("templets")) {
				JSONObject t = (JSONObject) o;
				if (words == null || t.getString("goodsdescription").contains(words)) {
					found.add(t);
				}
			}
			JSONObject out = ShopServer.ok();
			out.put("imagelist", ShopServer.page(found, p, PICTURE_PAGE));
			return out;
		});
		s.queryActions.put("goodspic", (query, file) -> {
			String name = s.store("goods", query.get("shopid"), file);
			goods(s, query.get("goodsid")).put("goodspicture", name);
			return name;
		});
	}

	private static JSONObject goods(ShopServer s, String goodsid) {
		JSONObject g = s.find("goods", "goodsid", goodsid);
		if (g == null) {
			throw new ShopServer.Failure("商品不存在");
		}
		return g;
	}

	/** The goods of a comma-joined id list; all must exist. */
	private static List<JSONObject> goodsList(ShopServer s, String ids) {
		List<JSONObject> list = new ArrayList<>();
		for (String id : ids.split(",")) {
			list.add(goods(s, id));
		}
		return list;
	}

	/** Copies the editable fields of addgoods and modifygoods. */
	private static void fill(ShopServer s, JSONObject g, JSONObject p) {
		// A subcategory, and the path of it and its parent: "pid-pname/sid-sname".
		JSONObject category = s.find("categories", "categoryid", p.getString("categoryid"));
		JSONObject parent = category == null ? null : s.find("categories", "categoryid", category.getString("parentcategoryid"));
		if (parent == null || !(parent.getString("categoryid") + "-" + parent.getString("categoryname") + "/"
				+ category.getString("categoryid") + "-" + category.getString("categoryname")).equals(p.getString("categorypath"))) {
			throw new ShopServer.Failure("请选择商品分类");
		}
		for (String key : new String[] {"goodsname", "goodsextendname", "goodsprice", "originalprice", "costprice",
				"categorypath", "boxnumber"}) {
			g.put(key, p.getString(key));
		}
		g.put("categoryid", category.getIntValue("categoryid"));
	}
}
