/*
 * Holds one application entry shown for a friend: its base app info plus a description, a grade
 * and an opinion text, each read and written through plain accessors.
 */
package com.nd.commplatform.entry;

public class NdFriendAppInfo
{
	private NdBaseAppInfo appInfo;
	private String desc;
	/**
	 * Stays 0 until setGrade is called.
	 */
	private int grade = 0;
	private String opinion;

	public NdBaseAppInfo getAppInfo()
	{
		return appInfo;
	}

	public String getDesc()
	{
		return desc;
	}
	
	public int getGrade()
	{
		return grade;
	}
	
	public String getOpinion()
	{
		return opinion;
	}

	public void setAppInfo(NdBaseAppInfo appInfo)
	{
		this.appInfo = appInfo;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}
	
	public void setGrade(int grade)
	{
		this.grade = grade;
	}
	
	public void setOpinion(String opinion)
	{
		this.opinion = opinion;
	}
}
