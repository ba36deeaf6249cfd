/*
 * Member-centre screen that switches its views between a logged-in and a logged-out look and, when
 * logged in, fetches the member's details from the server. On every onResume, initview looks up
 * views through the host activity, wires the click handlers and calls vipstate, which checks the
 * stored "token" preference and, if it is present, calls queryMember. A successful response is
 * kept in resp, and renderDate copies its fields into static Other fields on a worker thread. The
 * handler then writes the balance, name and avatar on its own thread. A receiver registered only
 * between onResume and onPause reruns vipstate when an Other.VIPSTATE broadcast arrives.
 */
package com.obletix.eprint.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.circle.CircleImageView;
import com.obletix.eprint.entity.QuerymemberRes;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.ui.AboutActivity;
import com.obletix.eprint.ui.BindPrinterOrderActivity;
import com.obletix.eprint.ui.FeedBackActivity;
import com.obletix.eprint.ui.MemberInformationForMainActivity;
import com.obletix.eprint.ui.MemberOrderActivity;
import com.obletix.eprint.ui.ModifyPwdActivity;
import com.obletix.eprint.ui.MyMessageActivity;
import com.obletix.eprint.ui.PiceNewActivity;
import com.obletix.eprint.ui.PreDepositActivity;
import com.obletix.eprint.ui.PrinterInfoActivity;
import com.obletix.eprint.ui.SignInActivity;
import com.obletix.eprint.util.StringUtil;
import com.obletix.eprint.zxing.CaptureActivity;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.util.regex.Pattern;

@SuppressLint({ "ValidFragment", "NewApi" })
public class SetUpFragment extends Fragment {
	
	// Opened in onCreateView from the "User_preservation" file and read for "token" and
	// "userCode", so onCreateView must run before initview, vipstate or queryMember.
	private SharedPreferences preferences;
	CircleImageView member_head;
	LinearLayout lin_pwd, lin_message, lin_exit, lin_feedback, lin_about,
			lin_feedback2, lin_about2, lin_print, file_list, band_order_list,onedata;
	TextView textView1, textView2, title, recharge,lo,tex1,tex1_1,adpice,tex5_5,tex2,tex3;
	ImageView back,i1,i2,i3,i4;
	// Holds the last parsed member query response from onSuccess until renderDate's worker thread
	// copies it into Other and sets it back to null.
	QuerymemberRes resp;
	RelativeLayout todl;
	TextView dl;
	TextView band_order_list_line;
	// Set by the one-argument constructor or, when still null, by initview from getActivity(); it
	// is cast to BaseActivity in the todl click handler and in renderDate, so the host must be a
	// BaseActivity.
	Context context;
	ScrollView src1,src2;
	
