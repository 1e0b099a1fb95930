/*
 * Receives the outcome of the SDK exit dialog for EgamePayMethod.showExit: confirming the exit
 * reports OK and cancelling reports CANCEL to the optional handler.
 */
package com.evlerio.weepay.pay;

import android.app.Activity;

import cn.egame.terminal.paysdk.EgameExitListener;

import com.evlerio.weepay.HandlerResultCallBack;
import com.evlerio.weepay.Result;

final class ExitListener implements EgameExitListener {

	final EgamePayMethod method;
	final Activity activity;
	final HandlerResultCallBack handler;
	
	ExitListener(EgamePayMethod method, Activity activity, HandlerResultCallBack handler) {
		this.method = method;
		this.activity = activity;
		this.handler = handler;
	}
	
	@Override
	public final void exit() {
		// Shows more games before reporting OK; viewMoreGames acts only in carrier builds, the
		// only case that creates this listener.
		method.viewMoreGames(activity);
		
		if (handler != null) {
			Result result = new Result(Result.Status.OK);
			handler.onResultEvent(result);
		}
	}

	@Override
	public final void cancel() {
		if (handler != null) {
			Result result = new Result(Result.Status.CANCEL);
			handler.onResultEvent(result);
		}
	}

}
