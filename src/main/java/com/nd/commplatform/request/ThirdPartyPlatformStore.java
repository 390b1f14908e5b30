/*
 * Keeps an ordered list of third-party platform types with use counts, saved as JSON
 * {"array":[{"type","count"}]} in the app's private file. The constructor loads the list and
 * ignores errors. reorderPlatforms adds unseen types and returns the caller's platforms in stored
 * order; recordPlatformUsage moves a used type to the front and raises its count. Both save the
 * whole list straight away. Ranking follows list position; the count is only stored.
 */
package com.nd.commplatform.request;

import android.content.Context;

import com.nd.commplatform.entry.NdThirdPartyPlatform;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyPlatformStore {
	public static final String CONFIG_FILE_NAME = "3rd_platform_config.json";
	
	/**
	 * Position in this vector is the ranking, with the most recently used type first.
	 */
	private Vector<PlatformRecord> platformRecords;
	
	public ThirdPartyPlatformStore(Context context) {
		platformRecords = new Vector<PlatformRecord>(5);
		try {
			// A missing file leaves the list empty; a malformed file keeps the records parsed
			// before the error.
			loadConfig(context);
		} catch (Exception e) {
		}
	}
	
	private void loadConfig(Context context) throws IOException, JSONException {
		File confingFile = context.getFileStreamPath(CONFIG_FILE_NAME);
		if (confingFile.exists()) {
			// The whole file is read into one buffer sized from its length.
			byte[] fileContent = new byte[(int)confingFile.length()];
			 
			FileInputStream inStream = new FileInputStream(confingFile);
			DataInputStream dataInStream = new DataInputStream(inStream);
			dataInStream.readFully(fileContent);
			JSONObject file = new JSONObject(new String(fileContent));
			JSONArray platformRecordsArray = file.getJSONArray("array");
			for (int i=0; i<platformRecordsArray.length(); ++i) {
				JSONObject record = platformRecordsArray.getJSONObject(i);
				String type = record.getString("type");
				int useCount = record.getInt("count");
				platformRecords.add(new PlatformRecord(type, useCount));
			}
			
			dataInStream.close();
			inStream.close();
		}
	}
	
	private void saveConfig(Context context) throws IOException, JSONException {
		File confingFile = context.getFileStreamPath(CONFIG_FILE_NAME);
		// createNewFile has no effect if the file exists; the FileOutputStream below truncates it
		// before writing.
		confingFile.createNewFile();
		
		JSONObject file = new JSONObject();
		JSONArray platformRecordsArray = new JSONArray();
		for (int i=0; i<platformRecords.size(); ++i) {
			PlatformRecord platformRecord = platformRecords.elementAt(i);
			JSONObject record = new JSONObject();
			record.put("type", platformRecord.platformType);
			record.put("count", platformRecord.useCount);
			
			platformRecordsArray.put(record);
		}
		file.put("array", platformRecordsArray);
		
		FileOutputStream outStream = new FileOutputStream(confingFile);
		// Written with the default charset, the same one loadConfig uses when decoding.
		outStream.write(file.toString().getBytes());
		outStream.close();
	}
	
	// 按记录顺序（最近使用的在前）排序，返回ret按该顺序
	public List<NdThirdPartyPlatform> reorderPlatforms(Context context, 
			List<NdThirdPartyPlatform> input) {
		for (NdThirdPartyPlatform platform : input) {
			boolean newRecord = true;
			// Type comparisons ignore case. Unknown types are appended with count 0, after all
			// known ones, in input order.
			for (int i=0,size=platformRecords.size(); i<size; ++i) {
				if (platformRecords.elementAt(i).platformType.equalsIgnoreCase(
						platform.getType())) {
					newRecord = false;
					break;
				}
			}
			if (newRecord) {
				platformRecords.add(new PlatformRecord(platform.getType(), 0));
			}
		}
		
        Vector<NdThirdPartyPlatform> ret = new Vector<NdThirdPartyPlatform>(input.size());
        // Example: records [qq, weibo] and input [weibo, x, qq] give records [qq, weibo, x] and
        // ret [qq, weibo, x].
        for (int i=0; i<platformRecords.size(); ++i) {
        	for (NdThirdPartyPlatform platform : input) {
        		if (platform.getType().equalsIgnoreCase(platformRecords.elementAt(
        				i).platformType)) {
        			ret.add(platform);
        			// The caller's list is modified, and matched platforms are removed from it.
        			// The break right after remove leaves the iteration before it can throw
        			// ConcurrentModificationException.
        			input.remove(platform);
        			break;
        		}
        	}
        }
        try {
			saveConfig(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return ret;
	}
	
	public void recordPlatformUsage(Context context, String platformType) {
		int matchedIndex = -1;
		for (int i=0; i<platformRecords.size(); ++i) {
			// Only the first case-insensitive match is counted.
			if (platformType.equalsIgnoreCase(platformRecords.elementAt(i).platformType)) {
				matchedIndex = i;
				platformRecords.elementAt(i).useCount++;
				break;
			}
		}
		
		// An unknown type is not added, but the list is still saved.
		if (matchedIndex >= 0) {
			PlatformRecord record = platformRecords.remove(matchedIndex);
			platformRecords.insertElementAt(record, 0);
		}
		try {
			saveConfig(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mutable pair of type and count; fields are changed in place by recordPlatformUsage.
	 */
	class PlatformRecord {
		public String platformType;
		public int useCount;
		public PlatformRecord(String platformType, int count) {
			this.platformType = platformType;
			this.useCount = count;
		}
	}
}
