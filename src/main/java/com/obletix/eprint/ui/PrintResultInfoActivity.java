/*
 * Shows the outcome of a print job from three Intent extras (a status code, a job type and a
 * serialized response) and, for order prints, also fetches the account balance. initview picks the
 * message from printStatus and, for status "100", from the response object, then wires the back
 * and reprint buttons. A receiver registered in onCreate and removed in onDestroy closes the
 * screen when an Other.DE broadcast arrives. Leaving by back sends Other.EXIT, while the reprint
 * button sends Other.REPEAT and opens DEPrintActivity.
 */
package com.obletix.eprint.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.entity.AuthprintqueryRes;
import com.obletix.eprint.entity.OrderdetailRes;
import com.obletix.eprint.entity.QuerymemberRes;
import com.obletix.eprint.other.Other;
import com.external.activeandroid.util.Log;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import org.kymjs.kjframe.ui.BindView;

public class PrintResultInfoActivity extends BaseActivity {

    @BindView(id = R.id.title)
    TextView title;
    @BindView(id = R.id.back)
    ImageView back;
    @BindView(id = R.id.print_result)
    TextView print_result;
    @BindView(id = R.id.print_info)
    TextView print_info;
    @BindView(id = R.id.dl_btn)
    Button dl_btn;
    @BindView(id = R.id.balance_result)
    TextView balance_result;
    /**
     * Set only when printType is "qrderdetailRes" and printStatus is "100"; in every other case it
     * stays null.
     */
    OrderdetailRes qrderdetailRes; // 订单详情
    /**
     * Set only when printType is "printquerybatchRes" and printStatus is "100"; in every other
     * case it stays null.
     */
    AuthprintqueryRes printquerybatchRes;// 绑定订单打印结果返回

    @Override
    public int getLayoutResId() {
        return R.layout.activity_printresult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initview();
        // The filter lists only Other.DE, and the matching unregisterReceiver call in onDestroy
        // keeps registration paired with this onCreate.
        IntentFilter filter = new IntentFilter(Other.DE);
        registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back acts like the back icon: it broadcasts Other.EXIT before finishing. Other
        // keys fall through with false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回
            sendBroadcast(new Intent(Other.EXIT));
            finish();
        }
        return false;
    }

    private void initview() {
        title.setText("打印结果");// 标题
        // The extras drive the whole screen: printStatus chooses the branch, printType chooses the
        // wording, and "resp" is cast to the class that printType names.
        Bundle b = getIntent().getExtras();// 得到传过来的bundle
        String printType = b.getString("printType"); // 打印类型
        String printStatus = b.getString("printStatus"); // 打印结果状态 100 成功 99
                                                         // 处理中 ，98 失败
        if ("98".equals(printStatus)) {// 条件为失败
            print_result.setText("打印失败，请检查手机网络或者更换打印机！");
        } else if ("99".equals(printStatus)) {// 条件为处理中
            if ("qrderdetailRes".equals(printType)) {// 条件为订单打印
                print_result.setText("您的订单系统处理中，请稍后在“我的订单”中查询结果");
            } else {
                print_result.setText("您的订单系统处理中，请稍后在“我的绑定订单”中查询结果");
            }
        } else if ("100".equals(printStatus)) {
            if ("qrderdetailRes".equals(printType)) {// 打印类型为订单打印
                qrderdetailRes = (OrderdetailRes) b.getSerializable("resp");
                // The balance request starts before the message is set; its reply arrives later
                // through the handler and fills balance_result on its own.
                queryMember();// 请求余额
                // Only the order's own print status "3" or "4" sets a message; any other value
                // leaves print_result unchanged.
                if ("3".equals(qrderdetailRes.getPrintStatus())) {// 判断订单打印结果返回
                    print_result.setText("您的订单已打印完成！");
                } else if ("4".equals(qrderdetailRes.getPrintStatus())) {
                    print_result.setText("您的订单打印失败，请联系系统管理员");
                }
            } else if ("printquerybatchRes".equals(printType)) {// 判断是绑定打印结果返回
                printquerybatchRes = (AuthprintqueryRes) b // 得到返回包
                        .getSerializable("resp");
                // Statuses "S" and "F" both show the total and printed counts and differ only in
                // the headline. Any other status leaves both views unchanged.
                if ("S".equals(printquerybatchRes.getStatus())) {
                    print_result.setText("您的订单已打印完成！");
                    StringBuffer info = new StringBuffer();
                    info.append("总打印数: " + printquerybatchRes.getPrintTotalCount()
                            + "  (份)  ");
                    info.append("成功打印数: "
                            + printquerybatchRes.getPrintedTotalCount() + "  (份)  ");
                    print_info.setText(info.toString());
                } else if ("F".equals(printquerybatchRes.getStatus())) {// 判断是绑定打印结果返回
                    print_result.setText("您的订单打印失败，请联系系统管理员");
                    StringBuffer info = new StringBuffer();
                    info.append("总打印数: " + printquerybatchRes.getPrintTotalCount()
                            + "  (份)  ");
                    info.append("成功打印数: "
                            + printquerybatchRes.getPrintedTotalCount() + "  (份)  ");
                    print_info.setText(info.toString());
                }
            }
        }
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent(Other.EXIT));
                finish();
            }
        });
        // Broadcasts Other.REPEAT, finishes this screen and starts DEPrintActivity, so the print
        // flow runs again from that screen.
        dl_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendBroadcast(new Intent(Other.REPEAT));
                finish();
                startActivity(new Intent(PrintResultInfoActivity.this,
                        DEPrintActivity.class));
            }
        });
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only Other.DE can arrive here, because the registered filter lists only that action.
            if (action.equals(Other.DE)) { // 收到该广播时关闭页面
                finish();
            }
        }
    };// 接收广播消息

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        // Calls switchOldWIFISSID on the helper from getSprintUtil each time this screen is
        // destroyed, whatever the print result was.
        BaseActivity.getSprintUtil(context).switchOldWIFISSID();
    }

    /*
     * 查询账户余额
     */
    private void queryMember() {
        // Posts terminalCode together with the token and userCode saved in preferences, which fall
        // back to empty strings when absent, to the member query service.
        RequestParams params = new RequestParams();
        String terminalCode = Other.Get_the_system(getApplicationContext(), 2);
        String token = preferences.getString("token", "");
        String userCode = preferences.getString("userCode", "");
        params.put("terminalCode", terminalCode);
        params.put("token", token);
        params.put("userCode", userCode);
        // The log line carries userCode and terminalCode only; the token is not written to the
        // log.
        Log.i(tagName, "https://api.print.example/api/queryMember.htm" + "?userCode=" + userCode
                + "&terminalCode" + terminalCode);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.post("https://api.print.example/api/queryMember.htm", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        // The toast shows the throwable's text joined directly with the response
                        // body.
                        makeToast(error + content);
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        Log.i(tagName, "返回结果：" + content);
                        QuerymemberRes resp = JSONObject.parseObject(content,
                                QuerymemberRes.class);
                        // A result of "1" displays the balance in yuan; any other result shows the
                        // server's errorMsg as a toast.
                        if (resp.getResult().equals("1")) {// 判断返回包的结果
                            balance_result.setText("  您的账户余额还剩：¥ "
                                    + resp.getBalance() + "元 ");// 设置余额结果
                        } else {
                            makeToast(resp.getErrorMsg());// 错误
                        }
                    }
                });
    }
}
