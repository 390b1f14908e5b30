/*
 * Reads and writes analytics settings in private SharedPreferences. The IMEI file is static and
 * shared by all instances. The option and stat files are per instance: the sdk flag picks the _sdk
 * variant of each, so the two kinds of caller keep separate settings. getOnlineConfig rebuilds an
 * AnalyticsConfig from the keys that saveOnlineConfig writes and derives the custom config status
 * from them. saveStatConfig and getStatConfig turn an EventTypes map into a JSON array string and
 * back. Every save uses commit, so it blocks and returns whether the values were stored.
 */
package belvivik;

import android.content.Context;
import android.content.SharedPreferences;

import com.nd.analytics.NdAnalyticsCustomConfig;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装统计SDK对SharedPreferences的操作
 * 
 */
public class AnalyticsPrefs
{
  /**
   * Holds only the imei key and is read the same way whatever the sdk flag is.
   */
  private static final String MISC_PREFS = "nd_91analytics_misc";

  private static final String OPTION_PREFS = "nd_91analytics_option";
  private static final String STAT_PREFS = "nd_91analytics_stat";
  private static final String OPTION_SDK_PREFS = "nd_91analytics_option_sdk";
  private static final String STAT_SDK_PREFS = "nd_91analytics_stat_sdk";
  private static final String TAG = AnalyticsPrefs.class.getSimpleName();
  private static final int MODE = Context.MODE_PRIVATE;
  
  /**
   * Fixed at construction; it chooses between the OPTION/STAT and OPTION_SDK/STAT_SDK file pairs
   * for every instance method.
   */
  private boolean sdk;
  
  public AnalyticsPrefs(boolean bool) {
    this.sdk = bool;
  }

  /**
   * 读取保存的IMEI，没有保存过时返回null
   * 
   * @param context
   * @return
   */
  public static String getImei(Context context)
  {
    SharedPreferences prefs = context.getSharedPreferences(MISC_PREFS, MODE);
    
    return prefs.getString("imei", null);
  }

