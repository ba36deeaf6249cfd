/*
 * Shows the result of a balance top-up from the intent extras "status", "amount" and "balance".
 * Status "1" shows success, "2" shows that the top-up is still processing, and any other value, or
 * a missing one, shows failure with the amount cleared. The balance line is shown in every case,
 * and the two buttons only close the screen, with dl_btn first sending a VIPSTATE broadcast.
 */
package com.obletix.eprint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.other.Other;

import org.kymjs.kjframe.ui.BindView;

public class PreDEpositResultActivity extends BaseActivity {
	@BindView(id = R.id.back)
	ImageView back;
	@BindView(id = R.id.title)
	TextView title;
	@BindView(id = R.id.result)
	TextView result;
	@BindView(id = R.id.amount)
	TextView amount;
	@BindView(id = R.id.pic)
	ImageView image;
	@BindView(id = R.id.dl_btn)
	Button dl_btn;
	@BindView(id = R.id.balance)
	TextView balance;
	
	@Override
	public int getLayoutResId() {
		return R.layout.activity_predepositresult;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
	}

	private void initview() {
		title.setText("充值");
		String status = getIntent().getStringExtra("status");
		// The comparison is written this way round so that a missing status extra (null) falls
		// through to the failure branch instead of throwing.
		if ("1".equals(status)) {
			image.setImageResource(R.drawable.yd);
			result.setText("充值成功");
			amount.setText("本次充值金额 " + getIntent().getStringExtra("amount") + "元。");
		} else if ("2".equals(status)) {
			image.setImageResource(R.drawable.yd);
			result.setText("充值中，请稍后查询！");
			amount.setText("本次充值金额 " + getIntent().getStringExtra("amount") + "元。");
		} else {
			image.setImageResource(R.drawable.nd);
			result.setText("充值失败");
			amount.setText("");
		}
		// If the "balance" extra is missing, string concatenation shows "null" in the text.
		balance.setText("当前余额：" + getIntent().getStringExtra("balance") + "元");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		dl_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The broadcast is sent before finish, so registered receivers hear of the top-up
				// as this screen closes.
				sendBroadcast(new Intent(Other.VIPSTATE));
				finish();
			}
		});
	}
	
}
