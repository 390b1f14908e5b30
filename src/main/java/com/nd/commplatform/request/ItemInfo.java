/*
 * Plain data record for one item, with public fields so callers may read or assign them directly
 * as well as through the accessors.
 */
package com.nd.commplatform.request;

public class ItemInfo {
	public int id;
	public String title;
	public String summary;
	public String extra;
	public double score;
	/**
	 * The goods, pay-description and status fields have getters only, so they are filled by
	 * assigning the public fields.
	 */
	public String goodsId;
	public String goodsName;
	public double goodsCount;
	public String payDescription;
	public int status;
	
	public void setId(int id){
		this.id=id;
	}
	public int getId(){
		return id;
	}
	public void setTitle(String title){
		this.title=title;
	}
	public String getTitle(){
		return title;
	}
	public void setSummary(String summary){
		this.summary=summary;
	}
	public String getSummary(){
		return summary;
	}
	public void setExtra(String extra){
		this.extra=extra;
	}
	public void setScore(double score){
		this.score=score;
	}
	public double getScore(){
		return score;
	}
	public String getExtra(){
		return extra;
	}
	public String getGoodsId(){
		return goodsId;
	}
	public String getGoodsName(){
		return goodsName;
	}
	public double getGoodsCount(){
		return goodsCount;
	}
	public String getPayDescription(){
		return payDescription;
	}
	public int getStatus(){
		return status;
	}
}
