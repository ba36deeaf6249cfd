/*
 * Shows the details and page and income statistics of a printer, looked up by a device serial
 * number passed in the extra printerDevSn. initview reads the serial, sets the title and buttons,
 * then starts one asynchronous request. The reply fills the views from the first printer in the
 * returned list and stores its printerCode. The order-query button forwards that stored
 * printerCode to PrinterOrderActivity under the printerDevSn key. When the lookup yields nothing,
 * only the message view logod_text is filled.
 */
package com.obletix.eprint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.entity.PrinterInfoExt;
import com.obletix.eprint.entity.QueryprinterinfobyprintdevsnRes;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.util.StringUtil;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.text.SimpleDateFormat;

import org.kymjs.kjframe.ui.BindView;

public class PrinterInfoActivity extends BaseActivity {

    @BindView(id = R.id.price)
    TextView price;
    @BindView(id = R.id.printer_name)
    TextView printer_name;
    @BindView(id = R.id.printer_code)
    TextView printer_code;
    @BindView(id = R.id.printer_create_date)
    TextView printer_create_date;
    @BindView(id = R.id.printer_address)
    TextView printer_address;
    @BindView(id = R.id.logod_text)
    TextView logod_text;
    @BindView(id = R.id.todayCount)
    TextView todayCount;
    @BindView(id = R.id.monthCount)
    TextView monthCount;
    @BindView(id = R.id.mouthAmount)
    TextView mouthAmount;
    @BindView(id = R.id.totalAmount)
    TextView totalAmount;
    @BindView(id = R.id.totalCount)
    TextView totalCount;
    @BindView(id = R.id.printer_info)
    ScrollView printer_info;
    @BindView(id = R.id.title)
    TextView title;
    @BindView(id = R.id.back)
    ImageView back;
    @BindView(id = R.id.printer_dev_sn)
    TextView printer_dev_sn;
    @BindView(id = R.id.query_order)
    Button query_order;
    /**
     * Filled from the first printer of a successful reply and null until then; it is the value
     * handed to PrinterOrderActivity.
     */
    String printerCode;
    QueryprinterinfobyprintdevsnRes queryprinterinfobyprintdevsnRes;// 根据设备号查询打印机信息返回值
    /**
     * Serial read from the launching Intent. It is sent as the printerDevSn request parameter and
     * shown in printer_dev_sn.
     */
    String printerDevSn;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_printerinfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initview();
    }

    private void initview() {
        Intent intent = getIntent();
        // Read with getSerializable and cast to String, so the sender must put a String under
        // printerDevSn.
        printerDevSn = (String) intent.getExtras()
                .getSerializable("printerDevSn");
        title.setText("打印机详情");
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        query_order.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Sends printerCode, not printerDevSn, under the printerDevSn key. This button is
                // made visible only in the success branch, where printerCode has just been set.
                intent.putExtra("printerDevSn", printerCode);
                intent.setClass(context, PrinterOrderActivity.class);
                context.startActivity(intent);
            }
        });
        // The serial is shown at once, before the network reply, so it appears even if the lookup
        // fails.
        printer_dev_sn.setText("打印机设备号：" + printerDevSn);

        queryPrinterInfoByPrintDevSn();// 查询打印机信息服务
    }

    private void queryPrinterInfoByPrintDevSn() {
        RequestParams params = new RequestParams();// 创建网络请求参数
        // Splits the string from Other.Get_the_system on "|": field 0 becomes terminalCode and
        // field 2 becomes terminalVersion, so the string needs at least three fields.
        String[] terminalInfos = Other.Get_the_system(
                getApplicationContext().getApplicationContext(), 2).split("\\|");
        String deviceToken = terminalInfos[0];// 获取系统信息参数
        String deviceVersion = terminalInfos[2];// 获取系统信息参数
        params.put("terminalCode", deviceToken);
        params.put("terminalVersion", deviceVersion);
        // terminalType is the fixed value "Android" for every request.
        params.put("terminalType", "Android");
        params.put("printerDevSn", printerDevSn);
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();// 创建网络请求对象

        Log.i(tagName, "https://api.print.example/api/queryPrinterInfoByPrintDevSn" + ",参数："
                + params);// 打印参数
        asyncHttpClient.post("https://api.print.example/atm-openapi/printer/querysByPrinterDevSn", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // The loading dialog opened here is hidden in both onFailure and
                        // onSuccess, so either outcome closes it.
                        showLoadingDialog();// 显示对话框
                    }

                    // 请求失败
                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                        hideLoadingDialog();
                        // Every transport failure shows the same short "service busy" toast; the
                        // error and content are not displayed.
                        Toast.makeText(
                                getApplicationContext(),
                                "服务忙",
                                Toast.LENGTH_SHORT).show();
                    }

                    // 请求成功
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        hideLoadingDialog();
                        Log.i("eprint", "返回结果：" + content);
                        queryprinterinfobyprintdevsnRes = JSONObject.parseObject(
                                content,
                                QueryprinterinfobyprintdevsnRes.class);
                        // Success needs both the string "true" in success and a non-empty
                        // printerList. Only the first printer is used, even when several match.
                        if ("true".equals(queryprinterinfobyprintdevsnRes
                                .getSuccess())
                                && queryprinterinfobyprintdevsnRes
                                        .getPrinterList().size() > 0) {
                            PrinterInfoExt printerInfo = queryprinterinfobyprintdevsnRes
                                    .getPrinterList().get(0);// 得到打印机对象
                            printer_name.setText("打印机名称："
                                    + printerInfo.getPrinterName());
                            printerCode = printerInfo.getPrinterCode();// 得到打印机编码
                            // Formats createTime with a 24-hour clock (HH) and second precision.
                            SimpleDateFormat format = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            printer_create_date.setText("入网时间："
                                    + format.format(printerInfo.getCreateTime()));// 入网时间
                            printer_address.setText("地址："
                                    + printerInfo.getAddress());// 打印机地址
                            // Only the first entry of priceList is shown. With an empty list, the
                            // price view keeps its layout text.
                            if (printerInfo.getPriceList().size() > 0) {
                                price.setText("单价：¥"
                                        + printerInfo.getPriceList().get(0)
                                                .getPrice() + " 元");
                            }
                            todayCount.setText("本日："
                                    + printerInfo.getDayPageCount() + " 张");
                            monthCount.setText("本月："
                                    + printerInfo.getMonthPageCount() + " 张");
                            mouthAmount.setText("月收入：¥ "
                                    + printerInfo.getMonthAmount() + "  元");
                            totalAmount.setText("总记：¥"
                                    + printerInfo.getTotalAmount() + "  元");
                            totalCount.setText("累计："
                                    + printerInfo.getTotalPageCount() + " 张");
                            // Only this branch changes the visibility of the details panel, the
                            // order button and the message view. A failed lookup leaves the first
                            // two as the layout set them.
                            printer_info.setVisibility(View.VISIBLE);
                            query_order.setVisibility(View.VISIBLE);
                            logod_text.setVisibility(View.GONE);
                        } else {
                            // 判断没有的信息
                            if (!StringUtil
                                    .isEmpy(queryprinterinfobyprintdevsnRes
                                            .getErrorMsg())) {
                                logod_text.setText(queryprinterinfobyprintdevsnRes
                                        .getErrorMsg());
                            } else {
                                logod_text.setText("未找到此打印机信息！");
                            }
                        }
                    }
                });
    }
}
