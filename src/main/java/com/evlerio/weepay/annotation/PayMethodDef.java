/*
 * Runtime-kept class annotation that PayManager reads to decide whether to load a payment channel.
 * carrierOnly and carrierCode filter channels by the device's SIM carrier, and in carrier builds
 * resourceMask is tested against the configured mask.
 */
package com.evlerio.weepay.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface PayMethodDef {

	int CARRIER_MOBILE = 1;
	int CARRIER_UNICOM = 2;
	int CARRIER_TELECOM = 3;

	int CARRIER_UNKNOWN = -1;

	String channelKey(); 
	
	String displayName();

	boolean carrierOnly() default false;
	
	boolean requiresActivity() default false;
	
	boolean requiresCarrier() default false;
	
	int priority() default 0;
	
	/** 支付类型参数定义*/
	int resourceMask();
	
	String resourcePath() default "";
	
	int carrierCode() default CARRIER_UNKNOWN;

	boolean needsRelatedApk() default false;

	String getRelatedApkPackage() default "";

	boolean needsPaidNotify() default false;
}
