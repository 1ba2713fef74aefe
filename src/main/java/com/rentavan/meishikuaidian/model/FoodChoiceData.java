/*
 * One priced option of a dish with a quantity. Its line total is unit price times count, and it
 * can log its count.
 */
package com.rentavan.meishikuaidian.model;

import com.rentavan.meishikuaidian.tools.L;

public class FoodChoiceData {
	
	private String choiceName ;
	private String id;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getChoiceParentName() {
		return choiceParentName;
	}
	public void setChoiceParentName(String choiceParentName) {
		this.choiceParentName = choiceParentName;
	}
	private String choiceParentName;//菜品父类名
	
	
	
	private Double choicePrice;
	/**
	 * Defaults to 0, which gives a line total of 0 until it is set.
	 */
	private int choiceNum;
	public String getChoiceName() {
		return choiceName;
	}
	public void setChoiceName(String choiceName) {
		this.choiceName = choiceName;
	}
	public Double getChoicePrice() {
		return choicePrice;
	}
	public void setChoicePrice(Double choicePrice) {
		this.choicePrice = choicePrice;
	}
	public int getChoiceNum() {
		return choiceNum;
	}
	public void setChoiceNum(int choiceNum) {
		this.choiceNum = choiceNum;
	}
	
	
	
	/**
	 * Auto-unboxes choicePrice, so a null price throws NullPointerException. For example, 12.5 at
	 * count 2 gives 25.0.
	 */
	public Double getItemPrice(){
		return choicePrice*choiceNum;
	}
	
	public void Log(){
		L.e("FoodChoiceData","   .."+getChoiceNum());
	}
	
}
