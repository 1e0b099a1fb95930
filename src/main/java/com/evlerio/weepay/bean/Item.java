/*
 * One purchasable entry parsed from the products asset, with its channel-keyed payment settings.
 */
package com.evlerio.weepay.bean;

import com.evlerio.util.BaseBean;

import java.util.HashMap;

public class Item extends BaseBean {

	public long expiredate;
	public boolean isOwned;
	public int itemcount;
	public Product product;
	public HashMap<String, HashMap<String, Object>> payConfig;

}
