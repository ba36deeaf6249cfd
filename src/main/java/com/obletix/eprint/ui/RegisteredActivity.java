/*
 * Registers a new account with a phone number in three network steps: request a verification code,
 * verify the entered code, then register. Tapping the get-code label validates the number, starts
 * a 60-second MyCount countdown on that label and posts the number to the check-code endpoint. The
 * returned guid and the number it was requested for are kept in fields. Tapping the register
 * button validates the form and calls asynVerifyCheckCode, whose success calls asynRegister. A
 * successful registration writes token, userCode and mobile to the inherited preferences, updates
 * LocalDbApi, opens MainActivity and finishes.
 */
package com.obletix.eprint.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.entity.GetcheckcodeRes;
import com.obletix.eprint.entity.RegisterRes;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.util.LocalDbApi;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

public class RegisteredActivity extends BaseActivity implements View.OnClickListener{
    private int count=0;
    private int yes_Registered=0;
    /**
     * Static and boxed; it is reassigned from Other.isMobileNO on every get-code tap and then
     * unboxed in the following if.
     */
    private static Boolean flags ;//判断手机是否合法的标志位
    /**
     * A new timer is created for each code request; the field lets the network callbacks and
     * onDestroy stop whichever timer is current.
     */
    private MyCount myCount; // 60s倒计时
    /**
     * guid is set only when the check-code response reports result "1". mobile is captured when
     * the code is requested, so the register step can tell whether the number was edited
     * afterwards.
     */
    private String guid, mobile; // 用于验证授权码接口
    private int num;
    private boolean login=false;
    @BindView(id =R.id.authCode)
    private EditText authCode;
    @BindView(id =R.id.phoneNum)
    private EditText phoneNum;
    @BindView(id =R.id.repassWord)
    private EditText repassWord;
    @BindView(id =R.id.passWord)
    private EditText passWord;
    @BindView(id = R.id.get_authCode)
    private TextView get_authCode;
    @BindView(id = R.id.title)
    TextView title;
    @BindView(id = R.id.back)
    ImageView back;
    @BindView(id = R.id.dl_btn)
    Button dl_btn;
    @BindView(id = R.id.no_git)
    TextView no_git;
    @BindView(id = R.id.parent_layout)
    LinearLayout parentLayout;
    @Override
    public int getLayoutResId() {
        return R.layout.activity_registered;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initview();


    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so later onTick calls do not update views of a destroyed activity.
        if (myCount != null) {
            myCount.cancel();
        }
        super.onDestroy();
    }

    private void initview() {

        title.setText("注册");
        back.setOnClickListener(this);
        dl_btn.setOnClickListener(this);
        get_authCode.setOnClickListener(this);
        // Tapping anywhere on the background hides the soft keyboard.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(RegisteredActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                diskey();
                finish();
                break;
            case R.id.dl_btn:
                // Checks run in a fixed order and stop at the first failure: number present,
                // password length 6–20, passwords equal, code requested, code entered, number
                // unchanged. For example, a 5-character password fails at the length check even if
                // the other fields are filled, and no request is sent.
                if(StringUtils.isEmpty(phoneNum.getText().toString())){
                    makeToast("请输入手机号码");
                } else if (passWord.getText().toString().length()>=6 && passWord.getText().toString().length()<=20){
                    if (passWord.getText().toString().equals(repassWord.getText().toString())) {
                        // An empty guid means no code was requested, the request failed, or its
                        // response has not arrived yet.
                        if (StringUtils.isEmpty(guid)) {
                            makeToast("请获取验证码");
                        } else {
                            if (StringUtils.isEmpty(authCode.getText().toString())) {
                                makeToast("请输入验证码");
                            } else {
                                // If a code was requested for one number and the field now holds
                                // another, verification is refused and a new code must be
                                // requested.
                                if (phoneNum.getText().toString().equals(mobile)) {
                                    asynVerifyCheckCode();
                                } else {
                                    makeToast("请重新获取输入验证码");
                                }
                            }

                        }
                    }else {
                        makeToast("两次输入的密码不一致.");
                    }

                }else {
                    makeToast("密码应该为6-20位字符");
                }
                break;
            case R.id.get_authCode:
                if(StringUtils.isEmpty(phoneNum.getText())){
                    makeToast("请输入手机号码");
                }else{
                    // 倒计时进行中时不重复请求
                    if (get_authCode.getText().toString().equals("获取验证码") || get_authCode.getText().toString().equals("重新获取")) {
                        flags = Other.isMobileNO(phoneNum.getText().toString());
                        if (flags) {
                            get_authCode.setTextColor(Color.parseColor("#FF6600"));
                            // 60000 ms in total with a tick every 1000 ms, so the label counts
                            // down in whole seconds from about 60.
                            myCount = new MyCount(60000, 1000);
                            myCount.start();
                            mobile = phoneNum.getText().toString();
                            RequestParams params = new RequestParams();
                            String terminalCode = Other.Get_the_system(context.getApplicationContext(),2);//终端编码
                            params.put("terminalCode", terminalCode);
                            params.put("mobile", phoneNum.getText().toString());
                            params.put("checkType", "2");
                            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
                            asyncHttpClient.post("https://api.sample-host.example/api/getCheckcode.htm", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onFailure(Throwable error, String content) {
                                    super.onFailure(error, content);
                                    // Calling onFinish directly cancels the timer and resets the
                                    // label to "重新获取", so the user can retry at once.
                                    myCount.onFinish();
                                    makeToast(error + content);
                                }

                                @Override
                                public void onSuccess(String content) {
                                    super.onSuccess(content);
                                    GetcheckcodeRes resp = JSONObject.parseObject(content, GetcheckcodeRes.class);
                                    // A result other than "1" or "0" leaves the countdown running
                                    // and guid unchanged.
                                    if (resp.getResult().equals("1")) {
                                        guid = resp.getGuid();
                                    } else if (resp.getResult().equals("0")) {//出错处理
                                        myCount.onFinish();
                                        makeToast( ""+resp.getErrorMsg());
                                        System.out.println("no" + resp.getErrorMsg());
                                    }
                                }
                            });
                        } else {
                            makeToast("请输入正确的手机号码");
                        }
                    }
                }

