/*
 * Keeps high, low and current scores plus a display text for each leaderboard, stored as strings
 * in a map keyed by leaderboard id. The constructors read the private file ND_LEADERBOARD, which
 * has one "id:high,low,current,text" line per board. They keep what was read only if the MD5 of
 * the joined lines matches the digest stored in LeaderboardPrefs, and the second constructor then
 * merges in one new score. saveToFile writes the map back and stores the new digest, and
 * toUploadList turns the map into NdUploadRankInfo objects.
 */
package com.nd.commplatform.request;

import android.content.Context;
import android.util.Log;

import com.nd.commplatform.entry.NdUploadRankInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRankFile {
	private Context context;
	private String fileName = "ND_LEADERBOARD";
	/**
	 * Every inner map holds all four keys below, because both parseLine and the setters fill each
	 * key before adding a map.
	 */
	private HashMap<String, HashMap<String, String>> entries = new HashMap<String, HashMap<String, String>>();
	private String keyHigh = "h";
	private String keyLow = "l";
	private String keyCurrent = "c";
	private String keyText = "text";
	private static final String TAG = "UserRankFileUtil";

	public UserRankFile(Context context) {
		this.context = context;
		String signString = loadFile();
		// Empty content fails verification, so a missing or blank file leaves an empty map.
		boolean isOK = verifySignature(signString);
		if (!isOK) {
			entries.clear();
		}
	}

	public UserRankFile(Context context, int score, String leaderboardID,
			String expandText) {
		this.context = context;
		String signString = loadFile();
		boolean isOK = verifySignature(signString);
		if (!isOK) {
			entries.clear();
		}
		updateEntry(score, leaderboardID, expandText);
	}
	
	/**
	 * isNew is read before any setter adds the board, so a new board takes the score as both its
	 * high and its low instead of comparing it with the 0 the getters return for an unknown board.
	 * For example, a first score of -3 gives high -3 and low -3. For an existing board with high
	 * 10 and low 2, a score of 12 raises only the high. The current score and text are always
	 * overwritten.
	 */
	private void updateEntry(int score,String leaderboardID,String expandText){
		int highScore = getHighScore(leaderboardID);
		int lowScore = getLowScore(leaderboardID);
		boolean isNew = !entries.containsKey(leaderboardID);
		if (isNew || score > highScore) {
			setHighScore(leaderboardID, score);
		}
		if (isNew || score < lowScore) {
			setLowScore(leaderboardID, score);
		}
		setCurrentScore(leaderboardID, score);
		setText(leaderboardID, expandText);
	}
	
	private void parseLine(String string) {
		if (string == null || string.trim().equals("".trim())) {
			return;
		}

		// A line needs exactly one ':' and exactly four comma-separated fields; any other line is
		// skipped without error.
		String[] contents = string.split(":");
		if (contents.length != 2) {
			return;
		}

		String[] scoreStrings = contents[1].split(",");
		if (scoreStrings.length != 4) {
			return;
		}

		HashMap<String, String> scoreMap = new HashMap<String, String>();
		scoreMap.put(keyHigh, scoreStrings[0]);
		scoreMap.put(keyLow, scoreStrings[1]);
		scoreMap.put(keyCurrent, scoreStrings[2]);
		// saveToFile appends a null text as the word "null", so that word is read back as an empty
		// text.
		if (scoreStrings[3].equals("null")
				|| scoreStrings[3].equals("".trim())) {
			scoreMap.put(keyText, "".trim());
		} else {
			scoreMap.put(keyText, scoreStrings[3]);
		}
		entries.put(contents[0], scoreMap);
	}

	private void setHighScore(String leaderboardID, int highScore) {
		HashMap<String, String> scoreMap = entries.get(leaderboardID);
		// A board not yet in the map starts with all scores "0" and an empty text before the one
		// field is set.
		if (scoreMap == null) {
			scoreMap = new HashMap<String, String>();
			scoreMap.put(keyHigh, "0");
			scoreMap.put(keyLow, "0");
			scoreMap.put(keyCurrent, "0");
			scoreMap.put(keyText, "".trim());
			entries.put(String.valueOf(leaderboardID), scoreMap);
		}
		scoreMap.put(keyHigh, highScore + "");
	}

	private void setText(String leaderboardID, String text) {
		HashMap<String, String> scoreMap = entries.get(leaderboardID);
		if (scoreMap == null) {
			scoreMap = new HashMap<String, String>();
			scoreMap.put(keyHigh, "0");
			scoreMap.put(keyLow, "0");
			scoreMap.put(keyCurrent, "0");
			scoreMap.put(keyText, "".trim());
			entries.put(String.valueOf(leaderboardID), scoreMap);
		}
		scoreMap.put(keyText, text);
	}

	private void setLowScore(String leaderboardID, int lowScore) {
		HashMap<String, String> scoreMap = entries.get(leaderboardID);
		if (scoreMap == null) {
			scoreMap = new HashMap<String, String>();
			scoreMap.put(keyHigh, "0");
			scoreMap.put(keyLow, "0");
			scoreMap.put(keyCurrent, "0");
			scoreMap.put(keyText, "".trim());
			entries.put(String.valueOf(leaderboardID), scoreMap);
		}
		scoreMap.put(keyLow, lowScore + "");
	}

	private boolean verifySignature(String source) {
		// Blank content never verifies. With no stored digest the content is accepted as it is;
		// otherwise it must equal the MD5 hex of the content's UTF-8 bytes.
		if (source == null || source.trim().equals("".trim())) {
			return false;
		}

		boolean verified = true;
		try {
			// 计算源文件的md5
			String signStr = CodecUtil.md5Hex(source.getBytes("utf-8"));
			// 读取保存的md5
			String realShaStr = LeaderboardPrefs.getMd5(context);
			if (realShaStr != null) {
				// 与保存的md5比较
				verified = signStr.equals(realShaStr);
			}
		} catch (UnsupportedEncodingException e) {
		}

		return verified;
	}

	private int getHighScore(String leaderboardID) {
		HashMap<String, String> scoreMap = entries.get(leaderboardID);
		if (scoreMap != null) {
			// Expects an integer string, as written by the setters and by saveToFile. An unknown
			// board gives 0.
			int h = Integer.parseInt(scoreMap.get(keyHigh));
			return h;
		}
		return 0;
	}

	private String loadFile() {
		StringBuffer masg = new StringBuffer();
		try {
			FileInputStream in = context.openFileInput(fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String data = null;
			// Blank lines are neither parsed nor added to the returned text. readLine drops line
			// ends, so the result is the lines joined with no separator, the same form saveToFile
			// signs.
			while ((data = br.readLine()) != null) {
				if (data != null && !data.trim().equals("".trim())) {
					masg.append(data);
					parseLine(data);
				}
			}
			in.close();
			br.close();
		} catch (FileNotFoundException e) {
			// A missing file yields an empty string.
			Log.d(TAG, "No Offline Leaderboard File.");
		} catch (IOException e) {
			Log.d(TAG, "Read Offline Leaderboard File Fail.");
		}
		return masg.toString();
	}

	private void setCurrentScore(String leaderboardID, int currentScore) {
		HashMap<String, String> scoreMap = entries.get(leaderboardID);
		if (scoreMap == null) {
			scoreMap = new HashMap<String, String>();
			scoreMap.put(keyHigh, "0");
			scoreMap.put(keyLow, "0");
			scoreMap.put(keyCurrent, "0");
			scoreMap.put(keyText, "".trim());
			entries.put(String.valueOf(leaderboardID), scoreMap);
		}
		scoreMap.put(keyCurrent, currentScore + "");
	}

	private int getLowScore(String leaderboardID) {
		HashMap<String, String> scoreMap = entries.get(leaderboardID);
		if (scoreMap != null) {
			int h = Integer.parseInt(scoreMap.get(keyLow));
			return h;
		}
		return 0;
	}

	private int getCurrentScore(String leaderboardID) {
		HashMap<String, String> scoreMap = entries.get(leaderboardID);
		if (scoreMap != null) {
			int h = Integer.parseInt(scoreMap.get(keyCurrent));
			return h;
		}
		return 0;
	}

	private String getText(String leaderboardID) {
		HashMap<String, String> scoreMap = entries.get(leaderboardID);
		if (scoreMap != null) {
			return scoreMap.get(keyText);
		}
		return null;
	}

	public void clear() {
		entries.clear();
	}

	public void saveToFile(Context context) {
		try {
			// MODE_PRIVATE replaces the whole file with the current map.
			FileOutputStream out = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			StringBuffer masg = new StringBuffer();
			StringBuffer signSource = new StringBuffer();
			for (Map.Entry<String, HashMap<String, String>> entry : entries
					.entrySet()) {
				StringBuffer line = new StringBuffer();
				line.append(entry.getKey());
				line.append(":");
				line.append(entry.getValue().get(keyHigh));
				line.append(",");
				line.append(entry.getValue().get(keyLow));
				line.append(",");
				line.append(entry.getValue().get(keyCurrent));
				line.append(",");
				line.append(entry.getValue().get(keyText));
				masg.append(line);
				// Lines end with CRLF in the file but are joined without it in signSource, which
				// matches how loadFile joins the lines it reads back.
				masg.append("\r\n");
				signSource.append(line);
			}
			out.write(masg.toString().getBytes("utf-8"));
			out.flush();
			out.close();
			// The digest is saved only after the file has been written and closed; an IO failure
			// skips saving the digest.
			LeaderboardPrefs.saveMd5(context,
					CodecUtil.md5Hex(signSource.toString().getBytes("utf-8")));
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}

	public List<NdUploadRankInfo> toUploadList() {
		List<NdUploadRankInfo> result = null;
		// Returns null rather than an empty list when no board is stored.
		if (entries != null && !entries.isEmpty()) {
			result = new ArrayList<NdUploadRankInfo>();
			for (Map.Entry<String, HashMap<String, String>> score : entries
					.entrySet()) {
				NdUploadRankInfo rankInfo = new NdUploadRankInfo();
				rankInfo.setLeaderBoardId(score.getKey());

				HashMap<String, String> map = score.getValue();
				rankInfo.setHighScore(Integer.parseInt(map.get(keyHigh)));
				rankInfo.setLowScore(Integer.parseInt(map.get(keyLow)));
				rankInfo.setCurrentScore(Integer.parseInt(map.get(keyCurrent)));
				rankInfo.setDisplayText(map.get(keyText));
				result.add(rankInfo);
			}
		}
		return result;
	}
}
