/*
 * Part of the shop server's stand-in (see ShopServer): the shop's money. A finished order
 * (status 6) earns the shop its lastgetmoney; a withdrawal (table withdrawals) moves the
 * withdrawable money out to the shop's bank card. The deposit is the shop's field "deposit".
 */
package com.sellerio.stub;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;

class MoneyActions {

	static void register(final ShopServer s) {
		s.actions.put("shopmoneyinfo", p -> {
			JSONObject shop = s.shop(p);
			BigDecimal income = BigDecimal.ZERO;
			BigDecimal today = BigDecimal.ZERO;
			BigDecimal month = BigDecimal.ZERO;
			List<JSONObject> finished = ShopInfoActions.finishedOrders(s, shop);
			for (JSONObject order : finished) {
				BigDecimal money = new BigDecimal(order.getString("lastgetmoney"));
				income = income.add(money);
				today = ShopServer.isToday(order) ? today.add(money) : today;
				month = ShopServer.isThisMonth(order) ? month.add(money) : month;
			}
			BigDecimal withdrawn = withdrawn(s, shop);
			BigDecimal withdrawable = income.subtract(withdrawn);
			BigDecimal deposit = new BigDecimal(shop.getString("deposit"));
			String card = shop.getString("banknumber");
			boolean hasCard = card != null && card.length() >= 4;
			JSONObject out = ShopServer.ok();
			out.put("cancarrymoney", money(withdrawable));
			out.put("cancarrydescription", hasCard
					? "提现至" + shop.getString("bankname") + "（尾号" + card.substring(card.length() - 4) + "）"
					: "请先填写银行卡信息");
			out.put("iscancarry", hasCard && withdrawable.signum() > 0);
			out.put("todaymoney", money(today));
			out.put("monthmoney", money(month));
			out.put("historycarrytotal", money(withdrawn));
			out.put("platformensurenoney", money(deposit));
			out.put("total", money(withdrawable.add(deposit)));
			out.put("msg", "已完成订单" + finished.size() + "笔，累计收入¥" + money(income));
			return out;
		});
		s.actions.put("shopgetmoney", p -> {
			JSONObject shop = s.shop(p);
			JSONObject info = s.actions.get("shopmoneyinfo").handle(p);
			if (new BigDecimal(info.getString("cancarrymoney")).compareTo(new BigDecimal(p.getString("carrymoney"))) != 0) {
				throw new ShopServer.Failure("提现金额有误，请刷新后重试");
			}
			JSONObject row = new JSONObject();
			row.put("shopid", shop.getString("shopid"));
			row.put("money", info.getString("cancarrymoney"));
			s.table("withdrawals").add(row);
			JSONObject out = ShopServer.ok();
			out.put("message", "提现申请已提交，" + info.getString("cancarrymoney") + "元将转入您的银行卡");
			return out;
		});
	}

	private static BigDecimal withdrawn(ShopServer s, JSONObject shop) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Object o : s.table("withdrawals")) {
			JSONObject row = (JSONObject) o;
			if (shop.getString("shopid").equals(row.getString("shopid"))) {
				sum = sum.add(new BigDecimal(row.getString("money")));
			}
		}
		return sum;
	}

	private static String money(BigDecimal value) {
		return value.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
