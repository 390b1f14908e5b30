/*
 * Static helpers for the request package. They cover random tips, rounded bitmaps, device and
 * network facts, input validation with toast feedback, profile description text, dates, a cached
 * screen level and small file readers and writers. Validation follows one toast convention:
 * validateNonEmpty shows its own tip for empty input and then defers to isBlankWithToast, which
 * shows a different tip when the text holds only spaces and line breaks. The date getters read a
 * year from characters 0-3, a month from 5-6 and a day from 8-9 of AccountManager's checksum, and
 * use the device calendar when that string is too short. getScreenLevel computes a level once and
 * stores it in PayUrls.screenLevel, which later calls return directly.
 */
package com.nd.commplatform.request;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.nd.commplatform.entry.NdFriendUserInfo;
import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdStrangerUserInfo;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;
import com.nd.commplatform.entry.NdUserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ActivityUtils {

    /**
     * Pool of tip string resource ids; getRandomTip picks uniformly from whatever ids are listed
     * here, so adding an id is enough to include a new tip.
     */
    private static int[] TIP_TEXT_IDS = { ResourceIds.StringIds.randomTip1, 
    		ResourceIds.StringIds.randomTip2, 
    		ResourceIds.StringIds.randomTip3, 
    		ResourceIds.StringIds.randomTip4, 
    		ResourceIds.StringIds.randomTip5, 
    		ResourceIds.StringIds.randomTip6 };

    public static String getRandomTip(Context context) {
        Random tipRandom = new Random();
        // nextInt(length) yields 0 to length-1, always a valid index; with six ids that is 0..5.
        int randomTipId = tipRandom.nextInt(TIP_TEXT_IDS.length);
        String tipText = context.getResources().getString(TIP_TEXT_IDS[randomTipId]);
        return tipText;
    }

	/**
	 * 圆角
	 */
	public static Bitmap toRoundedBitmap(Bitmap bitmap) {
		// A null bitmap gives null back, so callers can pass an unloaded image straight through.
		if (bitmap == null) {
			return null;
		}

		// The output has the same size as the input and has an alpha channel, which is what lets
		// the cut corners be transparent.
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, w, h);
		final RectF rectF = new RectF(rect);
		// The radius is in bitmap pixels, not density-scaled units, so a small icon looks more
		// rounded than a large one.
		final float roundPx = 6; // 设置圆角参数

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0); // 透明
		paint.setColor(Color.WHITE); // 白色
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint); // 绘制圆角

		// SRC_IN keeps source pixels only where the white rounded rectangle was already drawn, so
		// everything outside the rounded corners stays transparent; drawing the rectangle first is
		// required for this.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN)); // 设置相交模式
		canvas.drawBitmap(bitmap, rect, rect, paint); // 绘制bitmap

		return output;
	}

    /**
     * 获取设备的型号(ro.product.model)
     * 
     * @return 返回设备的型号(ro.product.model)
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }
    
    /**
     * 获取系统版本号（ro.build.version.release)
     * @return 返回系统版本号(ro.build.version.release)
     */
    public static String getOsVersion() {
    	return Build.VERSION.RELEASE;
	}
    
    /**
     * 获取WiFi是否已连接
     * @return boolean
     */
    public static boolean isWifiConnected(final Context context) {
    	ConnectivityManager cm =
    		(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	
    	// getNetworkInfo can return null when the device has no WiFi type, which is why the return
    	// line checks for null before the state calls.
    	NetworkInfo wifiInfo = 
    		cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	return wifiInfo != null && wifiInfo.isAvailable() && wifiInfo.isConnected();
    }
    
    /**
     * 获取sdk版本标示
     * @return int 版本号
     */
    public static int getSdkVersion(){
    	return Build.VERSION.SDK_INT;
    }
    
    /**
     * 获取设备ID(IMEI)
     */
    public static String getDeviceId2(Context context) {
    	TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	return telephonyManager.getDeviceId();
    }
    
    /**
     * 获取IMSI号
     */
    public static String getSubscriberId(Context context) {
    	TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	return telephonyManager.getSubscriberId();
    }

    /**
     * Any existing file is deleted and recreated, then filled with the JSON text as UTF-8; I/O
     * failures are only printed, so the caller cannot tell whether the write happened.
     */
    public static void writeJsonToFile(String file, JSONObject json) {
        try {
            File outputFile = new File(file);
            if (outputFile.exists()) {
                outputFile.delete();
            }
            outputFile.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            outputStream.write(json.toString().getBytes("utf-8"));
            outputStream.flush();
            outputStream.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Picks a unit by threshold: below 512 gives bytes, below 500 KB gives KB, below 500 MB gives
     * MB, otherwise GB, always with two decimals. For example 1536 gives "1.50KB" and 614400 gives
     * 0.5859375 and so "0.59MB". Negative sizes fall into the first branch, e.g. "-5B".
     */
    public static String formatFileSize(int fileSize) {
    	DecimalFormat decimalFormat = new DecimalFormat("0.00");
    	if (fileSize < 512) {
    		return fileSize + "B";
    	} else if (fileSize < 500 * 1024) {
    		return decimalFormat.format(((float) fileSize) / 1024) + "KB";
    	} else if (fileSize < 500 * 1024 * 1024) {
    		return decimalFormat.format(((float) fileSize) / 1024 / 1024) + "MB";
    	} else {
    		return decimalFormat.format(((float) fileSize) / 1024 / 1024 / 1024) + "GB";
    	}
    }
    
	public static boolean isSizeOutOfLimit(int length) {
		// The limit is 20 * 1024 * 1024 = 20971520 bytes; a negative length also counts as out of
		// limit.
		return length < 0 || length >= 20 * 1024 * 1024;
	}

	/**
	 * Returns false with the inputEmptyTip toast for null or empty text. Otherwise it returns
	 * isBlankWithToast's answer, which is false with its own toast for whitespace-only text.
	 */
	public static boolean validateNonEmpty(Context context, String value) {
    	if (value == null || value.length() == 0) {
    		ToastHelper.showToast(context, ResourceIds.StringIds.inputEmptyTip);
    		return false;
    	
    	} else {
    		return isBlankWithToast(context, value);
    	}
    }
    
    public static boolean containsSpace(String value) {
    	// Only the ASCII space is looked for; tabs and line breaks do not count.
    	return value != null && value.indexOf(" ") != -1;
    }
    
	/**
	 * True when any character lies in U+4E00 to U+9FA5; null, empty or whitespace-only input gives
	 * false.
	 */
	public static boolean containsChinese(String passwd) {
		if (passwd == null || passwd.trim().equals("".trim())) {
			return false;
		}
		
        boolean res = false;
        String regex = "[\u4e00-\u9fa5]";
        
        for (int i = 0; i < passwd.length(); i++) {
            // Each character is tested on its own against a one-character regex, so the first
            // match ends the scan.
            String substr = passwd.substring(i, i + 1);
            if (Pattern.matches(regex, substr)) {
                res = true;
                break;
            }
        }
        return res;
    }
    
    public static boolean isValidPassword(String passwd) {
        // Accepts 7 to 12 characters, all letters or digits. The separate containsChinese check
        // matters because Character.isLetter accepts CJK characters, which containsSpecialChar
        // would let through. For example "abc1234" passes while "abc 1234" and "abc12" fail.
        if (passwd == null || passwd.trim().equals("".trim()) || passwd.length() < 7 || passwd.length() > 12 || containsChinese(passwd) || containsSpace(passwd) || containsSpecialChar(passwd))
            return false;
        return true;
    }
    
    public static boolean isValidUsername(String username) {
        // The length must be 4 to 70, and every character must be a digit per Character.isDigit or
        // a lowercase ASCII letter. So "user01" passes while "User01" and "user_01" fail.
        if (username == null || username.trim().equals("".trim()) || username.length() < 4 || username.length() > 70)
            return false;
        for (int i = 0; i < username.length(); i++) {
            char ch = username.charAt(i);
            if (Character.isDigit(ch) || (ch >= 'a' && ch <= 'z')) // 数字或小写字母
				continue;
            return false;
        }
        return true;
    }
    
	/**
	 * 验证输入的邮箱格式是否符合--@和最后一个字符不能是@
	 */
	public static boolean isValidEmail(String strEmail) {
		if (strEmail == null || strEmail.trim().equals("".trim())
				|| strEmail.length() < 4 || strEmail.length() > 70)
			return false;
		// 验证不能在开头和结尾出现@
		if (strEmail.indexOf('@') == -1 || strEmail.charAt(0) == '@'
				|| strEmail.charAt(strEmail.length() - 1) == '@')
			return false;
		// 验证不出现两个以上@
		if (strEmail.indexOf('@') != strEmail.lastIndexOf('@'))
			return false;
		// 不能含有大写字母
		for (int i = 0; i < strEmail.length(); i++) {
			char ch = strEmail.charAt(i);
			if (ch >= 'A' && ch <= 'Z')
				return false;
		}
		return true;
	}

    /**
     * True means the text is usable. False, with the inputBlankTip toast, comes only when every
     * character is a space, LF or CR; tabs count as content. Null or empty returns true without a
     * toast, so callers that must reject empty input go through validateNonEmpty.
     */
    public static boolean isBlankWithToast(Context context, String inputString) {
        if (inputString == null || inputString.length() == 0)
            return true;
        // 判断出全为空白
        int i, len = inputString.length();
        boolean haveWord = false;
        for (i = 0; i < len; i++) {
            char ch = inputString.charAt(i);
            if (ch != ' ' && ch != '\n' && ch != '\r') {
                haveWord = true;
                break;
            }
        }
        if (!haveWord) {
            ToastHelper.showToast(context, ResourceIds.StringIds.inputBlankTip);
            return false;
        }
        return true;
    }

    /**
	 * 获得当前屏幕宽度
	 */
	public static int getScreenWidth(Context context) {
		return context.getApplicationContext().getResources()
				.getDisplayMetrics().widthPixels;
	}
	
	/**
	 * 获得当前屏幕高度
	 */
	public static int getScreenHeight(Context context) {
		return context.getApplicationContext().getResources()
				.getDisplayMetrics().heightPixels;
	}

	/**
	 * 是否存在非法字符，仅允许字母和数字
	 */
	public static boolean containsSpecialChar(String str) {
		// Any character that Character considers neither a digit nor a letter, such as a space or
		// punctuation, makes this true; an empty string gives false.
		boolean flag = false;
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			if (!Character.isDigit(ch) && !Character.isLetter(ch)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * 获取好友的昵称
	 */
	public static String getFriendDisplayName(Context context, NdFriendUserInfo userInfo) {
		return userInfo.getBaseUserInfo().getNickName();
	}
	
    
	/**
	 * 拼接性别、地区和年龄描述
	 */
	public static String getStrangerDescription(Context context, NdStrangerUserInfo info) {
		StringBuilder sb = new StringBuilder();
		NdSex sex = info.getSex();
		if (sex == NdSex.Male) {
			sb.append(context.getResources().getString(ResourceIds.StringIds.strangerMale));
		} else if (sex == NdSex.Female) {
			sb.append(context.getResources().getString(ResourceIds.StringIds.strangerFemale));
		} else {
			sb.append("");
		}
		
		String province = info.getProvince();
		// A null city becomes "" so that the equality test and append below work; a null province
		// is handled by the first branch.
		String city = info.getCity() == null ? "" : info.getCity();

		if (province == null || province.equals("")) {
			if (city == null || city.equals("")) {
				sb.append("");
			} else {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(city);
			}
		} else {
			if (sb.length() > 0) {
				sb.append(",");
			}
			// A province and city with the same name are written once; otherwise they are joined
			// with no separator, e.g. province "A" and city "B" give "AB".
			if (province.equals(city)) {
				sb.append(province);
			} else {
				sb.append(province);
				sb.append(city);
			}
		}
		
		int age = info.getAge();
        // An age of 0 is treated as unknown and omitted. For example Male, "P", "C", 25 gives the
        // male string, then ",PC,25" and the age suffix.
        if (age == 0) {
            sb.append("");
        } else {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(age);
            sb.append(context.getResources().getString(ResourceIds.StringIds.ageSuffix));
        }

		return sb.toString();
	}

	/**
	 * 获得当前年份
	 */
	public static int getCurrentYear() {
		int year;
		// The checksum is fetched on every call. With 4 or more characters, the first four are
		// parsed as the year, and a non-numeric prefix makes parseInt throw NumberFormatException.
		if (AccountManager.getInstance().getCheckSum() == null || 
				AccountManager.getInstance().getCheckSum().length() < 4) {
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
		} else{
			year = Integer.parseInt(AccountManager.getInstance().
					getCheckSum().substring(0, 4));
		}
		return year;
	}
	
	/**
	 * 获得当前月份
	 */
	public static int getCurrentMonth() {
		int moth;
		if (AccountManager.getInstance().getCheckSum() == null || 
				AccountManager.getInstance().getCheckSum().length() < 7) {
			Calendar c = Calendar.getInstance();
			moth = c.get(Calendar.MONTH);
		} else {
			// Subtracting 1 makes the parsed month zero-based like Calendar.MONTH, so both
			// branches return 0 to 11; characters "03" give 2.
			moth = Integer.parseInt(AccountManager.getInstance().getCheckSum().substring(5, 7)) - 1;
		}
		return moth;
	}
	
	/**
	 * 获得当前日
	 */
	public static int getCurrentDay() {
		int day;
		if (AccountManager.getInstance().getCheckSum() == null || 
				AccountManager.getInstance().getCheckSum().length() < 10) {
			Calendar c = Calendar.getInstance();
			day = c.get(Calendar.DAY_OF_MONTH);
		} else {
			// The day is 1-based in both branches, matching Calendar.DAY_OF_MONTH.
			day = Integer.parseInt(AccountManager.getInstance().getCheckSum().substring(8, 10));
		}
		return day;
	}
	
	/**
	 * 获得显示等级
	 */
	public static int getScreenLevel(Context context) {
		int level;
		// -1 in PayUrls.screenLevel means not yet computed; once set, the stored level is returned
		// without looking at the display again.
		if (PayUrls.screenLevel != -1) {
			level = PayUrls.screenLevel;
		} else {
			DisplayMetrics dm = context.getResources().getDisplayMetrics(); 
			int w = dm.widthPixels; 
			int h = dm.heightPixels;
			// Uses the longer side so orientation does not matter. 480x800 gives 800 and level 2
			// unless the app id is PayUrls.SPECIAL_APP_ID; 320x480 gives 480 and so level 1.
			int max = w<h ? h : w; 
			if (AccountManager.getInstance().getAppId() != PayUrls.SPECIAL_APP_ID 
					&& max > 480) {
				PayUrls.screenLevel = 2;
			} else {
				PayUrls.screenLevel = 1;
			}
			level = PayUrls.screenLevel;
		}
		return level;
	}
	
	/**
	 * Uses the same province/city rules as getStrangerDescription, but with names resolved through
	 * the context. The builder is still empty at the comma checks, so no comma is ever added.
	 */
	public static String getLocationText(Context context, NdUserInfo userInfo) {
		StringBuilder sb = new StringBuilder();
		String province = userInfo.getProvinceName(context);
		String city = userInfo.getCityName(context);

		if (province == null || province.equals("")) {
			if (city == null || city.equals("")) {
				sb.append("");
			} else {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(city);
			}
		} else {
			if (sb.length() > 0) {
				sb.append(",");
			}
			if (province.equals(city)) {
				sb.append(province);
			} else {
				sb.append(province);
				sb.append(city);
			}
		}
		return sb.toString();
	}
	
	public static String getBirthdayText(NdUserInfo userInfo) {
		// Requires userInfo's born year, month and day getters to return non-null strings. Any
		// empty part or a part equal to "0" gives null.
		if (userInfo == null || 
				userInfo.getBornYear().length() == 0
				|| userInfo.getBornMonth().length() == 0
				|| userInfo.getBornDay().length() == 0
				|| userInfo.getBornYear().equalsIgnoreCase("0")
				|| userInfo.getBornMonth().equalsIgnoreCase("0")
				|| userInfo.getBornDay().equalsIgnoreCase("0")) {
			return null;
		}

		// Month and day shorter than two characters get a leading zero: year "1990", month "3" and
		// day "7" give "1990-03-07".
		return userInfo.getBornYear()
				+ "-" + (userInfo.getBornMonth().length() < 2 ? "0" : "")
				+ userInfo.getBornMonth()
				+ "-" + (userInfo.getBornDay().length() < 2 ? "0" : "")
				+ userInfo.getBornDay();
	}
	
	public static String getUserDescription(Context context, NdUserInfo userInfo) {
		int age = 0;
		StringBuilder sb = new StringBuilder();
		NdSex sex = userInfo.getSex();
		if (sex == NdSex.Male) {
			sb.append(context.getResources().getString(ResourceIds.StringIds.userMale));
		} else if (sex == NdSex.Female) {
			sb.append(context.getResources().getString(ResourceIds.StringIds.userFemale));
		} else {
			sb.append("");
		}
			
		String province = userInfo.getProvinceName(context);
		String city = userInfo.getCityName(context);

		if (province == null || province.equals("")) {
			if (city == null || city.equals("")) {
				sb.append("");
			} else {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(city);
			}
		} else {
			if (sb.length() > 0) {
				sb.append(",");
			}
			if (province.equals(city)) {
				sb.append(province);
			} else {
				sb.append(province);
				sb.append(city);
			}
		}
		
		// Age is the current year, possibly taken from the checksum, minus the birth year. A birth
		// year of "0" yields age == currentYear and is reset to 0 so it is hidden; a future birth
		// year gives a negative age, which is clamped below.
		if (userInfo.getBornYear().trim().length() > 0) {
			int currentYear = ActivityUtils.getCurrentYear();
			age = currentYear - Integer.parseInt(userInfo.getBornYear().trim());
			if (age == currentYear)
				age = 0;
		}
		
		if (age < 0) {
			age = 0;
		}
		
		if (age == 0) {
			sb.append("");
		} else {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(age);
			sb.append(context.getResources().getString(ResourceIds.StringIds.ageSuffix));
			// Unlike getStrangerDescription, a trailing space follows the age suffix.
			sb.append(" ");
		}
		return sb.toString();
	}
	
	/**
	 * 存在备注名则优先显示备注名
	 */
	public static String resolveDisplayName(String userId, String defaultName) {
		// A friend's remark from AccountManager wins when it contains non-whitespace; otherwise
		// defaultName is returned, including when userId is null or the id is not a friend.
		if (userId != null) {
			ContactInfo ci = AccountManager.getInstance().getFriendInfo(userId);
			if (ci != null) {
				String nameByRemark = ci.getRemark();
				if (nameByRemark != null && nameByRemark.trim().length() > 0) 
					return nameByRemark;
			}
		}
		return defaultName;
	}
	
	/**
	 * 将列表转为map
	 */
	public static HashMap<Integer, NdThirdAccountTypeInfo> mapByAccountType(
			List<NdThirdAccountTypeInfo> originList) {
		HashMap<Integer, NdThirdAccountTypeInfo> map = new HashMap<Integer, NdThirdAccountTypeInfo>();
		// A later entry with the same account type overwrites an earlier one, so the map holds the
		// last entry per type.
		for (NdThirdAccountTypeInfo nti : originList)
			map.put(Integer.valueOf(nti.getAccountType()), nti);
		return map;
	}
	
	public static boolean hasSendSmsPermission(Context context) {
		// Asks the package manager whether this package holds the SEND_SMS permission.
		return context.getPackageManager().checkPermission(
				Manifest.permission.SEND_SMS,
				context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * Reads the whole file and decodes it as UTF-8. A missing file or any read failure returns
	 * null instead of throwing.
	 */
	public static String readFileAsString(String path) {
		File file = new File(path);
		try {
			InputStream in = new FileInputStream(file);
			
			byte[] result = new byte[0];
			byte[] buf = new byte[1024];
			int read = 0;
			while ((read = in.read(buf)) != -1) {
				// The new array is sized to exactly the bytes kept so far plus this chunk, so
				// unused tail bytes of buf never reach the result.
				byte[] temp = new byte[result.length + read];
				System.arraycopy(result, 0, temp, 0, result.length);
				System.arraycopy(buf, 0, temp, result.length, read);
				result = temp;
			}
			
			in.close();
			return new String(result, "utf-8");
		} catch (FileNotFoundException e) {
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		}
		
		return null;
	}
	
	/**
	 * Each line is split on commas, and split drops trailing empty fields, so "a,b,," gives
	 * ["a","b"]; quoted commas are not treated specially. On an I/O error the lines read so far
	 * are returned, and the text is decoded with the platform default charset.
	 */
	public static List<String[]> readCsvLines(String path) {
		List<String[]> lines = new ArrayList<String[]>();
		try {
			FileInputStream inStream = new FileInputStream(path);
			
			InputStreamReader reader = new InputStreamReader(inStream);
			BufferedReader buffer = new BufferedReader(reader);
			String line;
			while ((line = buffer.readLine()) != null) {
				lines.add(line.split(","));
			}
			buffer.close();
		} catch (IOException e) {
		}
		return lines;
	}
}