	// Starts true, becomes false when queryMember fails, and becomes true again on any successful
	// response, even one whose result is not "1". While it is false, most click handlers show a
	// toast and stop; textView1, textView2, feedback, about and dl do not check it.
	boolean isNetOk=true;
	public SetUpFragment() {
		super();
	}
	public SetUpFragment(Context ctx){
		context=ctx;
	}
	// Created with no Looper argument, so it is bound to the thread that constructs the fragment.
	// The UI writes below therefore run there and not on renderDate's worker thread. what == 1
	// means renderDate failed, but the views are still filled from whatever Other holds; for
	// example, a null Balance shows "¥ 0.00".
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Toast.makeText(recharge.getContext(), "服务忙", Toast.LENGTH_SHORT).show();
			}

			recharge.setText("¥ "+ (Other.Balance==null? "0.00":Other.Balance));
			textView2.setText(Other.Name);
			member_head.setImageURI(Other.hdUrl);

		};
	};
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only Other.VIPSTATE is handled, because that is the only action in the filter built
			// in onResume.
			String action = intent.getAction();
			// 用户登录状态的变化的广播
			if (action.equals(Other.VIPSTATE)) {
				vipstate();
			}

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		preferences = this.getActivity().getSharedPreferences("User_preservation", Context.MODE_PRIVATE);
		// The thread policy only logs disk and network access on this thread. The VM policy, which
		// is process-wide, uses penaltyDeath, so a detected leaked SQLite object ends the process.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode
					.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
							.detectDiskReads().detectDiskWrites()
							.detectNetwork().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build());
		}
		// The view is inflated without the container as its parent.
		return inflater.inflate(R.layout.fragment_setup, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	// Runs on every onResume, so each listener set here replaces the one set on the previous
	// resume. Views are found through the activity rather than this fragment's view, so the ids
	// must resolve in the activity's hierarchy.
	private void initview() {

		final FragmentActivity root = getActivity();
		if (context == null) {
			context = root;
		}
		// The title and back views sit inside the included header, so they are looked up through
		// R.id.include.
		title = (TextView) getActivity().findViewById(R.id.include)
				.findViewById(R.id.title);
		title.setText("会员中心");
		 dl=(TextView) root.findViewById(R.id.dl);
		back = (ImageView) root.findViewById(R.id.include).findViewById(
				R.id.back);
		back.setVisibility(View.INVISIBLE);
		textView2 = (TextView) root.findViewById(R.id.textView2);
		band_order_list_line=(TextView) root.findViewById(R.id.band_order_list_line);
		textView1 = (TextView) root.findViewById(R.id.textView1);
		lo= (TextView) root.findViewById(R.id.lo);
		tex1 = (TextView)root.findViewById(R.id.tex1);
		tex1_1 = (TextView) root.findViewById(R.id.tex1_1);
		tex5_5 = (TextView)root.findViewById(R.id.tex5_5);
		tex2 = (TextView) root.findViewById(R.id.tex2);
		tex3 = (TextView)root.findViewById(R.id.tex3);
		adpice= (TextView) root.findViewById(R.id.adpice);
		i1 = (ImageView) root.findViewById(R.id.i1);
		i2 = (ImageView) root.findViewById(R.id.i2);
		i3 = (ImageView) root.findViewById(R.id.i3);
		i4 = (ImageView) root.findViewById(R.id.i4);
		todl=(RelativeLayout) root.findViewById(R.id.todl);
		lin_pwd = (LinearLayout) root.findViewById(R.id.lin_pwd);
		lin_message = (LinearLayout) root.findViewById(R.id.lin_message);
		lin_exit = (LinearLayout) root.findViewById(R.id.lin_exit);
		lin_feedback = (LinearLayout) root.findViewById(R.id.lin_feedback);
		lin_about = (LinearLayout) root.findViewById(R.id.lin_about);
		lin_feedback2 = (LinearLayout) root.findViewById(R.id.lin_feedback2);
		lin_about2 = (LinearLayout) root.findViewById(R.id.lin_about2);
		recharge = (TextView) root.findViewById(R.id.recharge);
		onedata=(LinearLayout) root.findViewById(R.id.onedata);
		lin_print = (LinearLayout) root.findViewById(R.id.lin_print);
		file_list = (LinearLayout) root.findViewById(R.id.file_list);
		band_order_list =(LinearLayout) root.findViewById(R.id.band_order_list);
		
		member_head = (CircleImageView) root.findViewById(R.id.member_head);

		// 判断用户是否登录
		vipstate();


		textView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				startActivity(new Intent(getActivity(), SignInActivity.class));

			}
		});
		textView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				startActivity(new Intent(getActivity(),
						MemberInformationForMainActivity.class));
			}
		});
		todl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if(!isNetOk){
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
					return;
				}
				// This uses the host's isLogin, while the other gated handlers use
				// Other.isLogin(preferences), so the two checks may not agree.
				if(((BaseActivity) context).isLogin()){
				startActivity(new Intent(getActivity(),
						MemberInformationForMainActivity.class));
				}else {
					startActivity(new Intent(getActivity(), SignInActivity.class));
				}
			}
		});
		//预存款
		adpice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isNetOk){
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
					return;
				}
				// This handler is the only gated one that tells the user to log in. The others do
				// nothing silently when Other.isLogin is false.
				if (Other.isLogin(preferences)) {
					startActivity(new Intent(context, PreDepositActivity.class));
				} else {
					Toast.makeText(root, "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//点数
		recharge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(!isNetOk){
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
					return;
				}
				if (Other.isLogin(preferences)) {
					startActivity(new Intent(getActivity(),PiceNewActivity.class));
				}
			}
		});
		onedata.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isNetOk){
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
					return;
				}
				if (Other.isLogin(preferences)) {
					startActivity(new Intent(getActivity(),
							MemberInformationForMainActivity.class));
					}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		//打印队列
		lin_print.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(!isNetOk){
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
					return;
				}
				if (Other.isLogin(preferences)) {
					startActivity(new Intent(getActivity(),
							MemberOrderActivity.class));
				}
			}
		});
		//文件列表
		file_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isNetOk){
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
					return;
				}
				if (Other.isLogin(preferences)) {
					Intent intent = new Intent();
					// Request code 1 is the value onActivityResult checks to pick up the scan
					// result.
					intent.setClass(context, CaptureActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 1);
				}
			}
		});
		// 绑定权限
		band_order_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(!isNetOk){
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
					return;
				}
				if (Other.isLogin(preferences)) {
					startActivity(new Intent(getActivity(),
							BindPrinterOrderActivity.class));
				}
			}
		});
		// 修改密码
		lin_pwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(!isNetOk){
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
					return;
				}
				if (Other.isLogin(preferences)) {
					startActivity(new Intent(getActivity(),
							ModifyPwdActivity.class));
				}
			}
		});
		//我的消息
		lin_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if(!isNetOk){
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
					return;
				}
				if (Other.isLogin(preferences)) {
					startActivity(new Intent(getActivity(),
							MyMessageActivity.class));
				}
			}
		});
		//意见反馈
		lin_feedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(), FeedBackActivity.class));
			}
		});
		lin_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}
		});
		//关于我们
		lin_about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				startActivity(new Intent(getActivity(), AboutActivity.class));
			}
		});
		dl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				startActivity(new Intent(getActivity(), SignInActivity.class));
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The scanner returns its text as "result" inside a bundle extra named "bundle".
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {// 从扫一扫返回
			Bundle extras = intent.getBundleExtra("bundle");
			String result = extras.getString("result");
			// Requires a letter followed by at least one letter or digit, so the text is at least
			// two characters long. "S12345" and "A1" match, while "12345" or a lone "A" show the
			// unrecognised-barcode dialog.
			Pattern reg = Pattern.compile("^[a-zA-Z][0-9a-zA-Z]+$");
			boolean isRight = reg.matcher(result).matches();
			if (!isRight) {
				new AlertDialog.Builder(context)
						.setTitle("无法识别的条形码！")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			} else {

				// A leading "s" or "S" is removed before the value is passed on, so "S12345"
				// becomes "12345". "A12345" is passed on unchanged.
				String fast = result.substring(0, 1).toLowerCase();
				if ("s".equals(fast)) {
					result = result.substring(1);
				}
				Intent in = new Intent();
				in.putExtra("printerDevSn", result);
				in.setClass(context, PrinterInfoActivity.class);
				// The activity is started through context, not through this fragment, so no result
				// comes back here.
				context.startActivity(in);
			}
		}
	}

	// Logged-in means the stored "token" is not empty according to StringUtil.isEmpy. Only that
	// branch queries the server. The other branch greys the labels, shows "-" for the balance and
	// clears the avatar.
	private void vipstate() {
		if (!StringUtil.isEmpy(preferences.getString("token", ""))) {
			textView1.setVisibility(View.GONE);
			textView2.setVisibility(View.VISIBLE);
			lo.setTextColor(Color.parseColor("#333333"));
			recharge.setTextColor(Color.parseColor("#333333"));
			tex1.setTextColor(Color.parseColor("#333333"));
			tex1_1.setTextColor(Color.parseColor("#333333"));
			tex5_5.setTextColor(Color.parseColor("#333333"));
			tex2.setTextColor(Color.parseColor("#333333"));
			tex3.setTextColor(Color.parseColor("#333333"));
			i1.setImageResource(R.drawable.drop4);
			i2.setImageResource(R.drawable.drop5); 
			i3.setImageResource(R.drawable.drop6);
			i4.setImageResource(R.drawable.drop3);
			// This only starts the request; the balance and name are filled later through
			// onSuccess, renderDate and the handler.
			queryMember();

		} else {
			textView1.setVisibility(View.VISIBLE);
			textView2.setVisibility(View.GONE);
			lo.setTextColor(Color.parseColor("#A4A4A4"));
			recharge.setText("-");
			recharge.setTextColor(Color.parseColor("#A4A4A4"));
			tex1.setTextColor(Color.parseColor("#A4A4A4"));
			tex1_1.setTextColor(Color.parseColor("#A4A4A4"));
			tex5_5.setTextColor(Color.parseColor("#A4A4A4"));
			tex2.setTextColor(Color.parseColor("#A4A4A4"));
			tex3.setTextColor(Color.parseColor("#A4A4A4"));
			i1.setImageResource(R.drawable.drop1);
			i2.setImageResource(R.drawable.drop2);
			i3.setImageResource(R.drawable.drop3);
			i4.setImageResource(R.drawable.drop4);
			member_head.setImageURI(null);
		}
	}

	// Does nothing when resp is null. It is called from onResume, which renders a response that
	// arrived while the fragment was paused, and from onSuccess. r captures resp so the thread
	// keeps working on that object after resp is changed.
	public void renderDate() {
		final QuerymemberRes r = resp;
		if (r != null) {
			new Thread() { 
				@Override
				public void run() {
					try {
						Other.Balance = r.getBalance();
						Other.Name = r.getName();
						Other.phonec = r.getMobile(); 
						Other.sex = r.getGender();
						// getImageURI is given the image URL and Other.cache. If the cast or any
						// getter throws, the catch sends what == 1 instead of 0.
						Other.hdUrl=((BaseActivity) context)
								.getImageURI(r.getImageUrl(), Other.cache);
						// resp is cleared before the handler is signalled, so a later onResume
						// does not render the same response again.
						resp = null;
						handler.sendEmptyMessage(0);
					} catch (Exception ex) {
						Log.e("SetUpFragment", "renderDate:", ex);
						handler.sendEmptyMessage(1);
						}
					}
				
			}.start();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		initview();
		// Registration here is paired with unregistration in onPause, so broadcasts are only
		// handled while the fragment is resumed.
		IntentFilter filter = new IntentFilter(Other.VIPSTATE);
		getActivity().registerReceiver(mBroadcastReceiver, filter);
		renderDate();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Must match the registration in onResume, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	// Posts terminalCode, token and userCode to the member query endpoint. The outcome is reported
	// only through the callbacks below, which set isNetOk and resp.
	private void queryMember() {
		RequestParams params = new RequestParams();
		String terminalCode = Other.Get_the_system(
				getActivity().getApplicationContext(), 2);
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("terminalCode", terminalCode);
		params.put("token", token);
		params.put("userCode", userCode);
		// The token is written as "***" so that its value never reaches the log.
		Log.i("eprint", "https://api.member-service.example/api/queryMember.htm?userCode="
				+ userCode + "&token" + "***" + "&terminalCode"
				+ terminalCode);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.member-service.example/api/queryMember.htm",
				params, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						isNetOk=false;
						// A response can arrive after the fragment has been detached, and
						// getActivity() is then null, so the toast is skipped.
						if (getActivity() != null)
							Toast.makeText(getActivity(), "服务忙", Toast.LENGTH_SHORT)
									.show();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i("eprint", "返回结果：" + content);
						// resp is overwritten on every response, including error responses, before
						// the result is checked.
						resp = JSONObject.parseObject(content,
								QuerymemberRes.class);
						isNetOk=true;
						if (resp == null) {
							if (getActivity() != null)
								Toast.makeText(getActivity(), "服务忙", Toast.LENGTH_SHORT)
										.show();
							return;
						}
						// Only a result of "1" is treated as success. Any other value toasts the
						// server's error message and passes the error code to Other.ischeckLogin.
						if ("1".equals(resp.getResult())) {
							if(resp!=null){
								// The bind-order row and its divider are shown only when the group
								// list is non-empty. Nothing here hides them again.
								if(resp.getGroupList()!=null&&resp.getGroupList().size()>0){
								band_order_list_line.setVisibility(View.VISIBLE);
								band_order_list.setVisibility(View.VISIBLE);
								}
							}
							// resp still holds this response, so renderDate copies it into Other
							// and the handler refreshes the views.
							renderDate();
						} else {
							if (getActivity() != null)
								Toast.makeText(getActivity(), resp.getErrorMsg(),
										Toast.LENGTH_SHORT).show();
							//检测验证信息有效性
							Other.ischeckLogin(context,
									resp.getErrorCode(), true);
							
						}
					}
				});
	}

}
