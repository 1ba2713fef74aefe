/*
 * Holds at most one subscriber of each of three callback kinds and forwards events to them. Each
 * register call replaces the earlier subscriber of that kind.
 */
package com.rentavan.meishikuaidian.inter;

import android.widget.TextView;

public class ListSubject {

	private PriceSubscribe priceSubscribe;
	private ListUpdateSubscribe listUpdateSubscribe;
	private FoodPriceSubscribe foodPriceSubscribe;
	
	
	
	/**
	 * 注册价格订阅者
	 * 
	 * @param priceSubscribe
	 */
	public void register(PriceSubscribe priceSubscribe) {
		this.priceSubscribe = priceSubscribe;
	}

	public void register(ListUpdateSubscribe listUpdateSubscribe) {
		this.listUpdateSubscribe = listUpdateSubscribe;
	}
	
	public void register(FoodPriceSubscribe foodPriceSubscribe){
		this.foodPriceSubscribe = foodPriceSubscribe;
	}

	/**
	 * 事件发生,回调已注册的价格订阅者
	 */
	public void makeUpdating(Double totalPrice) {
		// Throws NullPointerException if no price subscriber was registered before this call.
		priceSubscribe.updatePrice(totalPrice);
	}
	
	/**
	 * Forwards to the food price subscriber, which must be registered first or this throws.
	 */
	public void makeFoodUpdating(Double totalPrice){
		foodPriceSubscribe.updatePrice(totalPrice);
	}

	/**
	 * Passes the view and list position unchanged to the list update subscriber.
	 */
	public void makeUpdating(TextView tv, int listPosition) {

		listUpdateSubscribe.updateList(tv, listPosition);
	}

}
