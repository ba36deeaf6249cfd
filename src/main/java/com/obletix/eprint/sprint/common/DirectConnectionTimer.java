/*
 * Runs a one-second java.util.Timer task that acts only while WifiNetwork reports connection mode
 * 2. In that mode it counts elapsed seconds toward a timeout read from SettingData and calls the
 * registered callback once when the timeout is reached. Every 30 ticks it sends an NPA
 * connection-timeout command to the printer if setEventFlag was called since the last send.
 * Counters and flags are static, so every instance and the inner task share them, and they survive
 * clear(). Constructing an instance starts the timer, and timer_reset is applied by the task on
 * its next tick rather than at once.
 */
package com.obletix.eprint.sprint.common;

import com.obletix.eprint.sprint.network.NpaCommand;
import com.obletix.eprint.sprint.network.NpaSendCommand;
import com.obletix.eprint.sprint.network.WifiNetwork;

import java.util.Timer;
import java.util.TimerTask;

public class DirectConnectionTimer{
    static DirectConnectionTimer instance = null;

    Timer timer;
    ConnectionTimer connectionTimer;
    SettingData	settingData = null;

    static final long TIMER_SEND_COUNT = 30;   // 30secにNPA要求コマンドを送信する
    /**
     * Timeout in seconds, overwritten from settings; 0 disables the timeout check entirely.
     */
    static long TIMER_OVER_COUNT = 300;         // 300秒（５分）経過するとタイムアウト

    /**
     * Seconds counted so far; it stops growing one past TIMER_OVER_COUNT, for example at 301 when
     * the limit is 300.
     */
    static long timerCount = 0;
    static boolean reset_flag = false;     // Timer制御[False:無効 True:Reset要求]
    static boolean timer_over = false;     // タイムアウト状態[False:未経過 True:経過]
    static boolean timer_enable = false;     // Timer制御[False:動作停止 True:動作中]

    static boolean event_flag = false;     // 動作フラグ [False:未実行 True:動作中]
    static long sendCount = 0;

    public callback  callbacks = null;

    public interface callback {
        void onDirectOverTime();
    };

    public static DirectConnectionTimer getInstance() {
        if (instance == null) {
            instance = new DirectConnectionTimer();
        }

        return instance;
    }

    public DirectConnectionTimer() {
        LogPrintF.d("DirectTimer","Start");
        default_settings();
    }

    public void clear() {
        stopTimer();
        instance = null;
    }

    public void setCallback(callback callback) {
        callbacks = callback;
    }

    // 基本設定(初期)
    private void default_settings(){
        settingData = SettingData.getInstance();
        // A setting below 0 or above 3600 is replaced by 300 and written back, so a stored 5000
        // becomes 300.
        TIMER_OVER_COUNT = settingData.getSettingInt(SettingData.KEY_TIMEOUT_TIME);
        if((TIMER_OVER_COUNT < 0) || (TIMER_OVER_COUNT > 3600)){		//3600 [sec] = 60[min]
            settingData.setSettingInt(SettingData.KEY_TIMEOUT_TIME, 300);
            TIMER_OVER_COUNT = 300;
        }

        reset_flag = false;
        timer_over      = false;
        timerCount      = 0;
        sendCount       = 0;
        event_flag      = false;
        startTimer();
    }

    // Timerカウントを設定
    public void setTimerCount(int timerCount){
        LogPrintF.d("DirectTimer","Timeout Settings : " + timerCount);
        // The raw value is saved before clamping and then overwritten with 300 if out of range;
        // the reset makes counting restart from zero on the next tick.
        settingData.setSettingInt(SettingData.KEY_TIMEOUT_TIME, timerCount);
        TIMER_OVER_COUNT = timerCount;
        if((TIMER_OVER_COUNT < 0) || (TIMER_OVER_COUNT > 3600)){		//3600 [sec] = 60[min]
            settingData.setSettingInt(SettingData.KEY_TIMEOUT_TIME, 300);
            TIMER_OVER_COUNT = 300;
        }
        timer_reset();
    }

    // 経過時間の再設定
    public static void timer_reset(){
        // Only sets a flag; on its next tick the task zeroes the counters, clears timer_over and
        // drops any pending send request.
        reset_flag = true;
    }

    // タイムアウトチェック
    public boolean check_timer(){
        return timer_over;
    }


    // フラグが設定されていたら、NPAコマンドを送信する
    public void setEventFlag(){
        // The command is not sent here but at the next 30-tick send window, up to 30 seconds
        // later, and only while in mode 2.
        event_flag = true;
    }


    // Start
    public void startTimer() {
        if (!timer_enable) {
            LogPrintF.d("DirectTimer", "Start Timer");
            timer = new Timer();
            connectionTimer = new ConnectionTimer();

            // A new Timer is built on each start because a cancelled Timer cannot be scheduled
            // again; the first run is after 1 s, then every 1 s.
            timer.schedule(connectionTimer, (long)1000, (long)1000);        // 実行 < 1000m Sec
            timer_enable = true;

        }
    }

    // Stop
    public void stopTimer() {
        // Marks the task cancelled before cancelling the Timer; clearing timer_enable lets
        // startTimer create a fresh one.
        connectionTimer.setCancel();
        timer.cancel();
        timer_enable = false;
    }

    /**
     * Runs on the Timer's background thread, so the callback and the NPA send also run there.
     */
    public class  ConnectionTimer extends TimerTask {
        Boolean stopFlag = false;

        @Override
        public void run() {
            //スレッドを実行

            WifiNetwork wifiNet = WifiNetwork.getInstance();
            if(wifiNet != null) {
                // Wi-Fi Direct接続時のみ動作
                if(wifiNet.checkConnectionMode() != 2) {
                    return;
                }
                if(!stopFlag) {
                    if((TIMER_OVER_COUNT != 0) && (timerCount <= TIMER_OVER_COUNT)){
                        timerCount ++;
                    }

                    if(sendCount <= TIMER_SEND_COUNT) {
                        sendCount++;
                    }

                    // Applied after the increments, so the tick that consumes a reset ends with
                    // every counter at zero.
                    if(reset_flag){
                        timerCount      = 0;
                        reset_flag      = false;
                        timer_over      = false;
                        sendCount       = 0;
                        event_flag      = false;
                    }

                    if(!stopFlag) {
                        // timer_over makes the callback fire once per timeout: with a 300-second
                        // limit it fires on tick 300 and not again until a reset.
                        if ((TIMER_OVER_COUNT != 0) && (timerCount >= TIMER_OVER_COUNT) && !timer_over) {
                            timer_over = true;
                            if (callbacks != null) {
                                callbacks.onDirectOverTime();
                            }
                        }

                        // 送信間隔ごとに、要求フラグがあればNPAコマンドを送信する
                        if (!stopFlag && (sendCount >= TIMER_SEND_COUNT)) {
                            if (event_flag) {
                                LogPrintF.d("DirectTimer", "Timeout Reset to Send");
                                NpaCommand npaCmd = NpaCommand.getInstance();
                                npaCmd.sendNpaCommand(NpaSendCommand.SENDTYPE_CONNECTIONTIMEOUT, wifiNet.getPrinterIP());
                                event_flag = false;
                            }
                            sendCount = 0;
                        }
                    }
                }
            }
        }
        public void setCancel() {
            stopFlag = true;
        }
    }
}
