/*
 * Serializable record of one restaurant: id, name, address, contact numbers, distance, rating,
 * type, hours, per-person price, favourite flag, image path, favourite time and table count. Two
 * int constants give the codes for the two search kinds. Apart from the name accessors, every
 * member just stores or returns its field.
 */
package com.rentavan.meishikuaidian.model;

import java.io.Serializable;

public class RestaurantInfoModel implements Serializable{

	public static final int SEARCH_RESERVE = 0;//预约单
	public static final int SEARCH_QUEUE = 1;//用餐单

	private String restaurantInfo_id;// restaurantInfo表唯一标识

	private String restaurantName;
	private String address;
	private String phone;
	private String tel;
	/**
	 * Distance and rate are primitives and default to 0.0 when never set.
	 */
	private double distance;
	private double rate;
	private String typeName;

	private String shopHours;
	/**
	 * Kept as a String, so any number formatting or parsing is left to the caller.
	 */
	private String personPrice;
	private String iscollect;// 是否收藏 1 ，0
	private String imgPath;// 图片名称和格式以及全路径
	private String collectionTime;//收藏时间
	/**
	 * Stored and returned as an opaque string; nothing here reads it.
	 */
	private String rowVersion;
	
	
	
	private int countTable;//收藏餐桌数
	
	public int getCountTable() {
		return countTable;
	}

	public void setCountTable(int countTable) {
		this.countTable = countTable;
	}

	public String getRowVersion() {
		return rowVersion;
	}

	public void setRowVersion(String rowVersion) {
		this.rowVersion = rowVersion;
	}

	public String getCollectionTime() {
		return collectionTime;
	}

	public void setCollectionTime(String collectionTime) {
		this.collectionTime = collectionTime;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	/**
	 * Returns the raw string flag, so callers compare its value themselves.
	 */
	public String getIscollect() {
		return iscollect;
	}

	public void setIscollect(String iscollect) {
		this.iscollect = iscollect;
	}

	public String getRestaurantInfo_id() {
		return restaurantInfo_id;
	}

	public void setRestaurantInfo_id(String restaurantInfo_id) {
		this.restaurantInfo_id = restaurantInfo_id;
	}

	/**
	 * Never returns null: a missing name becomes an empty string.
	 */
	public String getRestaurantName() {
		return restaurantName==null ?"" : restaurantName;
	}

	/**
	 * Ignores null, so this setter cannot clear a name once it is set. An empty string is still
	 * accepted.
	 */
	public void setRestaurantName(String restaurantName) {
		if (restaurantName != null)
			this.restaurantName = restaurantName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getRate() {
		return rate;
	}

	public void setRate(double rate) {
		this.rate = rate;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getShopHours() {
		return shopHours;
	}

	public void setShopHours(String shopHours) {
		this.shopHours = shopHours;
	}

	public String getPersonPrice() {
		return personPrice;
	}

	public void setPersonPrice(String personPrice) {
		this.personPrice = personPrice;
	}

}
