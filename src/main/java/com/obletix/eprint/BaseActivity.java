/*
 * Base activity for the app's screens. onCreate opens the "User_preservation" preferences, creates
 * the query helper and the shared image loader, registers the activity with the application and
 * installs a crash handler. Subclasses supply their layout through getLayoutResId, which
 * setRootView applies. Helpers that read preferences build the common request parameters, check
 * login by a non-empty token and clear the login keys on logout. Static fields hold printer,
 * location and payment state for all activities. It also keeps a loading dialog that closes only
 * when a progress counter reaches 100, and provides toasts shown only while resumed, popups, a
 * scroll listener and a cached image download.
 */
package com.obletix.eprint;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.obletix.eprint.entity.PointList;
import com.obletix.eprint.entity.PrinterListOld;
import com.obletix.eprint.sprint.utils.SprintUtil;
import com.obletix.eprint.util.ActivityUtilByYB;
import com.obletix.eprint.util.AppUtil;
import com.obletix.eprint.util.MyQuery;
import com.obletix.eprint.view.LoadingDialog;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

import org.kymjs.kjframe.KJFrameActivity;
import org.kymjs.kjframe.utils.CrashHandler;
import org.kymjs.kjframe.utils.KJLoger;

public abstract class BaseActivity extends KJFrameActivity {

    /**
     * 下载地址
     */
    public final static String default_download_url = "http://www.pgyer.com/APP_ID";

    /**
     * token
     */
    public static final String PRE_KEY_TOKEN = "token";
    /**
     * version 版本号
     */
    public static final String PRE_KEY_VERSION = "version";
    /**
     * terminal 终端编号
     */
    public static final String PRE_KEY_TERMINAL_CODE = "terminalCode";
    /**
     * userCode
     */
    public static final String PRE_KEY_USER_CODE = "userCode";
    /**
     * userName 用户昵称
     */
    public static final String PRE_KEY_USER_NAME = "userName";
    /**
     * merchantId 商家id
     */
    public static final String PRE_KEY_MERCHANT_ID = "merchantId";
    /**
     * loginMobile 用户登陆手机号
     */
    public static final String PRE_KEY_LOGIN_MOBILE = "loginMobile";

    /**
     * url 接口路径
     */
    public static final String urlString = "https://api.printservice.example/api/";
    public static final String atmUrlString = "https://api.printservice.example/atm-openapi/";
    public static final String bugUrlString = "https://bc.printservice.example/bc-openapi/";

    protected String tagName;
    protected Activity context;
    /**
     * Opened in onCreate on the private "User_preservation" file, which is not the default
     * preferences file that getSharedPreference returns.
     */
    protected SharedPreferences preferences;
    protected SharedPreferences.Editor editor;
    MyQuery aq;

    protected String urlStr;
    /**
     * 字符串参数
     */
    protected void updateUrl(String url) {
        // Appends the relative path to the api base, which already ends in a slash, so a path such
        // as "login" is passed without a leading slash.
        urlStr = urlString + url;
    }

