/*
 * Holds one static login listener: setmLoginClick replaces it and onLogin forwards the result code
 * to it, doing nothing while none is set.
 */
package com.obletix.eprint.Inataface;

public class EprintInataface {
    /**
     * 登陆监听接口
     */
    public interface onLoginClick{
        public void onLogin(int result);
    }
    public static onLoginClick mLoginClick;

    public static void setmLoginClick(onLoginClick mLoginClick) {
        EprintInataface.mLoginClick = mLoginClick;
    }
    public static void onLogin(int type){
        if(mLoginClick!=null){
            mLoginClick.onLogin(type);
        }
    }
}
