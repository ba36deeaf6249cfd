/*
 * Screen that shows the scheme_chuangshu layout, with mTip annotated for binding to the
 * scheme_test_id view; onCreate only defers to the base class.
 */
package com.obletix.eprint.scheme;

import android.os.Bundle;
import android.widget.TextView;

import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;

import org.kymjs.kjframe.ui.BindView;

public class ChuangShuActivity extends BaseActivity {
	@BindView(id = R.id.scheme_test_id)
	TextView mTip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	}
	
	@Override
	public int getLayoutResId() {
	    return R.layout.scheme_chuangshu;
	}

}
