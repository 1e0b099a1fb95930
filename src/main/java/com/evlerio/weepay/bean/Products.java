/*
 * Top-level object Gson builds from the products asset.
 */
package com.evlerio.weepay.bean;

import com.evlerio.util.BaseBean;

import java.util.ArrayList;

public class Products extends BaseBean {

	public ArrayList<Item> result;
	
}
