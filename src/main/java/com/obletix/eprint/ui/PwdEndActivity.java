/*
 * Final screen of password recovery; its button broadcasts Other.BROADCAST and Other.NOP, which
 * closes any open PwdTwoActivity, then opens the sign-in screen and finishes itself.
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

/**
 * 找回密码完成页
 */
public class PwdEndActivity extends BaseActivity {
	@BindView(id = R.id.back)
	ImageView back;
	@BindView(id = R.id.title)
	TextView title;
	@BindView(id = R.id.dl_btn)
	Button dl_btn;

	
	@Override
	public int getLayoutResId() {
		return R.layout.activity_pwdenda;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
	}

	private void initview() {
		title.setText("忘记密码");
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		
		dl_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both broadcasts go out before sign-in starts, so receivers such as the one in
				// PwdTwoActivity close their pages and do not remain behind the new screen.
				sendBroadcast(new Intent(Other.BROADCAST));
				sendBroadcast(new Intent(Other.NOP));
				startActivity(new Intent(PwdEndActivity.this,SignInActivity.class));
				finish();			
			}
		});

	} 
	
  
}
