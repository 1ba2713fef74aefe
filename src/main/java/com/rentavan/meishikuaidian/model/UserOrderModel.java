/*
 * Serializable record of one user order: ids, restaurant name and image, payment status and type,
 * phone, order number, dish name, total money, time, evaluation flag, table info and remarks. It
 * only stores and returns values through getters and setters and offers a toString for debugging.
 */
package com.rentavan.meishikuaidian.model;

import java.io.Serializable;

public class UserOrderModel implements Serializable {

	private String id;
	private String cloudId;
	private String restaurantName;
	private String imagePath;
	/**
	 * Payment status and evaluation flag are plain strings, so their allowed values are not
	 * checked here.
	 */
	private String payStatus;
	private String tel;
	private String orderNum;
	private String foodName;
	/**
	 * Held as a primitive double, so it defaults to 0.0 and is never null.
	 */
	private double totalMoney;
	/**
	 * Defaults to 0 when not set.
	 */
	private int payTypeId;
	public String getOrderTime() {
		return orderTime;
	}
	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}
	/**
	 * The order time is kept as a plain string and is never parsed here.
	 */
	private String orderTime;
	private String evaluateFlag;
	
	private String tableInfo;
	
	
	public String getTableInfo() {
		return tableInfo;
	}
	public void setTableInfo(String tableInfo) {
		this.tableInfo = tableInfo;
	}
	public String getOrderRemarks() {
		return orderRemarks;
	}
	public void setOrderRemarks(String orderRemarks) {
		this.orderRemarks = orderRemarks;
	}
	private String orderRemarks;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}
	
	public String getCloudId(){
		return cloudId;
	}
	public String getRestaurantName() {
		return restaurantName;
	}
	public void setRestaurantName(String restaurantName) {
		this.restaurantName = restaurantName;
	}
	
	public void setImagePath(String imagePath){
		this.imagePath = imagePath;
	}
	public String getImagePath(){
		return imagePath;
	}
	
	public void setPayStatus(String payStatus){
		this.payStatus = payStatus;
	}
	public String getPayStatus(){
		return payStatus;
	}
	
	public void setTel(String tel){
		this.tel = tel;
	}
	public String getTel(){
		return tel;
	}
	
	public void setOrderNum(String orderNum){
		this.orderNum = orderNum;
	}
	public String getOrderNum(){
		return orderNum;
	}
	
	public void setFoodName(String foodName){
		this.foodName  = foodName;
	}
	public String getFoodName(){
		return foodName;
	}
	
	public void setTotalMoney(double totalMoney){
		this.totalMoney = totalMoney;
	}
	public double getTotalMoney(){
		return totalMoney;
	}
	
	public int getPayTypeId() {
		return payTypeId;
	}
	public void setPayTypeId(int payTypeId) {
		this.payTypeId = payTypeId;
	}
	public String getEvaluateFlag() {
		return evaluateFlag;
	}
	public void setEvaluateFlag(String evaluateFlag) {
		this.evaluateFlag = evaluateFlag;
	}
	
	/**
	 * Lists only some fields: restaurant name, order time, evaluation flag, table info and remarks
	 * are left out.
	 */
	@Override
	public String toString() {
		return "UserOrderModel [id=" + id + ", cloudId=" + cloudId
				+  ",  imagePath=" + imagePath
				+ ", payStatus=" + payStatus + ", payTypeId=" + payTypeId
				+ ", tel=" + tel + ", orderNum=" + orderNum + ", foodName="
				+ foodName + ", totalMoney=" + totalMoney + "]";
	}
	
	
	
	
}