  public static boolean saveImei(Context context, String str)
  {
    SharedPreferences prefs = context.getSharedPreferences(MISC_PREFS, MODE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("imei", str);
    return editor.commit();
  }

  /**
   * 
   * @param context
   * @param use_default
   * @return 没有保存过配置且不使用默认值时返回NULL
   */
  public AnalyticsConfig getOnlineConfig(Context context, boolean use_default)
  {
    AnalyticsConfig ret = null;
    
    SharedPreferences prefs = context.getSharedPreferences(sdk ? OPTION_SDK_PREFS : OPTION_PREFS, MODE);
    
    // This key also marks whether a config was ever saved, because saveOnlineConfig always writes
    // it; the MIN_VALUE default means nothing is stored.
    int period = prefs.getInt("UpateConfig", Integer.MIN_VALUE);
    
    if (period != Integer.MIN_VALUE)
    {
      ret = new AnalyticsConfig();
      ret.setSavedVersion(prefs.getString("VersionName", "*null*"));
      // A zero or negative stored period is clamped to one day, so a saved 0 becomes 1.
      ret.setPeriodDays(period > 0 ? period : 1);
      //设置上报策略和上报参数
      int policy = prefs.getInt("SendConfig", 2);
      // Stored code 1 means TOTAL; any other value, including the default 2, means INTERVAL,
      // matching the 1 or 2 that saveOnlineConfig writes.
      ret.setPolicy(policy == 1 ? AnalyticsConfig.SendType.TOTAL : AnalyticsConfig.SendType.INTERVAL);
      // When SendValue is absent, the default follows the policy: 100 for TOTAL, 1440 for
      // INTERVAL.
      ret.setIntervalMinutes(prefs.getInt("SendValue", policy == 1 ? 100 : 1440));
      
      //默认值 立即上报 打开错误日志
      ret.setReportImmediately(prefs.getBoolean("IsVersionRecord", true));
      ret.setReportEnabled(prefs.getBoolean("IsExceptionRecord", true));
      //打开自定义配置项支持
      ret.setCustomConfigEnabled(prefs.getBoolean("PostUseLong", true));
      //自定义配置项
      NdAnalyticsCustomConfig customCfg = new NdAnalyticsCustomConfig();
      // The config string is null and the extras are 0 when these keys were never written.
      customCfg.setConfig(prefs.getString("CustomConfig", null));
      //配置ID
      customCfg.setExtras(prefs.getLong("CustomConfig_Tag", 0));
      ret.setCustomConfig(customCfg);
      //上次正常上报发生时间
      long lastPostTime = prefs.getLong("UserConfig_UpdateTime", 0);
      long now = System.currentTimeMillis();
      // A stored time later than now is clamped to now, e.g. saved 5000 with now 3000 gives 3000,
      // so the last report never lies in the future.
      lastPostTime = lastPostTime <= now ? lastPostTime : now;
      ret.setLastReportTime(lastPostTime);
      //判定Config的状态
      //是否第一次运行，如果是，则设置为NULL
      //如果不是第一次运行，判断是否已过期、版本是否升级，是则设置为TIMEOUT，否则为VALID
      if(ret.isFirstRun())
      {
    	  customCfg.setStatus(NdAnalyticsCustomConfig.CONFIG_STATUS.NULL);
      }else if(ret.isReportDue() || ret.isVersionChanged(context))
      {
    	  customCfg.setStatus(NdAnalyticsCustomConfig.CONFIG_STATUS.TIMEOUT);
      }else
      {
    	  customCfg.setStatus(NdAnalyticsCustomConfig.CONFIG_STATUS.VALID);
      }
    }
    else if (use_default)
      ret = AnalyticsConfig.createDefault();

    // Null only when no config was saved and use_default is false.
    return ret;
  }

  /**
   * Replaces stat_map with a JSON array holding one {functionId, stattype} object per map entry,
   * where stattype is 1 for ACCUMULATIVE and 0 otherwise; an empty map is stored as [].
   */
  public boolean saveStatConfig(Context context, EventTypes stat)
  {
    SharedPreferences prefs = context.getSharedPreferences(sdk ? STAT_SDK_PREFS : STAT_PREFS, MODE);
    SharedPreferences.Editor editor = prefs.edit();

    JSONArray jArr = new JSONArray();
    java.util.Iterator<Map.Entry<String, EventTypes.EventType>> iterator = stat.getStatTypes().entrySet().iterator();

    while (iterator.hasNext())
    {
      Map.Entry<String, EventTypes.EventType> entry = iterator.next();
      JSONObject json;
      try
      {
        json = new JSONObject();
        json.put("functionId", entry.getKey());
        json.put("stattype", (entry.getValue() == EventTypes.EventType.ACCUMULATIVE) ? 1 : 0);
        jArr.put(json);
      }
      catch (JSONException e1)
      {
        // An entry that fails to serialize is logged and left out, and the remaining entries are
        // still saved.
        AnalyticsManager.logVerbose(TAG, e1.toString());
      }
    }

    editor.putString("stat_map", jArr.toString());

    return editor.commit();
  }

  /**
   * Writes every key that getOnlineConfig reads, so a later read restores the same values;
   * config.getCustomConfig() must not be null because it is dereferenced twice.
   */
  public boolean saveOnlineConfig(Context context, AnalyticsConfig config)
  {
    SharedPreferences prefs = context.getSharedPreferences(sdk ? OPTION_SDK_PREFS : OPTION_PREFS, MODE);
    SharedPreferences.Editor editor = prefs.edit();

    editor.putString("VersionName", config.getSavedVersion());
    editor.putInt("UpateConfig", config.getPeriodDays());
    editor.putInt("SendConfig", (config.getPolicy() == AnalyticsConfig.SendType.TOTAL ? 1 : 2));
    editor.putInt("SendValue", config.getIntervalMinutes());
    editor.putBoolean("IsVersionRecord", config.isReportImmediately());
    editor.putBoolean("IsExceptionRecord", config.isReportEnabled());
    editor.putBoolean("PostUseLong", config.isCustomConfigEnabled());
    editor.putString("CustomConfig", config.getCustomConfig().getConfig());
    editor.putLong("CustomConfig_Tag", config.getCustomConfig().getExtras());
    editor.putLong("UserConfig_UpdateTime", config.getLastReportTime());

    return editor.commit();
  }

  /**
   * Returns 0 if saveLastPostTime never ran, and clamps a stored future time to now, like
   * getOnlineConfig does.
   */
  public long getLastPostTime(Context context)
  {
    SharedPreferences prefs = context.getSharedPreferences(sdk ? OPTION_SDK_PREFS : OPTION_PREFS, MODE);

    long lastPostTime = prefs.getLong("last_post_milli", 0);
    long now = System.currentTimeMillis();
    lastPostTime = lastPostTime <= now ? lastPostTime : now;
    return lastPostTime;
  }

  /**
   * A missing stat_map gives createBlockAll() when use_default is true, otherwise null.
   */
  public EventTypes getStatConfig(Context context, boolean use_default)
  {
    EventTypes stat = null;

    SharedPreferences prefs = context.getSharedPreferences(sdk ? STAT_SDK_PREFS : STAT_PREFS, MODE);

    String str = prefs.getString("stat_map", null);
    
    if(str == null)
    {
    	if(use_default)
    	{
    		stat = EventTypes.createBlockAll();
    	}
    }
    else
    {
		stat = new EventTypes();
		// A parse error ends the loop, but entries registered before it stay in the returned
		// object, so a partly valid array yields a partial map.
		try
		{
			JSONArray jArr = new JSONArray(str);
			
			int len = jArr.length();
			
			for(int i = 0; i < len; i++)
			{
				JSONObject temp = jArr.getJSONObject(i);
				// stattype 1 maps to ACCUMULATIVE and any other number to NOT_ACCUMULATIVE,
				// mirroring the 1/0 written by saveStatConfig.
				stat.register(temp.getString("functionId"), 
						(temp.getInt("stattype") == 1) ? EventTypes.EventType.ACCUMULATIVE : EventTypes.EventType.NOT_ACCUMULATIVE);	
			}
		}
		catch (JSONException e1)
		{
			AnalyticsManager.logVerbose(TAG, e1.toString());
		}
    }
    
    return stat;
  }

  /**
   * Stores the current time under last_post_milli, the key getLastPostTime reads; it is kept apart
   * from UserConfig_UpdateTime.
   */
  public boolean saveLastPostTime(Context context)
  {
    SharedPreferences prefs = context.getSharedPreferences(sdk ? OPTION_SDK_PREFS : OPTION_PREFS, MODE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong("last_post_milli", System.currentTimeMillis());
    return editor.commit();
  }

}
