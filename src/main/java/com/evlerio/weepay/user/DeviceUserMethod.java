package com.evlerio.weepay.user;

import android.app.Activity;

import com.evlerio.util.Log2;
import com.evlerio.util.WeePaySession;
import com.evlerio.weepay.HandlerResultCallBack;
import com.evlerio.weepay.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * 现在只是拿到手机的token直接返回通知监听者
 * SDK自主游戏登录实现
 */
public class DeviceUserMethod implements LoginView {

    /**
     * Tag used for log lines is the runtime class name, so a subclass logs under its own name.
     */
    private final String tag = getClass().getName();
    /**
     * Created lazily on the first non-null callback; set back to null when a result is handed out.
     */
    private List<HandlerResultCallBack> callbacks;


    @Override
    public synchronized void showLoginView(Activity act, String data, HandlerResultCallBack callback) {
        // A null callback is not stored, but the token fetch below still runs.
        if (callback != null) {
            if (callbacks == null) {
                callbacks = new ArrayList<HandlerResultCallBack>();
            }
            callbacks.add(callback);
        }
        // Each call starts a new machine and shuts down the one before, so every waiting callback
        // hears the next result once.
        backgroundGetToken();
    }

    @Override
    public void switchAccountView(Activity act, String data, HandlerResultCallBack callback) {
    }

    @Override
    public boolean isDeviceLogin() {
        return true;
    }

    private void backgroundGetToken(){
        Log2.info(tag, "begins to get token...");
        OAuthMachine machine = UserAuthFactory.createProvider(WeePaySession.getInstance().getContext(), UserAuthFactory.LOGIN_TYPE_DEVICE);
        //回调方法
        machine.setCallback(new TokenCallback(this));
        //开始工作
        machine.start();
    }

    /**
     * Runs on the machine's worker thread, not the caller's thread.
     */
    final void onLoginFinished(Result result){
        List<HandlerResultCallBack> callbacks;
        synchronized (this) {
            callbacks = this.callbacks;
            this.callbacks = null;
        }
        if(callbacks != null){
            for(int i = 0 ; i < callbacks.size() ;i++){
                HandlerResultCallBack callback = callbacks.get(i);
                if (callbacks != null){
                    callback.onResultEvent(result);
                }      
            }
        }
    }
}
