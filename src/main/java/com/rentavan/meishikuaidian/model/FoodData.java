/*
 * Groups a section title with its list of dishes. It sums their prices and counts by asking each
 * FoodInfoData for its own totals.
 */
package com.rentavan.meishikuaidian.model;

import com.rentavan.meishikuaidian.tools.L;

import java.util.ArrayList;

public class FoodData  {

	private String sectionTitle;
	private int sectionNum ;
	private ArrayList<FoodInfoData> foodInfo ;
	
	public String getSectionTitle() {
		return sectionTitle;
	}
	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}
	public int getSectionNum() {
		return sectionNum;
	}
	public void setSectionNum(int sectionNum) {		
		this.sectionNum = sectionNum;
	}
	public ArrayList<FoodInfoData> getFoodInfo() {
		return foodInfo;
	}
	public void setFoodInfo(ArrayList<FoodInfoData> foodInfo) {
		this.foodInfo = foodInfo;
	}
	
	/**
	 * Only a null list counts as having no info; an empty list returns true.
	 */
	public boolean hasInfo(){
		return getFoodInfo()!=null ? true : false;
	}
	public int getInfoDataLenth(){
		return hasInfo() ? getFoodInfo().size() : 0;
	}
	/**
	 * Returns 0.0 when the list is null. For example, dishes totalling 10.0 and 5.5 give 15.5.
	 */
	public Double getInfoPrice(){
		Double price = 0.0d;
		if(hasInfo()){
			for (FoodInfoData i : getFoodInfo()) {
				price+=i.getItemPrice();
			}
		}
		return price;
	}
	
	
	
	
	/**
	 * Also stores the computed count in sectionNum, so getSectionNum is only current after this
	 * runs.
	 */
	public int getNum(){
		int num = 0;
		if(hasInfo()){
			for (FoodInfoData i : getFoodInfo()) {
				num+=i.getItemNum();
			}
		}
		setSectionNum(num);
		return num;
	}
	
	/**
	 * Requires a non-null dish list. Logs the title, then each dish's choices.
	 */
	public void Log(){
		L.e("a     FoodData"," "+getSectionTitle());
		for(FoodInfoData i : getFoodInfo()){
			
			i.Log();
		}
	}
	
}
