package com.sellerio.shop.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.sellerio.shop.home.model.OrderDetailBean;
import com.sellerio.shop.home.model.ReceiptBuilder;
import com.sellerio.shop.home.model.WaitOrderBean;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.List;

import org.junit.Test;

/** The receipt's columns are padded to the paper's line (a Chinese character is two columns). */
public class ReceiptTest {

	static final WaitOrderBean ORDER = JSON.parseObject("{orderid:'20261216001',orderindex:'1',goodslist:["
			+ "{goodsname:'红富士苹果',goodsnum:'2',goodsprice:'12.80'},{goodsname:'梨',goodsnum:'10',goodsprice:'3.00'}]}",
			WaitOrderBean.class);
	static final OrderDetailBean DETAIL = JSON.parseObject(
			"{shopname:'鲜果小铺',discountmoney:'5.00',paymoney:'33.10',ordernote:''}", OrderDetailBean.class);

	static String receipt(int paper) {
		List<byte[]> chunks = new ReceiptBuilder(null, ORDER, DETAIL, "", 300, 255).getPrintData(paper);
		assertEquals(3, chunks.size());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] chunk : chunks) {
			out.write(chunk, 0, chunk.length);
		}
		return new String(out.toByteArray(), Charset.forName("GBK"));
	}

	static String spaces(int n) {
		return new String(new char[n]).replace('\0', ' ');
	}

	@Test
	public void columnsFitThe58mmLine() {
		String receipt = receipt(58);
		// The goods table is double size: 16 columns.
		assertTrue(receipt.contains("商品" + spaces(3) + "数量 单价\n"));
		assertTrue(receipt.contains("\n梨" + spaces(7) + "10 3.00\n"));
		// A name too long for its column gets a line of its own.
		assertTrue(receipt.contains("\n红富士苹果\n" + spaces(9) + "2 12.80\n"));
		// The discount is in the normal font (32 columns), the amount paid double size.
		assertTrue(receipt.contains("\n优惠：" + spaces(22) + "5.00\n"));
		assertTrue(receipt.contains("实付：" + spaces(5) + "33.10\n"));
		assertTrue(receipt.contains("\n" + spaces(32).replace(' ', '-') + "\n"));
		assertFalse(receipt.contains("订单备注"));
		assertTrue(receipt.endsWith("\u001DVB\u0000"));
	}
}