                break;
            default:
                break;
        }
    }
    public void diskey(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(RegisteredActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }




    //校验验证码，成功后注册
    private void asynVerifyCheckCode() {     // 使用Post提交数据到服务器



        // Sends the entered code together with guid and the current number. A result of "1" starts
        // asynRegister. Any other result shows the server's error message and stops the flow.
        RequestParams map = new RequestParams();
        String urlString = "https://api.sample-host.example/api/verifyCheckcode.htm"; // URL地址
        String version = Other.Get_the_system(getApplicationContext(),1);//版本号
        map.put("version",version);
        String businessType="1";//注册渠道
        String checkCode=authCode.getText().toString();//输入验证码
        String terminalCode=Other.Get_the_system(getApplicationContext(),2);//终端编码
        String loginName=phoneNum.getText().toString();
        // This local holds the phone number, not a counter; it shadows the count field and is sent
        // as "mobile".
        String count=phoneNum.getText().toString();
        String guid2=guid;
        map.put("businessType",String.valueOf(businessType));
        map.put("checkCode",checkCode);
        map.put("terminalCode",terminalCode);
        map.put("loginName", loginName);
        map.put("mobile", count);
        map.put("guid", guid2);
        AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
        asyncHttpClient.post(urlString,map,new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                makeToast(error +content);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                //结果判断
                RegisterRes resp = JSONObject.parseObject(content,RegisterRes.class);
                if(resp.getResult().equals("1")){
                   asynRegister();
                }else{
                    Toast.makeText(RegisteredActivity.this,resp.getErrorMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    //注册请求
    private void asynRegister() {     // 使用Post提交数据到服务器

        // Sends the phone number as both loginName and name, together with the password, the code
        // and the terminal code. The guid is not part of this request.
        RequestParams map = new RequestParams();
        String urlString = "https://api.sample-host.example/api/register.htm"; // URL地址

        String version = Other.Get_the_system(getApplicationContext(),1);//版本号
        map.put("version",version);
        String businessType="1";//注册渠道
        String checkCode=authCode.getText().toString();//输入验证码
        String terminalCode=Other.Get_the_system(getApplicationContext(),2);//终端编码
        String loginName=phoneNum.getText().toString();//用户名
        String name=phoneNum.getText().toString();//昵称（用手机号）
        String loginPwd=passWord.getText().toString();//密码
        map.put("businessType",String.valueOf(businessType));
        map.put("checkCode",checkCode);
        map.put("terminalCode",terminalCode);
        map.put("loginName",loginName);
        map.put("name",name);
        map.put("loginPwd",loginPwd );
        AsyncHttpClient asyncHttpClient=new AsyncHttpClient();
        asyncHttpClient.post(urlString,map,new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                makeToast(error +content);

            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                /**
                 * 注册成功（返回值1）时保存登录数据到sharepreferences文件，
                 * 否则显示错误信息
                 */
                //结果判断
                RegisterRes resp = JSONObject.parseObject(content,RegisterRes.class);
                if(resp.getResult().equals("1")){
                    // commit writes synchronously, so the values are stored before MainActivity is
                    // started.
                    editor=preferences.edit();
                    editor.putString("token",resp.getToken());
                    editor.putString("userCode",resp.getUserCode());
                    editor.putString("loginMobile",phoneNum.getText().toString());
                    editor.commit();
                    LocalDbApi.update("login",1);
                    showActivity(RegisteredActivity.this,MainActivity.class);
                    finish();
                }else{
                    Toast.makeText(RegisteredActivity.this,resp.getErrorMsg(), Toast.LENGTH_SHORT).show();

                }

            }
        });

    }
    /**
     * Non-static inner class, so it can reach the activity's get_authCode, authCode, count and
     * myCount fields.
     */
    public class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() { // 销毁倒计时
            // onFinish is also called directly from the network callbacks while the timer is still
            // running. Without cancel, later ticks would overwrite the reset label.
            myCount.cancel();
            get_authCode.setText("重新获取");

        }

        @Override
        public void onTick(long millisUntilFinished) {
            if(count==0){
                authCode.getText().toString().length();
            }else{

                if(authCode.getText().toString().length()==0){

                    count=0;
                }

            }
            // Integer division drops the fraction, so 42500 ms left shows as 42s.
            get_authCode.setText( "重新获取 （" + millisUntilFinished / 1000 + "s）");
        }
    }



}
