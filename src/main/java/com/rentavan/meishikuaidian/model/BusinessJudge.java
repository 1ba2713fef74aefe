/*
 * Plain data holder for one evaluation: a count, a reviewer name and avatar URL, a float level, a
 * description and a list of food images. It has getters and setters and a debug toString.
 */
package com.rentavan.meishikuaidian.model;

import java.util.List;

public class BusinessJudge {

	private int evaluateCount;
	private String nickname;
	private String rowVersion;
	private float levelId;
	private List<FoodImage> foodPath;
	private String headUrl;
	private String evaluateDesc;
	

	
	
	
	
	public int getEvaluateCount() {
		return evaluateCount;
	}
	public void setEvaluateCount(int evaluateCount) {
		this.evaluateCount = evaluateCount;
	}
	/**
	 * Falls back to a fixed placeholder name when the stored nickname is null or empty, so callers
	 * never get null or an empty string here.
	 */
	public String getNickname() {
		if(nickname!=null&&!"".equals(nickname)){
			return nickname;
		}else{
			return "匿名用户";
		}
		 
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getRowVersion() {
		return rowVersion;
	}
	public void setRowVersion(String rowVersion) {
		this.rowVersion = rowVersion;
	}
	public float getLevelId() {
		return levelId;
	}
	public void setLevelId(float levelId) {
		this.levelId = levelId;
	}
	/**
	 * Returns the stored list itself, so changes made by the caller show up in this object.
	 */
	public List<FoodImage> getFoodPath() {
		return foodPath;
	}
	public void setFoodPath(List<FoodImage> foodPath) {
		this.foodPath = foodPath;
	}
	public String getHeadUrl() {
		return headUrl;
	}
	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}
	public String getEvaluateDesc() {
		return evaluateDesc;
	}
	public void setEvaluateDesc(String evaluateDesc) {
		this.evaluateDesc = evaluateDesc;
	}
	/**
	 * Prints the raw nickname field, not the fallback from getNickname, so a missing name shows as
	 * null.
	 */
	@Override
	public String toString() {
		return "BusinessJudge [evaluateCount=" + evaluateCount + ", nickname="
				+ nickname + ", rowVersion=" + rowVersion + ", levelId="
				+ levelId + ", foodPath=" + foodPath + ", headUrl=" + headUrl
				+ ", evaluateDesc=" + evaluateDesc + "]";
	}
	
	
	
	
}
