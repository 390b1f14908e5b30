/*
 * Pairs an int count, 0 until set, with an up-to time kept as a string.
 */
package com.nd.commplatform.entry;

public class NdNewAppCount
{
	private String mUpToTime;
	private int mCount = 0;

	public int getCount()
	{
		return mCount;
	}

	public String getUpToTime()
	{
		return mUpToTime;
	}

	public void setCount(int mCount)
	{
		this.mCount = mCount;
	}

	public void setUpToTime(String upToTime)
	{
		this.mUpToTime = upToTime;
	}
}
