/*
 * Holds one dish line of an order (id, quantity and unit price) on top of FoodImage; the class has
 * no setters.
 */
package com.rentavan.meishikuaidian.model;

/**
 * 订单中的一样菜品：菜品id、数量、单价，图片和名称见FoodImage
 */
public class FoodModel extends FoodImage {

	private String foodId;
	private int foodNum;
	private double foodPrice;

	public String getFoodId() {
		return foodId;
	}

	public int getFoodNum() {
		return foodNum;
	}

	public double getFoodPrice() {
		return foodPrice;
	}
}
