/*
 * Shows and edits the signed-in member's profile: the avatar, nickname, gender, password and phone
 * entry points, plus logout. Initial values come from static fields in Other. A receiver
 * registered in onCreate refreshes the text views whenever the Other.MEMB action is broadcast,
 * including when this activity sends it. Gender changes and avatar uploads go through
 * updateMember, which posts to the member service and on success passes the UI and shared-state
 * updates to the handler. Avatar images arrive through onActivityResult from the gallery or the
 * camera; it first reloads the profile with queryMember and then uploads the chosen file.
 */
package com.obletix.eprint.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.circle.CircleImageView;
import com.obletix.eprint.entity.QuerymemberRes;
import com.obletix.eprint.entity.UpdatememberRes;
import com.obletix.eprint.other.Other;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.kymjs.kjframe.ui.BindView;

/**
 * 会员信息界面
 */
@SuppressLint("NewApi")
public class MemberInformationForMainActivity extends BaseActivity {
	
	@BindView(id = R.id.back)
	ImageView back;
	@BindView(id = R.id.title)
	TextView title;
	@BindView(id = R.id.hd)//头像
	LinearLayout hd;
	@BindView(id = R.id.name)//昵称
	LinearLayout name;
	@BindView(id = R.id.sex)//性别
	LinearLayout sex;
	@BindView(id = R.id.pwds)//密码
	LinearLayout pwds;
	@BindView(id = R.id.mac)//手机号
	LinearLayout mac;
	@BindView(id = R.id.exitt)//退出
	TextView exitt;
	@BindView(id = R.id.Name)//昵称
	TextView Name;
	@BindView(id = R.id.sexd)//性别的显示
	TextView sexd;
	@BindView(id = R.id.phonec)//手机
	TextView phonec;
	@BindView(id=R.id.Lodgode)//头像
	CircleImageView Lodgode;
	/**
	 * A new popup is created on every popuHD call. onDestroy dismisses it so its window is not
	 * left attached to a finished activity.
	 */
	PopupWindow popuone;
	/**
	 * The logout progress dialog, created by dialogd and dismissed by handler message 11.
	 */
	public ProgressDialog mypDialog;
	Bitmap bitmap;
	/**
	 * The last queryMember response; only its result, name, gender, mobile and error fields are
	 * read.
	 */
	QuerymemberRes memberresp;
	/**
	 * The last updateMember response. Message 89 reads its image URL, so it must be set before
	 * updateLogoUri runs.
	 */
	private UpdatememberRes resp;
	/**
	 * Because this is static, the response handler reads the type of the most recent updateMember
	 * call, not the type passed to its own request.
	 */
	public static String type;
	/**
	 * 记录图片本地地址
	 */
	private String picturePath;
	/**
	 * 拍照图片的保存路径
	 */
	String IMAGPATH;
	@Override
	public int getLayoutResId() {
		return R.layout.activity_memberinformationformain;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The thread policy only logs, but the VM policy kills the process on a leaked SQLite
		// object, so queryImagePath must close its cursor.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build());
		}
		super.onCreate(savedInstanceState);
		initview();
		// The receiver stays registered until onDestroy, so it also reacts while the activity is
		// in the background.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Other.MEMB);
		registerReceiver(mBroadcastReceiver, filter);
	}

	private void initview() {
		// When not logged in, this opens the sign-in screen but still goes on to set up this one
		// from whatever Other holds.
		if (!isLogin()) {
			makeToast("当前还没有登录");
			startActivity(new Intent(this, SignInActivity.class));
		}
		title.setText("会员信息");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		hd.setOnClickListener(new View.OnClickListener() {//头像

			@Override
			public void onClick(View v) {
				// The last argument selects the popup mode: 1 makes the first two options pick an
				// image, 0 makes them set the gender.
				popuHD("修改头像", "相册", "拍照", "取消",1);
			}
		});
		name.setOnClickListener(new View.OnClickListener() {//昵称

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MemberInformationForMainActivity.this,CousNameActivity.class);
				startActivity(intent);
			}
		});
		sex.setOnClickListener(new View.OnClickListener() {//性别

			@Override
			public void onClick(View v) {
				popuHD("修改性别", "男", "女", "取消",0);
			}
		});
		pwds.setOnClickListener(new View.OnClickListener() {//密码

			@Override
			public void onClick(View v) {
				if (isLogin()) {
					startActivity(new Intent(MemberInformationForMainActivity.this, ModifyPwdActivity.class));
				}else{
					makeToast("当前还没有登录");
				}
				
			}
		});
		mac.setOnClickListener(new View.OnClickListener() {//手机号

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MemberInformationForMainActivity.this,PhoneWriteActivity.class));
			}
		});
		exitt.setOnClickListener(new View.OnClickListener() {//退出登录

			@Override
			public void onClick(View v) {
				dialog();
			}
		});
		Name.setText(Other.Name);//昵称
		phonec.setText(Other.phonec);
		// Any other value, including null, shows an empty gender.
		if ("male".equals(Other.sex)) {
			sexd.setText("男");
		}else if("female".equals(Other.sex)){
			sexd.setText("女");
		}else {
			sexd.setText("");
		}
		
		// Message 88 shows the cached avatar URI, if there is one.
		handler.sendEmptyMessage(88);
	}

	View view;

	/**
	 * Builds a full-screen popup with a title and three options; t1 and t2 act according to
	 * number. t3, or a tap on the backdrop outside the options, only dismisses it. With any number
	 * other than 0 or 1, t1 and t2 also only dismiss.
	 */
	public void popuHD(String titles,String announcementone,String announcementtwo,String announcementthree, final int number) {
		view = LayoutInflater.from(this).inflate(R.layout.popu_hd, null);
		popuone = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popuone.setFocusable(true);
		popuone.setBackgroundDrawable(new PaintDrawable(Color
				.parseColor("#75000000")));
		popuone.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
		popuone.setFocusable(true);
		popuone.setOutsideTouchable(true);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popuone.dismiss();
				}
				// Returning false leaves the back key unconsumed after the popup is dismissed.
				return false;
			}
		});
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View vv) {
				popuone.dismiss();
			}
		});
		TextView t0 = (TextView) view.findViewById(R.id.t0);
		TextView t1 = (TextView) view.findViewById(R.id.t1);
		t1.setText(announcementone);
		TextView t2 = (TextView) view.findViewById(R.id.t2);
		t2.setText(announcementtwo);
		TextView t3 = (TextView) view.findViewById(R.id.t3);
		t3.setText(announcementthree);
		t0.setText(titles);
		t1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (number == 1) {
					Intent phoneintent = new Intent(
							android.content.Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// onActivityResult handles request code 10000 as the gallery result.
					startActivityForResult(phoneintent, 10000);
				}else if(number == 0){
					// The text is set first because updateMember derives the gender parameter from
					// sexd's text.
					sexd.setText("男");
					updateMember("1");
				}

				popuone.dismiss();
			}
		});
		t2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (number == 1) {
					Intent intent = new Intent();
					intent.setAction("android.media.action.IMAGE_CAPTURE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					// mkdir creates only the last directory level, so this needs the DCIM folder
					// to exist already.
					File file = new File(Environment
							.getExternalStorageDirectory().getAbsoluteFile()
							+ "/DCIM/Camera/");
					if (!file.exists()) {
						file.mkdir();
					}
					// The timestamped path is stored before launching because the capture intent
					// carries no output location; onActivityResult writes the returned thumbnail
					// here.
					IMAGPATH = file.getAbsoluteFile() + "/"
							+ System.currentTimeMillis() + ".jpg";
					// onActivityResult handles request code 10086 as the camera result.
					startActivityForResult(intent, 10086);
				}else if(number == 0){
					sexd.setText("女");
					// This is the same type "1" as for male; the chosen gender travels only
					// through sexd's text.
					updateMember("1");
				}

				popuone.dismiss();
			}
		});
		t3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popuone.dismiss();

			}
		});

	}

	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("是否退出登录？");
		// The button labelled 取消 is the positive one and only closes the dialog; logout is
		// attached to the negative button labelled 确定.
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				//清除userCode和token信息
				dialogd(MemberInformationForMainActivity.this, "正在注销...",1000);
				dialog.dismiss();
			}

		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * 显示注销进度框，等待后退出登录
	 * @param context 上下文
	 * @param strs 提示文字
	 * @param times 等待毫秒数
	 */
	public void dialogd(final Context context, final String strs,final int times) {
		mypDialog=new ProgressDialog(context);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage(strs);
		mypDialog.setProgress(59);
	    mypDialog.setIndeterminate(false);
	    mypDialog.setCancelable(false);
		mypDialog.show();
		// The wait runs on a worker thread so the spinner keeps drawing; the handler then runs
		// message 11 on the main thread.
		Thread thread=new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Thread.sleep(times);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(11);
			}
		});
		thread.start();
	}
	
	/**
	 * This handler is created while the activity is constructed, so it is bound to the main looper
	 * and its cases may touch views even when messages come from worker threads.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Message 1 follows a successful gender update. It copies the displayed gender
				// back into Other.sex, then broadcasts MEMB, which this activity's receiver also
				// handles, and VIPSTATE.
				if("男".equals(sexd.getText().toString().trim())){
					Other.sex="male";
				}else if("女".equals(sexd.getText().toString().trim())) {
					Other.sex="female";
				}else {
					Other.sex="";
				}
				sendBroadcast(new Intent(Other.MEMB));
				sendBroadcast(new Intent(Other.VIPSTATE));
				break;
			case 11:
				// Clears the login flag and the stored credentials before notifying listeners and
				// closing the screen.
				Other.STATE=false;
				logout();//清除userCode和token信息
				sendBroadcast(new Intent(
						Other.VIPSTATE));
				mypDialog.dismiss();
				finish();
				break;
			case 88:
				if (Other.hdUrl != null) {
					Lodgode.setImageURI(Other.hdUrl);
				}
				break;
			case 89:
				// Stores the new avatar URI in Other.hdUrl so that message 88 and other screens
				// reuse it; resp must hold the upload response at this point.
				Other.hdUrl=getImageURI(resp.getImageUrl(),Other.cache);
				Lodgode.setImageURI(Other.hdUrl);
				sendBroadcast(new Intent(
						Other.VIPSTATE));
				// Closes the loading dialog that has stayed open since the upload started.
				hideLoadingDialog();
				Toast.makeText(getApplicationContext(), "头像上传成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each field is applied only when it is non-null, so a partial update keeps the
			// current text.
			if (action.equals(Other.MEMB)) {
				if (Other.Name != null) {
					Name.setText(Other.Name);//昵称

				}
				if (Other.phonec != null) {
					phonec.setText(Other.phonec);
				}
				if (Other.sex != null) {
					if ("male".equals(Other.sex)) {
						sexd.setText("男");
					}else if("female".equals(Other.sex)){
						sexd.setText("女");
					}else {
						sexd.setText("");
					}
				}
			}

		};
	};

	@Override
	public void onDestroy() {
		if (popuone != null) popuone.dismiss();
		super.onDestroy();
		// This matches the registration in onCreate.
		unregisterReceiver(mBroadcastReceiver);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick goes straight to super without any request.
		if (resultCode == RESULT_OK) {
			// The profile is refreshed on every successful result, whichever picker returned.
			queryMember();
			if (requestCode == 10000) {
				Uri uri = data.getData();

				//得到图片对应的在手机里面存储的地址
				String path = queryImagePath(uri);
				// A null path means the resolver gave no cursor, no row or no data column; no
				// upload is attempted.
				if (path == null) {
					Toast.makeText(getApplicationContext(), "图片读取失败", Toast.LENGTH_SHORT).show();
					return;
				}
				picturePath = path;
				updateMember("2");
			} else if (requestCode == 10086) {
				Uri uri = data.getData();
				// Without a content URI, the camera returns only a thumbnail Bitmap in the "data"
				// extra.
				if (uri == null) {
					//相机只返回缩略图时，将其保存到本地文件
					Bundle bundle = data.getExtras();
					if (bundle == null) {
						Toast.makeText(getApplicationContext(), "err****", Toast.LENGTH_LONG).show();
						return;
					}
					Bitmap photo = (Bitmap) bundle.get("data");
					File picpath = new File(IMAGPATH);
					BufferedOutputStream bos = null;
					try {
						bos = new BufferedOutputStream(
								new FileOutputStream(picpath));
						// Saves as a quality-100 JPEG; a false return is turned into an
						// IOException so it takes the same toast-and-return path.
						if (!photo.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
							throw new IOException("compress failed");
						}
						bos.flush();
					} catch (IOException e) {
						Toast.makeText(getApplicationContext(), "图片保存失败", Toast.LENGTH_SHORT).show();
						return;
					} finally {
						// The stream is closed whether saving succeeded or not; a failure to close
						// is ignored.
						if (bos != null) {
							try {
								bos.close();
							} catch (IOException e) {
							}
						}
					}
					picturePath = picpath.getAbsolutePath();
				} else {
					String path = queryImagePath(uri);
					if (path == null) {
						Toast.makeText(getApplicationContext(), "图片读取失败", Toast.LENGTH_SHORT).show();
						return;
					}
					picturePath = path;
				}
				updateMember("2");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resolves a content URI to a file path through the MediaStore DATA column. The cursor is
	 * closed whenever one was returned, and null is returned if there is no row or no column.
	 */
	private String queryImagePath(Uri uri) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
		if (cursor == null) {
			return null;
		}
		String path = null;
		if (cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			if (columnIndex >= 0) {
				path = cursor.getString(columnIndex);
			}
		}
		cursor.close();
		return path;
	}

	/**
	 * 查询用户信息
	 */
	private void queryMember() {
		RequestParams params=new RequestParams();
		String terminalCode = Other.Get_the_system(
				getApplicationContext(), 2);
		// 获取userCode和token
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("terminalCode", terminalCode);
		params.put("token", token);
		params.put("userCode", userCode);
		Log.i(tagName, "https://api.member-service.example/api/queryMember.htm?userCode="+userCode+"&terminalCode"+terminalCode);
		AsyncHttpClient client=new AsyncHttpClient();
		client.post("https://api.member-service.example/api/queryMember.htm", params,new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				showLoadingDialog();
			}
			@Override
			public void onFailure(Throwable error,String content) {
				super.onFailure(error, content);
				hideLoadingDialog();
				makeToast(error+content);  
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i(tagName, "返回结果："+content);
				hideLoadingDialog();
				memberresp=JSONObject.parseObject(content, QuerymemberRes.class);
				// Only result "1" refreshes the views. Other's static fields are not changed here.
				// Any other result shows the server message and passes the error code to
				// Other.ischeckLogin.
				if (memberresp.getResult().equals("1")) {
					//刷新头像
					handler.sendEmptyMessage(88);
					Name.setText(memberresp.getName());//昵称
					if ("male".equals(memberresp.getGender())){
						sexd.setText("男");
					}else if("female".equals(memberresp.getGender())){
						sexd.setText("女");
					}else {
						sexd.setText("");
					}
					phonec.setText(memberresp.getMobile());//手机号
				}else {
					makeToast(memberresp.getErrorMsg()); 
					Other.ischeckLogin(context, memberresp.getErrorCode(), true);
				}
			}
		});
	}

	/**
	 * 更新资料
	 * type=1：不更新头像
	 */
	protected void updateMember(String type) {
		MemberInformationForMainActivity.type=type;//保存type值，用来修改头像成功失败的提示
		RequestParams params=new RequestParams();

		String terminalCode = Other.Get_the_system(getApplicationContext().getApplicationContext(), 2);
		// Expects at least three pipe-separated fields. For example, "A|B|C" sends terminalCode A
		// and terminalVersion C; fewer fields throw ArrayIndexOutOfBoundsException before any
		// request is made.
		String[] terminalInfos=terminalCode.split("\\|");
		String terminalCodes=terminalInfos[0];
		String terminalVersion=terminalInfos[2];
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode","");
		params.put("terminalCode", terminalCodes);
		params.put("terminalVersion", terminalVersion);
		params.put("terminalType", "Android");
		params.put("token",token);
		params.put("memberCode", userCode);
		if ("1".equals(type)) {
			// Any text other than 男, including empty text, is sent as female.
			params.put("gender", sexd.getText().toString().equals("男")?"male":"female");
		}else if("2".equals(type)){
			try {
				params.put("image", new File(picturePath));
			} catch (FileNotFoundException e1) {
				// The loading dialog has not been shown yet at this point, so returning early
				// needs no cleanup.
				Toast.makeText(getApplicationContext(), "头像上传失败", Toast.LENGTH_SHORT).show();
				return;
			}
		}else {
			// A type other than "1" or "2" sends nothing.
			return;
		}
		
		Log.i("eprint", "https://api.member-service.example/atm-openapi/member/edit/info?userCode="+userCode);
		AsyncHttpClient client=new AsyncHttpClient();
		client.post("https://api.member-service.example/atm-openapi/member/edit/info", params, new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				showLoadingDialog();
			}
			@Override
			public void onFailure(Throwable error,String content) {
				super.onFailure(error, content);
				hideLoadingDialog();
				Toast.makeText(getApplicationContext(), "服务忙", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				Log.i("eprint", "返回结果："+content);
				resp=JSONObject.parseObject(content, UpdatememberRes.class);
				// For an avatar upload, the loading dialog stays open and updateLogoUri hands off
				// to message 89, which hides it. Other types finish here and trigger message 1.
				if (resp.getSuccess().equals("true")) {
					if ("2".equals(MemberInformationForMainActivity.type)) {
						updateLogoUri();//更新头像信息
					}else {
						hideLoadingDialog();
						Toast.makeText(getApplicationContext(), "更新成功", Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(1);
					}
				}else {
					hideLoadingDialog();
					if ("2".equals(MemberInformationForMainActivity.type)) {
						Toast.makeText(getApplicationContext(), "头像上传失败", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	// 更新头像信息

	private void updateLogoUri() {
		// Sends message 89 from a new thread; the handler still runs it on the main thread, after
		// this response callback has returned.
		Thread thread = new Thread() {
			@Override
			public void run() {
				handler.sendEmptyMessage(89);
				
			}
		};
		thread.start();
	}

}
