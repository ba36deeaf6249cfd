/*
 * Fetches and shows the details of one print order whose number arrives in the launching Intent
 * under "orderNo". onCreate stores that number, and initview wires the buttons and starts
 * queryPrintOrderDetail, which posts terminal, token and user details. When the result is "1", the
 * parsed reply stays in resp and handler fills every text view from it; other results only show
 * the server's error text. The print icon opens PrintUpActivity.
 */
package com.obletix.eprint.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.entity.OrderdetailRes;
import com.obletix.eprint.other.Other;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.kymjs.kjframe.ui.BindView;

public class DetailsTwoActivity extends BaseActivity {
	@BindView(id = R.id.back)
	ImageView back;
	@BindView(id = R.id.title)
	TextView title;
	@BindView(id = R.id.order_state)
	TextView order_state;
	@BindView(id = R.id.detail_order_no)
	TextView detail_order_no;
	@BindView(id = R.id.detail_order_time)
	TextView detail_order_time;
	@BindView(id = R.id.print_type)
	TextView print_type;
	@BindView(id = R.id.pay_type)
	TextView pay_type;
	@BindView(id = R.id.detail_price)
	TextView detail_price;
	@BindView(id = R.id.size)
	TextView size;
	@BindView(id = R.id.count)
	TextView count;
	@BindView(id = R.id.print_come)
	ImageView print_come;
	@BindView(id = R.id.totalCount)
	TextView totalCount;
	@BindView(id = R.id.succCount)
	TextView succCount;
	@BindView(id = R.id.moneyd)
	TextView moneyd;
	private String orderNo;

	@SuppressLint("SimpleDateFormat")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			detail_order_no.setText(" 订单号：" + resp.getOrderNo());
			// orderDate is a string of epoch milliseconds, parsed to a Date and shown in local
			// time as year-month-day hour:minute:second.
			detail_order_time.setText("下单时间："
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.format(new Date(Long.parseLong(resp.getOrderDate()))));
			print_type.setText("打印类型：" + resp.getPrintType());
			pay_type.setText("付款方式：" + resp.getPaymentType());
			// Price, page count and copies come from the first file in the list only; with no
			// files those three views keep their layout text.
			if (resp.getFileList() != null && resp.getFileList().size() > 0) {
				detail_price.setText("单价：" + resp.getFileList().get(0).getPrintRate() + "元");
				size.setText("页数：" + resp.getFileList().get(0).getTotalPage());
				count.setText("份数：" + resp.getFileList().get(0).getPrintCount());
			}
			totalCount.setText("打印总数：" + resp.getTotalCount());
			succCount.setText("已打印：" + resp.getSuccCount());

			String pice = "¥ " + resp.getAmount() + "元";
			// The discount note is added only for a positive value: a discount of 0.50 appends the
			// note after the amount, while 0 shows the amount alone. The discount string must
			// parse as a float.
			if (Float.parseFloat(resp.getDiscount()) > 0) {
				pice += "(已优惠:" + resp.getDiscount() + "元)";
			}
			moneyd.setText(pice);
			order_state.setText("订单状态：" + resp.getOrderStatus());

		};
	};
	OrderdetailRes resp=null;

	@Override
	public int getLayoutResId() {
		return R.layout.activity_details_two;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderNo=getIntent().getStringExtra("orderNo");
		initview();
	}

	private void initview() {
		title.setText("订单详情");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		print_come.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(DetailsTwoActivity.this,
						PrintUpActivity.class));

			}
		});
		queryPrintOrderDetail();

	}

	public void pice(int t) {//计算单个的钱

		float f = (float) (t * 0.89);
		f = Math.round(f * 100.0F) / 100.0F;
	}

	private void queryPrintOrderDetail() {
		RequestParams params = new RequestParams();
		// The whole system string is sent as terminalCode here, and type is fixed at "1".
		String terminalCode = Other.Get_the_system(getApplicationContext(), 2);
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("terminalCode", terminalCode);
		params.put("token", token);
		params.put("userCode", userCode);
		params.put("type", "1");
		params.put("orderNo", orderNo);
		Log.i("eprint", "https://api.printshop.example/api/orderDetail.htm" + "?userCode=" + userCode + "&terminalCode"
				+ terminalCode);

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.printshop.example/api/orderDetail.htm", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(getApplicationContext(), "服务忙", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("eprint", "返回结果：" + content);
				resp = JSONObject.parseObject(content,
						OrderdetailRes.class);
				// Result "1" marks success; the view updates then go through handler.
				if (resp.getResult().equals("1")) {
					handler.sendEmptyMessage(0);
				} else {
					Toast.makeText(getApplicationContext(), resp.getErrorMsg(),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

}
