package com.obletix.eprint.entity;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OrderdetailResTest {

	@Test
	public void orderDetailAnswerFillsWhatTheDetailScreenReads() {
		String content = "{\"result\":\"1\",\"orderNo\":\"P20150420001\",\"orderDate\":\"1429502400000\","
				+ "\"printType\":\"图片\",\"paymentType\":\"余额\",\"totalCount\":\"4\",\"succCount\":\"3\","
				+ "\"amount\":\"1.20\",\"discount\":\"0.40\",\"orderStatus\":\"成功\",\"printStatus\":\"3\","
				+ "\"fileList\":[{\"printRate\":\"0.30\",\"totalPage\":\"2\",\"printCount\":\"2\"}]}";

		// 与 DetailsTwoActivity、PrintInfoActivity 相同的解析方式
		OrderdetailRes resp = JSONObject.parseObject(content, OrderdetailRes.class);

		assertEquals("1", resp.getResult());
		assertEquals("3", resp.getPrintStatus());
		assertEquals("P20150420001", resp.getOrderNo());
		assertEquals(1429502400000L, Long.parseLong(resp.getOrderDate()));
		assertEquals("图片", resp.getPrintType());
		assertEquals("余额", resp.getPaymentType());
		FileList file = (FileList) resp.getFileList().get(0);
		assertEquals("0.30", file.getPrintRate());
		assertEquals("2", file.getTotalPage());
		assertEquals("2", file.getPrintCount());
		assertEquals("4", resp.getTotalCount());
		assertEquals("3", resp.getSuccCount());
		assertEquals("1.20", resp.getAmount());
		assertEquals(0.4f, Float.parseFloat(resp.getDiscount()), 0.0001f);
		assertEquals("成功", resp.getOrderStatus());
	}
}
