/*
 * Turns Egame SDK payment callbacks into Result events for EgamePayMethod.pay. Each callback
 * records the status, notifies the handler if there is one, and then shows a toast whose text
 * comes from the method's string resources, so the toast appears even without a handler.
 */
package com.evlerio.weepay.pay;

import cn.egame.terminal.paysdk.EgamePayListener;

import com.evlerio.util.Log2;
import com.evlerio.util.ToastUtil;
import com.evlerio.weepay.HandlerResultCallBack;
import com.evlerio.weepay.Result;

import java.util.Map;

final class PayResultListener implements EgamePayListener {
	Result.Status status;
	final HandlerResultCallBack handler;
	final EgamePayMethod method;
	
	PayResultListener(EgamePayMethod method, HandlerResultCallBack handler) {
		this.method = method;
		this.handler = handler;
		status = null;
	}
	
	@Override
	public final void paySuccess(Map<String, String> params) {
		status = Result.Status.OK;
		if (handler != null) {
			Result result = new Result(status);
			handler.onResultEvent(result);
		}

		// 支付成功后的界面提示
		ToastUtil.show(method.getString("tips_purchase_ok"));
	}

	@Override
	public final void payFailed(Map<String, String> params, int errorCode) {
		status = Result.Status.ERROR;
		Log2.error("EgamePayMethod", "payFailed errorCode:" + errorCode);
		if (handler != null) {
			// The SDK code goes into the message, e.g. code 3 gives "errorCode:3".
			Result result = new Result(status, "errorCode:" + errorCode);
			handler.onResultEvent(result);
		}
		// 支付失败后的界面提示
		ToastUtil.show(method.getString("tips_purchase_failed"));
	}

	@Override
	public final void payCancel(Map<String, String> params) {
		status = Result.Status.CANCEL;
		if (handler != null) {
			Result result = new Result(status);
			handler.onResultEvent(result);
		}
		// 取消支付后的界面提示
		ToastUtil.show(method.getString("tips_purchase_canceled"));
	}
}
