package com.nd.commplatform.request;

public class ItemInfo {
	public int id;
	public String title;
	public String summary;
	public String extra;
	public double score;
	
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
}
