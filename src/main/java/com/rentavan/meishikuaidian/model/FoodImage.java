/*
 * Serializable holder for one food picture: its full image path, a larger image path and the
 * food's name, with plain getters and setters.
 */
package com.rentavan.meishikuaidian.model;

import java.io.Serializable;

public class FoodImage implements Serializable {

	private String imgPath;// 食物图全路径

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getBigImgPath() {
		return bigImgPath;
	}

	public void setBigImgPath(String bigImgPath) {
		this.bigImgPath = bigImgPath;
	}

	public String getFoodName() {
		return foodName;
	}

	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}

	private String bigImgPath;// 食物图大图全路径

	private String foodName;
}
