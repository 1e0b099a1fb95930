/*
 * Every payment channel meets this contract: start a payment, judge an activity result, report a
 * prior purchase and whether the channel is usable.
 */
package com.evlerio.weepay.pay;

import android.content.Intent;

import com.evlerio.weepay.HandlerResultCallBack;

import java.util.HashMap;

public interface PayMethod {
	
	void pay(HashMap<String, Object> params, HandlerResultCallBack handler);
	
	boolean isTransactionSuccess(int requestCode, int resultCode, Intent data);
	
	boolean hasAlreadyPaid();
	
	boolean isEnabled();

}