    protected void makeToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_LONG).show();
    }

    /**
     * True only between onResume and onPause; showToast checks it so nothing is shown while the
     * activity is in the background.
     */
    protected boolean isCurrentActivity;// 当前activity是否在栈顶

    public static SprintUtil mSprintUtil = null;

    @Override
    protected void onResume() {
        super.onResume();
        isCurrentActivity = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isCurrentActivity = false;
    }

    protected SharedPreferences getSharedPreference(Context context) {
        SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preference;
    }

    /**
     * Parses the JSON string stored under typeKey into clazz. A missing key or a parse failure
     * returns an empty HashMap rather than null, whatever clazz was.
     */
    public static Object getParams(Context context , Class<?> clazz ,String typeKey){
        SharedPreferences preferences = context.getSharedPreferences("User_preservation",Context.MODE_PRIVATE);
        String jsonStr = preferences.getString(typeKey,null);
        if(jsonStr!=null){
            try {
                return JSONObject.parseObject(jsonStr, clazz);
            }catch(Exception ex){
                Log.e("base", "SharedPreferences参数转换错误", ex);
            }
        }
        return new HashMap<String, String>();
    }

    /**
     * Created lazily once and kept in a static field, so the first activity passed in stays bound
     * to it; the handler does not act on any message.
     */
    public static SprintUtil getSprintUtil(Activity activity){
        if(mSprintUtil==null) {
            mSprintUtil = new SprintUtil(activity, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    int what = msg.what;
                }
            }, false);
        }
        return mSprintUtil;
    }
    public static Map<String, PrinterListOld> mPrinterMap = new HashMap<String, PrinterListOld>();
    public static List<PrinterListOld> mPrinterList;

    /**
     * Unlike getParams, returns null when the key is missing or the JSON cannot be parsed, so
     * callers must check for null.
     */
    public static Map<String,String> getMapParams(Context context,String typeKey){
        SharedPreferences preferences = context.getSharedPreferences("User_preservation",Context.MODE_PRIVATE);
        String jsonStr = preferences.getString(typeKey,null);
        if(jsonStr!=null){
            try {
                return JSONObject.parseObject(jsonStr, Map.class);
            }catch(Exception ex){
                Log.e("base", "SharedPreferences参数转换错误", ex);
            }
        }
        return null;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate because a window feature must be requested before any
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        preferences = context.getSharedPreferences("User_preservation",
                Context.MODE_PRIVATE);
        aq = new MyQuery(this);
        // fb is static, so each new activity replaces the shared loader with one created for
        // itself.
        fb = FinalBitmap.create(this);
        EprintAppliction.getApp().addActivity(this);
        tagName = BaseActivity.this.getClass().getName();

        CrashHandler.create(this);
    }

    protected LoadingDialog loadingDialog;
    protected LoadingDialog loadingDialogLoading;
    /**
     * Starts at 100, so plain hideLoadingDialog closes at once. After showLoadingDialog(0),
     * hideLoadingDialog(50) raises it to 50 and the dialog stays; a second hideLoadingDialog(50)
     * brings it to 100 and dismisses.
     */
    private int loading_progress = 100;

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, R.style.loadDialog);
        }
        if (!loadingDialog.isShowing())
            loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loading_progress >= 100) {// 当前使用方式只有在进度达到条件时才关闭等待窗
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Resets the counter that later hideLoadingDialog(int) calls add to, then shows the single
     * reused dialog.
     */
    public void showLoadingDialog(int progress) {
        this.loading_progress = progress;
        showLoadingDialog();

    }

    /**
     * Adds progress to the counter instead of setting it; the dialog closes once the sum reaches
     * 100 or more.
     */
    public void hideLoadingDialog(int progress) {
        this.loading_progress = loading_progress + progress;
        hideLoadingDialog();
    }

    protected void showLoadingDialogLoading() {

    }

    protected void hideLoadingDialogLoading() {

    }

    protected boolean noNet() {
        return !AppUtil.checkNetWork(context);
    }

    /**
     * Same check as noNet, but also shows a short toast when there is no connection; it returns
     * true in that case.
     */
    protected boolean noNetTip() {
        boolean isNonet = !AppUtil.checkNetWork(context);
        if (isNonet) {
            showToast("网络未连接！");
        }
        return isNonet;
    }

    protected Toast toast;

    /**
     * Reuses one Toast, so quick messages in a row replace the text instead of queueing.
     */
    protected void showToast(String msg) {
        if (isCurrentActivity) {
            if (toast == null) {
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            } else {
                toast.setText(msg);
            }
            toast.show();
        }
    }

    public static PointList mPointList;

    /**
     * Always shows a long toast, even while paused, and also writes the message to the debug log.
     */
    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        KJLoger.debug(msg);
    }

    /**
     * activity 左上上开始返回
     */
    public void goBack() {
        ActivityUtilByYB.goBack(this);
    }

    public PopupWindow mPopupWindow;
    View popupView;

    /**
     * The context must be an Activity or the cast fails. Each call overwrites popupView and
     * mPopupWindow, so only the latest popup is tracked. The window is not focusable and is
     * dismissed by outside touches.
     */
    PopupWindow getPopView(Context context, int layoutId) {
        this.popupView = ((Activity) context).getLayoutInflater().inflate(
                layoutId, null);
        mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, false);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        return mPopupWindow;
    }

    PopupWindow getPopView(Context context, int layoutId, int with, int height) {
        this.popupView = ((Activity) context).getLayoutInflater().inflate(
                layoutId, null);
        mPopupWindow = new PopupWindow(popupView, with, height, false);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        return mPopupWindow;
    }

    /**
     * Returns the view from the last getPopView call, or null before any call.
     */
    View getPopLayoutView() {
        return popupView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Compares the whole softInputMode value, so it matches only when no adjust flags are set
        // along with the visible state; otherwise back finishes the activity. Every key returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            } else {
                this.finish();
            }
        }
        return false;
    }

    @Override
    public void setRootView() {
        setContentView(getLayoutResId());
    }

    public abstract int getLayoutResId();
    /**
     * Every key missing from preferences maps to "". The login mobile is stored but never added
     * here.
     */
    public Map<String,Object> baseParams(){
        Map<String,Object> params = new HashMap<>();
        params.put(PRE_KEY_VERSION, preferences.getString(PRE_KEY_VERSION,""));
        params.put(PRE_KEY_TERMINAL_CODE, preferences.getString(PRE_KEY_TERMINAL_CODE, ""));
        params.put(PRE_KEY_TOKEN, preferences.getString(PRE_KEY_TOKEN,""));
        params.put(PRE_KEY_USER_CODE, preferences.getString(PRE_KEY_USER_CODE,""));
        params.put(PRE_KEY_USER_NAME, preferences.getString(PRE_KEY_USER_NAME, ""));
        params.put(PRE_KEY_MERCHANT_ID, preferences.getString(PRE_KEY_MERCHANT_ID, ""));
        return params;
    }
    public boolean isLogin(){
           // A missing token comes back as "" from baseParams, so this is false after logout until
           // a new token is saved.
           return !"".equals(""+baseParams().get(PRE_KEY_TOKEN));
    }
    /**
     * Removes only the login keys; version, terminal code and merchant id stay. commit writes
     * synchronously.
     */
    public void logout(){
        editor = preferences.edit();
        editor.remove(PRE_KEY_TOKEN);
        editor.remove(PRE_KEY_USER_CODE);
        editor.remove(PRE_KEY_LOGIN_MOBILE);
        editor.remove(PRE_KEY_USER_NAME);
        editor.commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 首页下方布局
     */
    public LinearLayout homeView;
    /**
     * 下载app
     */
    public View downLayout;
    /**
     * 热门商品
     */
    public View hotIssueMarket;
    /**
     * 最热门商家
     */
    public View theBestStores;
    /**
     * 精品推荐
     */
    public View boutique;
    /**
     * 我和订单
     */
    public View orderlayout;
    /**
     * 电子名片
     */
    public View eCardLayout;
    public ScrollView scrollview;
    public Button upBtn;

    static FinalBitmap fb;
    /**
     * 支付编号
     */
    public static String paymentOrderNo;
    /**
     * 百度定位
     */
    public static BDLocation bdLocation;
    public static boolean resatrtLocation  = true;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * 滑动监听
     */
    View.OnTouchListener scrllViewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On each move, upBtn shows when the bottom edge is within 100 px of the content end.
            // For example, scrollY 900, height 800 and content 1750 give 1700 >= 1650, so it is
            // visible. v must be a ScrollView and upBtn must be set.
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    int scrollY = v.getScrollY();
                    int height = v.getHeight();
                    int scrollViewMeasuredHeight = ((ScrollView) v).getChildAt(
                            0).getMeasuredHeight();
                    // The next check overrides this when the content is short. For example,
                    // content 700 and view 800 give 0+800 >= 600, so the button shows even at the
                    // top.
                    if (scrollY == 0) {
                        upBtn.setVisibility(View.GONE);
                    }
                    if ((scrollY + height) >= (scrollViewMeasuredHeight - 100)) {

                        upBtn.setVisibility(View.VISIBLE);
                    } else {
                        upBtn.setVisibility(View.GONE);
                    }
                    break;
            }
            // Returning false leaves the touch for the ScrollView to scroll as usual.
            return false;
        }
    };
    /**
     * 加载网络图片
     */
    public Uri getImageURI(String url, File dir) {
        Uri u = null;
        // A null URL or one without a slash skips everything and returns null.
        if (url == null || url.indexOf("/") == -1) {
        } else {
            FileOutputStream fos = null;
            InputStream inputStream = null;
            HttpURLConnection conn = null;
            BufferedOutputStream bos = null;
            // The name keeps its leading slash, so ".../img/a.png" gives "/a.png" inside dir. The
            // cache is keyed only by this last segment, so different URLs with the same file name
            // share one file.
            String fileName = url.substring(url.lastIndexOf("/"));
            File f = new File(dir, fileName);
            // An existing file is returned without checking or downloading again.
            if (f.exists()) {
                u = Uri.fromFile(f);
            } else {
                URL picUrl = null;
                try {
                    picUrl = new URL(url);
                    conn = (HttpURLConnection) picUrl.openConnection();
                    conn.setConnectTimeout(60000);
                    conn.setReadTimeout(60000);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    int code = conn.getResponseCode();
                    // Any other status leaves u null, so the finally block deletes the file.
                    if (code == HttpURLConnection.HTTP_OK) {
                        inputStream = conn.getInputStream();
                        fos = new FileOutputStream(f);
                        byte[] b = new byte[1024];
                        int len = 0;
                        while ((len = inputStream.read(b)) != -1) {
                            fos.write(b, 0, len);
                        }
                        // Closed before decoding so the whole download is on disk; closeQuietly
                        // closes them again later.
                        inputStream.close();
                        fos.close();
                        // 压缩图片
                        Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath(), getBitmapOption(2));
                        if (bm == null) {
                            // Sends an undecodable download to the catch block, leaving u null.
                            throw new IOException("图片解码失败");
                        }
                        bos =new BufferedOutputStream(new FileOutputStream(f));
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                        bos.close();
                        u = Uri.fromFile(f);
                    }
                } catch (IOException e) {
                    Log.e("base", "图片加载失败", e);
                } finally {
                    closeQuietly(inputStream);
                    closeQuietly(fos);
                    closeQuietly(bos);
                    if (conn != null) {
                        conn.disconnect();
                    }
                    // Any failure leaves u null, so the partial or bad file is removed and the
                    // next call downloads again.
                    if (u == null) {
                        f.delete();
                    }
                }
            }
        }
        return u;
    }

    /**
     * 设置获取的图片的压缩比例
     */
    private BitmapFactory.Options getBitmapOption(int sampleSize) {
        // Asks for a garbage collection before decoding. inPurgeable requests reclaimable pixel
        // memory where the platform supports it.
        System.gc();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inSampleSize = sampleSize;
        return options;
    }

    /**
     * Swallows close errors so the finally block can still release the other resources and
     * disconnect.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

}
