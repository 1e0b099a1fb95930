/*
 * Turns machine outcomes into login results. On success, the key and secret go into an OK result
 * as "token_key" and "token_secret"; on failure, a bare ERROR result is sent. Both go to
 * DeviceUserMethod.onLoginFinished, which passes the result to each waiting callback on the
 * calling thread.
 */
package com.evlerio.weepay.user;

import com.google.gson.JsonObject;
import com.evlerio.weepay.Result;

final class TokenCallback implements OAuthMachine.Callback{

    final DeviceUserMethod method;

    TokenCallback(DeviceUserMethod method){
        this.method = method;
    }

    @Override
    public final void onSuccess(String tokenKey , String tokenSecret) {
        //---------------目前简单处理成直接返回token-----------------
        JsonObject object = new JsonObject();
        object.addProperty("token_key" , tokenKey);
        object.addProperty("token_secret" , tokenSecret);

        Result result = new Result(Result.Status.OK , object);
        method.onLoginFinished(result);
    }

    @Override
    public final void onError() {
        Result result = new Result(Result.Status.ERROR);
        method.onLoginFinished(result);
    }
}
