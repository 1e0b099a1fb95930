/*
 * Product details parsed from JSON; identifier is the key that purchases and the item index use.
 */
package com.evlerio.weepay.bean;

import com.evlerio.util.BaseBean;

public class Product extends BaseBean {
	
	public static final int TYPE_ACTIVATION = 0;
	public static final int TYPE_CONSUMABLE = 1;

	public int duration;
	public String description;
	public String icon;
	public int type;
	public float price;
	public String identifier;
	public String name;
	public String id;

}
