/*
 * Builds the home page with three entry points. The scan button starts the QR capture screen
 * through the host activity with request code 1, while the PDF and image buttons start a file
 * picker from this fragment with codes 2 and 3. Because the pickers are started from the fragment,
 * their results come back to this fragment's onActivityResult, which hands a successfully chosen
 * Uri to DEPrintActivity.print.
 */
package com.obletix.eprint.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obletix.eprint.R;
import com.obletix.eprint.ui.DEPrintActivity;
import com.obletix.eprint.zxing.CaptureActivity;

/**
 * 首页：打印手机里的PDF、打印手机图片、扫打印机的二维码。
 */
@SuppressLint("ValidFragment")
public class MainFragment extends Fragment {

	private static final int PICK_PDF = 2;
	private static final int PICK_IMAGE = 3;

	/**
	 * The no-argument constructor is what the system uses when it re-creates this fragment.
	 */
	public MainFragment() {
		super();
	}

	/**
	 * MainActivity 传入自己；页面用 getActivity()，所以不另存。
	 */
	public MainFragment(Context ctx) {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout params are not resolved against the
		// container.
		View v = inflater.inflate(R.layout.fragment_main, null);
		// 扫一扫：结果由 MainActivity 的 onActivityResult（请求码1）转到打印机信息
		v.findViewById(R.id.shaomiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Started on the activity, not the fragment, so code 1 reaches the activity
				// unchanged and this fragment never sees the scan result.
				getActivity().startActivityForResult(
						new Intent(getActivity(), CaptureActivity.class), 1);
			}
		});
		v.findViewById(R.id.sdcardl).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(DEPrintActivity.pickIntent("application/pdf"), PICK_PDF);
			}
		});
		v.findViewById(R.id.phone_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivityForResult(DEPrintActivity.pickIntent("image/*"), PICK_IMAGE);
			}
		});
		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and pickers that return no data Uri are ignored.
		if ((requestCode == PICK_PDF || requestCode == PICK_IMAGE)
				&& resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			DEPrintActivity.print(getActivity(), data.getData());
		}
	}
}
