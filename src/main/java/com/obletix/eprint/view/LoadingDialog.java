/*
 * A Dialog with the given theme showing the R.layout.loading content.
 */
package com.obletix.eprint.view;

import android.app.Dialog;
import android.content.Context;

import com.obletix.eprint.R;

/**
 * 等待窗：转圈和“加载中”文字
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.loading);
	}
}
