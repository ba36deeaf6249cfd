/*
 * Login screen that validates a mobile number and password, posts them to the login endpoint and,
 * on result "1", stores token, userCode and number in the "User_preservation" preferences. After
 * success it starts the activity named in the "wantClass" extra, or only hides the keyboard when
 * there is none, and then finishes. The screen links to registration and password recovery, closes
 * itself when Other.BROADCAST is received, and on back either asks for confirmation (extra "lg" is
 * 1) or finishes. dialogd and handler form a separate timed path: a spinner is shown and, after a
 * delay, the screen may notify MainActivity and then finishes.
 */
package com.obletix.eprint.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.entity.LoginRes;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.util.LocalDbApi;
import com.obletix.eprint.util.StringUtil;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class SignInActivity extends BaseActivity {

    @BindView(id = R.id.title)
    TextView title;
    @BindView(id = R.id.back)
    ImageView back;
    @BindView(id = R.id.dl_btn)
    TextView dl_btn;
    @BindView(id = R.id.name_pd)
    EditText name_pd;
    @BindView(id = R.id.pwd_content)
    EditText pwd_content;
    @BindView(id = R.id.registered)
    TextView registered;
    @BindView(id = R.id.no_git)
    TextView no_git;
    /**
     * Created only by dialogd; handler dismisses it on every message, so it must exist before a
     * message arrives.
     */
    public ProgressDialog mypDialog;
    @BindView(id = R.id.parent_layout)
    LinearLayout parentLayout;
    /**
     * The "lg" intent extra, or -1 when absent; only the value 1 makes the back key ask before
     * closing.
     */
    int lg;
    /**
     * A fully qualified class name to open after login; it is null when the extra is absent.
     */
    private String wantClass;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_signin;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before any login can succeed, because the success callback writes through this
        // preferences object.
        preferences=getSharedPreferences("User_preservation",Activity.MODE_PRIVATE);
        if(getIntent()!=null){
            wantClass=getIntent().getStringExtra("wantClass");
        }
        initview();
        // Registered here and unregistered in onDestroy; the two calls must stay paired, because
        // unregistering a receiver that is not registered throws.
        IntentFilter filter = new IntentFilter(Other.BROADCAST);
        registerReceiver(mBroadcastReceiver, filter);
    }

    private void initview() {
        title.setText("登录");
        lg=getIntent().getIntExtra("lg", -1);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diskey();
                Intent intent = new Intent();
                // The back button returns to MainActivity with extra "cd" set to 1.
                intent.putExtra("cd",1);
                intent.setClass(getApplicationContext(),MainActivity.class);
                finish();
                startActivity(intent);
            }
        });
         dl_btn.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Checks stop at the first failure: empty name, name not a mobile number, empty
                 // password, password length outside 6–20. For example, "12345" passes the empty
                 // check but fails the length check, because 5 < 6.
                 String userNameString=name_pd.getText().toString();
                 String passWordString=pwd_content.getText().toString();
                 if(StringUtil.isEmpy(userNameString)){
                     Other.ToastShow("用户名不能为空",SignInActivity.this, Toast.LENGTH_SHORT,0);
                 }else if(!Other.isMobileNO(userNameString)){
                     Other.ToastShow("用户名格式不正确",SignInActivity.this,  Toast.LENGTH_SHORT,0);
                 }else if(StringUtil.isEmpy(passWordString)){
                     Other.ToastShow("密码不能为空",SignInActivity.this,  Toast.LENGTH_SHORT,0);
                 }else if(passWordString.length()<6 || passWordString.length()>20){
                     Other.ToastShow("密码应该为6-20位字符",SignInActivity.this, Toast.LENGTH_SHORT,0);
                 }else {
                     asynLoginPost();
                 }
             }
         });
        registered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignInActivity.this,RegisteredActivity.class);
                startActivity(intent);
            }
        });
        no_git.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignInActivity.this,ForGetActivity.class);
                startActivity(intent);

            }
        });
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               diskey();
            }
        });
    }


    /**
     * Exit confirmation used only by onKeyDown when lg is 1. The positive button finishes this
     * activity; the negative button only closes the dialog.
     */
    public void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否退出程序?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }
    /**
     * Lets another screen close this login screen by sending Other.BROADCAST; any other action is
     * ignored.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if (action.equals(Other.BROADCAST)){
                finish();
            }
        }
    };

    /**
     * super is never called, so the default key handling does not run. Back is handled only here,
     * and false is returned for every key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 点击返回键
            if (lg == 1) {
                dialog();
            }else{
                finish();
            }
        }
        return false;
    }
    /**
     * Receives what 1 only from the thread started in dialogd. If Other.Y_N is set, MainActivity
     * is notified with MAIN and started with "cd" 4; otherwise Y_N is set to true for the next
     * time. In both cases STATE becomes true and the screen finishes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){

                if (Other.Y_N) {
                    sendBroadcast(new Intent(MainActivity.MAIN));
                    Intent intent = new Intent();
                    intent.putExtra("cd",4);
                    intent.setClass(SignInActivity.this,MainActivity.class);
                    startActivity(intent);

                } else {
                    Other.Y_N=true;
                }
                Other.STATE=true;
                diskey();
                finish();
            }
            // Runs for every message, whatever its what value.
            mypDialog.dismiss();
        }

    };
    /**
     * Shows a non-cancelable spinner, then a background thread sleeps for millis and posts message
     * 1. For example, millis 2000 lets handler run about two seconds later on the thread that
     * created it.
     */
    public void dialogd(Context context, String message, final int millis) {
        mypDialog = new ProgressDialog(context);
        mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置为旋转型风格
        mypDialog.setMessage(message);
        mypDialog.setProgress(59);
        mypDialog.setIndeterminate(false);
        mypDialog.setCancelable(false);
        mypDialog.show();
        Thread thread = new Thread(new Runnable() {// 开启新的线程
            @Override
            public void run(){// 执行线程操作
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(1);// 向handler发一个空消息
            }
        });
        thread.start();
    }
    public void diskey(){
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(SignInActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }



    
    //登陆业务逻辑
    private void asynLoginPost() {     // 使用Post提交数据到服务器
        //url参数
        RequestParams params=new RequestParams();
        String loginName=name_pd.getText().toString();
        String loginPwd=pwd_content.getText().toString();
        String terminalCode = Other.Get_the_system(getApplicationContext(), 2);//终端编码
        params.put("loginName", loginName);
        params.put("loginPwd", loginPwd);
        params.put("terminalCode", terminalCode);
        Log.i(tagName,"https://api.sample-host.example/api/login.htm?"+"loginName="+loginName+"&terminalCode="+terminalCode);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // onStart shows the loading dialog; both onFailure and onSuccess hide it before doing
        // anything else.
        asyncHttpClient.post("https://api.sample-host.example/api/login.htm", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoadingDialog();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                hideLoadingDialog();
                makeToast("登录失败：无网络连接");

            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                hideLoadingDialog();

                //登录结果处理

                Log.i(tagName,"返回结果："+content);
                LoginRes resp = null;
                // Any parse exception leaves resp null, so malformed content goes to the failure
                // branch instead of crashing.
                try {
                    JSONObject.parseObject(content);
                    resp = JSONObject.parseObject(content,LoginRes.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Putting the literal first means a null result counts as failure without
                // throwing.
                if(resp != null && "1".equals(resp.getResult())){

                    editor=preferences.edit();
                    editor.putString("token",resp.getToken());
                    editor.putString("userCode",resp.getUserCode());
                    editor.putString("loginMobile",name_pd.getText().toString());
                    editor.commit();
                    // Sent after the preferences are written, so receivers of VIPSTATE run after
                    // the new token has been stored.
                    sendBroadcast(new Intent(Other.VIPSTATE));
                    if(wantClass!=null&&!StringUtils.isEmpty(wantClass)){
                        try {
                            // If the named class cannot be loaded, the stack trace is printed and
                            // no activity is started, but the login still completes and the screen
                            // finishes.
                            Class clzz=Class.forName(wantClass);
                            Intent intent=new Intent(SignInActivity.this,clzz);
                            startActivity(intent);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }else{
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(SignInActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    LocalDbApi.update("login",1);
                    finish();
                }else{


                    // When resp is null, the message ends with an empty error text.
                    makeToast("登录失败："+(resp != null ? resp.getErrorMsg() : ""));
                    LocalDbApi.update("login",1);
                 }
            }
        });
 }
}
