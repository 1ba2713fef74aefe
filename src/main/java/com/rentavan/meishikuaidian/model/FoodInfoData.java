/*
 * One dish in a section, with image paths, name, description, unit price and count, plus optional
 * choices. When choices exist, its price and count are sums over the choices and its own price and
 * count are ignored. Otherwise it uses unit price times count.
 */
package com.rentavan.meishikuaidian.model;

import java.util.ArrayList;

public class FoodInfoData{

	private String id;
	
	
	public String getFoodImage() {
		return foodImage;
	}
	
	public String getBigImgPath() {
		return bigImgPath;
	}

	public void setBigImgPath(String bigImgPath) {
		this.bigImgPath = bigImgPath;
	}

	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public void setFoodImage(String foodImage) {
		this.foodImage = foodImage;
	}


	public String getFoodName() {
		return foodName;
	}


	public void setFoodName(String foodName) {
		this.foodName = foodName;
	}


	public String getFoodDescrip() {
		return foodDescrip;
	}


	public void setFoodDescrip(String foodDescrip) {
		this.foodDescrip = foodDescrip;
	}


	public Double getFoodPrice() {
		return foodPrice;
	}


	public void setFoodPrice(Double foodPrice) {
		this.foodPrice = foodPrice;
	}


	public int getFoodNum() {
		return foodNum;		
	}


	public void setFoodNum(int foodNum) {
		this.foodNum = foodNum;
	}


	public ArrayList<FoodChoiceData> getFoodChoice() {
		return foodChoice;
	}


	public void setFoodChoice(ArrayList<FoodChoiceData> foodChoice) {
		this.foodChoice = foodChoice;
	}


	private String foodImage;
	private String bigImgPath;
	private String foodName;
	private String foodDescrip;
	private Double foodPrice;
	private int foodNum;
	
	
	
	private ArrayList<FoodChoiceData> foodChoice;

	
	
	
	
	/**
	 * True only for a non-null, non-empty choice list, so an empty list falls back to the dish's
	 * own price and count.
	 */
	public boolean hasChoices() {
		return getFoodChoice() !=null && getFoodChoice().size()>0 ? true : false;
	}
	
	/**
	 * Example: choices 8.0×1 and 3.0×2 give 14.0; with no choices, price 20.0 and count 3 give
	 * 60.0. A null foodPrice unboxes and throws in the no-choice branch.
	 */
	public Double getItemPrice(){
		Double price = 0d;
		if(hasChoices()){
			for(FoodChoiceData i : getFoodChoice()){
				price+=i.getItemPrice();
			}
		}else{
			price = foodPrice*foodNum;
		}
		return price;
	}

	/**
	 * Mirrors getItemPrice: sums the choice counts when choices exist, otherwise returns foodNum.
	 */
	public int getItemNum(){
		int num = 0;
		if(hasChoices()){
			for(FoodChoiceData i : getFoodChoice()){
				num+=i.getChoiceNum();
			}
		}else{
			num = getFoodNum();
		}
		return num;
	}
	
	/**
	 * Logs nothing for a dish without choices.
	 */
	public void Log(){
		if(hasChoices()){
			for(FoodChoiceData i : getFoodChoice()){
				i.Log();
			}
		}
	}
	
}
