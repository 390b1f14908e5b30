/*
 * Mutable holder for one score upload: a current score, a high score, a low score, a leaderboard
 * id and display text, each with a plain getter and setter. The three int scores start at 0 and
 * the two strings start at null. Nothing here checks that the low score is below the high score.
 */
package com.nd.commplatform.entry;

public class NdUploadRankInfo {
	
	private int currentScore;
	private String displayText;
	private int highScore;
	private String leaderBoardId;
	private int lowScore;
	
	public int getCurrentScore() {
		return currentScore;
	}
	public String getDisplayText() {
		return displayText;
	}
	public int getHighScore() {
		return highScore;
	}
	public String getLeaderBoardId() {
		return leaderBoardId;
	}
	public int getLowScore() {
		return lowScore;
	}
	public void setCurrentScore(int currentScore) {
		this.currentScore = currentScore;
	}
	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}
	public void setHighScore(int highScore) {
		this.highScore = highScore;
	}
	public void setLeaderBoardId(String leaderBoardId) {
		this.leaderBoardId = leaderBoardId;
	}
	public void setLowScore(int lowScore) {
		this.lowScore = lowScore;
	}
	
}
