/*
 * Sets a HongBaoView as its content in setRootView; getLayoutResId returns 0, naming no layout.
 */
package com.obletix.eprint.sprint.ui;

import com.obletix.eprint.BaseActivity;

public class HongBaoActivity  extends BaseActivity{

	@Override
	public int getLayoutResId() {
		return 0;
	}
	@Override
	public void setRootView() {
		setContentView(new HongBaoView(getApplicationContext()));
	}
}
