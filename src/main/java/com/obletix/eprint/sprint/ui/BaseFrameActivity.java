/*
 * Base activity that, in onCreate, opens the "User_preservation" preferences, measures the default
 * display and stores its size in DataComponent, registers itself with the application object and
 * installs the crash handler. LogPrintF filters Android logging by the static threshold
 * mLogLevelF, and each lifecycle callback logs through it. The finishing flag is false from
 * onResume until onPause sets it true. The frame, environment and printer hooks return fixed
 * values here (false, true, null or 0). getWindowHeight reads back the size stored in
 * DataComponent, so setWindowSize must have run first, as onCreate does.
 */
package com.obletix.eprint.sprint.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obletix.eprint.EprintAppliction;

import java.util.ArrayList;

import org.kymjs.kjframe.KJFrameActivity;
import org.kymjs.kjframe.utils.CrashHandler;

/**
 * fragment的基类
 */
public class BaseFrameActivity extends KJFrameActivity {

    //============================================== Debug. ===============================================//
    public String TAG = "BaseFragment";

    //===== LOG. =====//
    static public int mLogLevelF = 3;

    /**
     * Each method forwards to android.util.Log only when mLogLevelF is at or below that level's
     * priority, and returns 0 otherwise; with mLogLevelF at 3 (DEBUG), verbose messages (2) are
     * dropped while debug and higher are logged.
     */
    static public class LogPrintF {
        /**
         * LOG : verbose.
         */
        static public int v(String tag, String msg) {
            if (mLogLevelF <= android.util.Log.VERBOSE) return android.util.Log.v(tag, msg);
            return 0;
        }

        /**
         * LOG : debug.
         */
        static public int d(String tag, String msg) {
            if (mLogLevelF <= android.util.Log.DEBUG) return android.util.Log.d(tag, msg);
            return 0;
        }

        /**
         * LOG : info.
         */
        static public int i(String tag, String msg) {
            if (mLogLevelF <= android.util.Log.INFO) return android.util.Log.i(tag, msg);
            return 0;
        }

        /**
         * LOG : warnning.
         */
        static public int w(String tag, String msg) {
            if (mLogLevelF <= android.util.Log.WARN) return android.util.Log.w(tag, msg);
            return 0;
        }

        /**
         * LOG : error.
         */
        static public int e(String tag, String msg) {
            if (mLogLevelF <= android.util.Log.ERROR) return android.util.Log.e(tag, msg);
            return 0;
        }
    }

    //===== internal state. =====//
    protected boolean finishing = false;

    //===== objects. =====//
    protected ImageView mImage = null;


    //============================================= Life cycle. ===============================================//

    protected Activity context;
    protected SharedPreferences preferences;
    protected SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("User_preservation", MODE_PRIVATE);
        context = this;
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point windowSize = new Point();
        // Display.getSize() is only available from API 13 on
        if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            windowSize.x = disp.getWidth();
            windowSize.y = disp.getHeight();
        } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            disp.getSize(windowSize);
        }

        // The Point is kept by reference in static state shared by every activity, so the most
        // recently created activity sets the size that getWindowHeight reads.
        DataComponent.setWindowSize(windowSize);

        EprintAppliction.getApp().addActivity(this);

        CrashHandler.create(this);

        LogPrintF.d(TAG, "onCreate called.");

    }

    @Override
    public void onStart() {
        super.onStart();

        LogPrintF.d(TAG, "onStart called.");
    }

    @Override
    public void onResume() {
        // finishing starts false and is true only between onPause and the next onResume.
        finishing = false;
        super.onResume();

        LogPrintF.d(TAG, "onResume called.");
    }

    @Override
    public void onPause() {
        finishing = true;
        super.onPause();

        LogPrintF.d(TAG, "onPause called.");
    }

    @Override
    public void onStop() {
        super.onStop();

        LogPrintF.d(TAG, "onStop called.");
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        LogPrintF.d(TAG, "onDestroy called.");
    }

    //============================================== Frame. ===============================================//
    protected boolean transitionToNext(Class<? extends BaseFrameActivity> nextFragmentClass, Bundle args) {
        boolean result = false;
        isFinishing();
        return result;
    }

    protected boolean transitionToBack(Bundle args) {
        boolean result = false;
        isFinishing();
        return result;
    }

    protected boolean frontTransToNext(Class<? extends BaseFrameActivity> nextFragmentClass, Bundle args) {
        boolean result = false;
        isFinishing();
        return result;
    }

    protected boolean frontTransToBack(Bundle args) {
        boolean result = false;
        isFinishing();
        return result;
    }

    /**
     * Always false in this class.
     */
    protected boolean clearFrontFragment() {

        return false;
    }

    //============================================== External environment. ===============================================//
    protected void setFirstBooted() {

    }

    /**
     * Always true here; setFirstBooted has an empty body, so calling it does not change this
     * result.
     */
    protected boolean isFirstBooted() {
        return true;
    }

    /**
     * Reports success without keeping ssidJson, so getSavedSsidB still returns null afterwards.
     */
    protected boolean saveSsidB(String ssidJson) {

        return true;
    }

    protected ArrayList<String> getSavedSsidB() {

        return null;
    }

    ;

    public void setCurrentSsidB(String ssid) {

    }

    /**
     * Returns null even after setCurrentSsidB, because that setter keeps nothing.
     */
    public String getCurrentSsidB() {
        return null;
    }

    /**
     * registerNetStateReceiver, setFinishFlag and callFinish have empty bodies here, so calling
     * them has no effect unless a subclass overrides them.
     */
    protected void registerNetStateReceiver() {

    }

    protected void setFinishFlag(boolean ret) {

    }

    ;

    protected void callFinish() {

    }


    //============================================== Printer. ===============================================//
    protected void addPrinterName(String name, String ip, int type) {

    }

    //================================================== Get/Set. ================================================//
    protected String getStrPrinterName() {
        // The printer getters return null or 0 in this class, so callers of getStrPrinterName,
        // getStrArrayPrinters and getStrPrinterState must handle null.
        return null;
    }

    protected String[] getStrArrayPrinters() {
        return null;
    }

    protected String getStrPrinterState() {
        return null;
    }

    protected int getResIdPrintState() {

        return 0;
    }

    protected int getResIdConnectionState() {

        return 0;
    }

    /**
     * If no size has been stored yet, getWindowSize returns null and reading y throws
     * NullPointerException.
     */
    public int getWindowHeight() {
        Point windowSize = DataComponent.getWindowSize();
        return windowSize.y;
    }

    /**
     * Returns the shared scale, which stays 1 until DataComponent.setFontScale is called.
     */
    public float getFontScale() {
        return DataComponent.getFontScale();
    }

    /**
     * Empty here, so this class sets no content view of its own.
     */
    @Override
    public void setRootView() {

    }

}
