/*
 * Caches friend lists as JSON files in an ndcommplatform/friend folder on external storage.
 * saveFriends writes each friend with short keys under a "friend" array, loadFriends reads it back
 * through parseFriends, and clearExpiredCache deletes old or empty files. Every entry point does
 * nothing, or returns null, when external storage is not mounted.
 */
package com.nd.commplatform.request;

import android.os.Environment;

import com.nd.commplatform.entry.NdSex;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendFileCache implements FriendStore {
	
	private static final String DIR_NAME = "ndcommplatform/friend";

	/**
	 * 删除缓存目录中超过15天未修改或大小为0的文件
	 */
	public static void clearExpiredCache() {
		if (!isStorageMounted()) 
		{
			return;
		}
		String path = getCacheDirectory();
		File file = new File(path);
		String[] files = file.list(); 
		if (files != null) 
		{ 
			for (String fileName : files) 
			{ 
				deleteIfExpired(path, fileName);
			} 
		}
	}

	static private boolean deleteIfExpired(String path, String fileName)
	{
		// The directory path already ends with a separator, so plain concatenation forms the file
		// path.
		path = path + fileName;
		try {
			File file = new File(path);
			//不存在则不必删除
			if (!file.exists()) 
			{
				return true;
			}
			//文件夹不处理
			if (file.isDirectory())
			{
				return false;
			}
			
			//删除超过15天没修改的文件
			long last = file.lastModified();
			long now = System.currentTimeMillis();
			
			// A modification time in the future skips the age test. Age is counted in whole days
			// and must exceed 15, so 15.9 days (15) is kept and 16 days is deleted.
			if (now > last)
			{
				long interval = now - last;
				if (interval / (1000L * 60 * 60 * 24) > 15L)
				{
					file.delete();
					return true;
				}
			}
			
			//删除大小为0的文件
			if (file.length() <= 0)
			{
				file.delete();
				return true;
			}
		} 
		catch (Exception e) 
		{}
		
		// Exceptions are swallowed; clearExpiredCache ignores the return value.
		return false;
	}
	/**
	 * Needs a top-level "friend" array and throws if it is missing. An empty array returns null
	 * rather than an empty list. "un" fills both the item uin and the contact uin.
	 */
	private static List<FriendItem> parseFriends(String doc)
			throws JSONException 
	{
		JSONObject jsonObject = new JSONObject(doc);
		JSONArray jArray = (JSONArray)jsonObject.get("friend");
		
		List<FriendItem> friends = null;
		
		int size = jArray.length();
		for (int i=0; i<size; ++i) {
			JSONObject jObj = jArray.getJSONObject(i);
			
			FriendItem friendItem = new FriendItem();
			String comment = jObj.optString("tm", null);
			if (comment == null)
			{
				comment = "";
			}
			friendItem.setComment(comment);
			String uin = jObj.optString("un", null);
			friendItem.setUin(uin);
						
			ContactInfo ci = new ContactInfo();
			ci.setBornDay(jObj.optString("bd", null));
			ci.setBornMonth(jObj.optString("bm", null));
			ci.setBornYear(jObj.optString("by", null));
			ci.setCheckSum(jObj.optString("cs", null));
			ci.setCity(jObj.optString("ct", null));
			ci.setEmotion(jObj.optString("em", null));
			ci.setNickName(jObj.optString("nn", null));
			ci.setPoint(jObj.optString("pt", null));
			ci.setProvince(jObj.optString("pv", null));
			String sex = jObj.optString("sx", null);
			// "0" is female, "1" is male, and anything else, including the "2" written by
			// saveFriends, is NdSex.NULL.
			if ("0".equals(sex))
				ci.setSex(NdSex.Female);
			else if ("1".equals(sex))
				ci.setSex(NdSex.Male);
			else
				ci.setSex(NdSex.NULL);
			ci.setTrueName(jObj.optString("tn", null));
			ci.setUin(jObj.optString("un", null));
			
			friendItem.setInfo(ci);
			
			if (friends == null)
			{
				friends = new ArrayList<FriendItem>();
			}
			friends.add(friendItem);
		}
		
		return friends;
	}
	
	static private boolean isStorageMounted()
	{
		String stateExtStorage = Environment.getExternalStorageState();
		if (!stateExtStorage.equals(Environment.MEDIA_MOUNTED))
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	private static String getCacheDirectory()
	{
		// An empty or null root falls back to /sdcard, and the result always ends with a
		// separator.
		String root = Environment.getExternalStorageDirectory().getPath();
		if (root == null || root.equals(""))
		{
			root = "/sdcard";
		}
	    return root + File.separator + "ndcommplatform" + File.separator + "friend" + File.separator;
	}
	
	private static String getCacheFilePath(String fileName)
	{
		String dir = getCacheDirectory();
		return dir + fileName;
	}
	
	/**
	 * Returns null when storage is unmounted, the file is missing, or reading or parsing fails. On
	 * failure the file is deleted so a corrupt cache is not read again. It also creates the
	 * directory as a side effect.
	 */
	public List<FriendItem> loadFriends(String fileName) 
	{
		if (!isStorageMounted()) 
		{
			return null;
		}
		File dir = new File(getCacheDirectory());
		if (!dir.exists()) dir.mkdirs();
		
		String path = getCacheFilePath(fileName);
		
		File file = new File(path);
		if (!file.exists())
		{
			return null;
		}
		
		char[] mBuf = new char[1024];
		StringBuilder mStrBuf = new StringBuilder();
		try 
		{
			FileReader in = new FileReader(path);
			int nRead = 0;
			while ((nRead = in.read(mBuf)) != -1) 
			{
				mStrBuf.append(mBuf, 0, nRead);
			}
			in.close();
			return parseFriends(mStrBuf.toString());
		} 
		catch (Exception e) 
		{
			//文件出错时删文件
			file.delete();
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * friends must be non-null. Items without ContactInfo, or whose JSON building throws, are left
	 * out. The org.json put drops null values, so missing fields read back as null, or as "" for
	 * tm.
	 */
	public void saveFriends(String fileName, List<FriendItem> friends)
	{
		if (!isStorageMounted()) 
		{
			return;
		}
		//把列表转化为JSON格式
		JSONObject jsonObject = new JSONObject();
		JSONArray jArray = new JSONArray();
		JSONObject jObj = null;
		
		int count = friends.size();
		for (int i = 0; i < count; ++i)
		{
			try
			{
				FriendItem item = friends.get(i);
				ContactInfo ci = item.getInfo();
				if (ci == null)
				{
					continue;
				}
				
				jObj = new JSONObject();
				jObj.put("tm", item.getComment());
				jObj.put("bd", ci.getBornDay());
				jObj.put("bm", ci.getBornMonth());
				jObj.put("by", ci.getBornYear());
				jObj.put("cs", ci.getCheckSum());
				jObj.put("ct", ci.getCity());
				jObj.put("em", ci.getEmotion());
				jObj.put("nn", ci.getNickName());
				jObj.put("pt", ci.getPoint());
				jObj.put("pv", ci.getProvince());
				
				jObj.put("sx", 
						ci.getSex() == NdSex.Female ? "0" :
							( ci.getSex() == NdSex.Male ? "1" : "2" )
						);
				
				jObj.put("tn", ci.getTrueName());
				jObj.put("un", ci.getUin());
				
				jArray.put(jObj);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		try
		{
			jsonObject.put("friend", jArray);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		File dir = new File(getCacheDirectory());
		if (!dir.exists()) dir.mkdirs();
		
		String path = getCacheFilePath(fileName);
		//清空之前的
		File outFile = new File(path);
		// The old file is deleted before writing; if the write then fails, no cache file remains.
		outFile.delete();
		FileWriter out = null;
		try
		{
			out = new FileWriter(path);
			out.write(jsonObject.toString());
			out.close();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
}
