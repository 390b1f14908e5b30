/*
 * Finds the distribution channel string from a chl element in the NdChannelId.xml asset, falling
 * back to a copy saved in the private file channel.ini. It rewrites that file whenever the asset
 * holds a non-blank value that differs from the saved one. initChannel caches the result in a
 * static field that getChannel returns, so getChannel gives null until initChannel has run.
 * fetchChannel repeats the same lookup, including the possible save, without updating that cache.
 * Read and write errors are swallowed, so callers get a blank or null channel instead of an
 * exception.
 */
package belvivik;

import android.content.Context;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 读取渠道ID
 * 
 *
 */
public class ChannelIdReader
{
  /**
   * Null until initChannel runs; later initChannel calls overwrite it.
   */
  private static String channelId = null;

  /**
   * 获取渠道ID。
   */
  public static String getChannel()
  {
    return channelId;
  }

  /**
   * Makes a single read of at most 256 bytes, so longer content is cut. The bytes are decoded with
   * the platform default charset and trimmed. Any exception, such as read returning -1 for an
   * empty file, leaves the initial value.
   */
  private static String readStream(InputStream is)
  {
    String channel = "";

    try
    {
      byte[] buffer = new byte[0x100];// 256 bytes
      int length = is.read(buffer);
      channel = new String(buffer, 0, length);
      channel = channel.trim();
      is.close();
    }
    catch (Exception e)
    {

    }
    return channel;
  }

  public static void initChannel(Context context)
  {
    // 修正保存的渠道号
    channelId = loadChannel(context);
  }

  /**
   * Overwrites channel.ini with the channel bytes in the default charset; open and write errors
   * are ignored, so a failed save only means the asset value is used again next time.
   */
  private static void saveChannel(Context context, String channel)
  {
    try
    {
      FileOutputStream fos = context.openFileOutput("channel.ini", Context.MODE_PRIVATE);
      // 新建文件并且访问模式为私有
      fos.write(channel.getBytes());
      fos.flush();
      fos.close();
    }
    catch (FileNotFoundException e)
    {

    }
    catch (IOException e)
    {

    }
  }

  private static boolean isBlank(final String s)
  {
    return (s == null || "".equals(s.trim()));
  }

  public static String fetchChannel(Context context)
  {
    // 修正保存的渠道号
    String chl = loadChannel(context);
    return chl;
  }

  /**
   * Walks every parser event; each chl start tag, matched case-insensitively, replaces the result
   * with its trimmed text, so the last chl wins. On a parse error the value found so far is
   * returned.
   */
  private static String parseChannelXml(InputStream is)
  {
    String stuff = "";
    XmlPullParser pp = Xml.newPullParser();

    try
    {
      pp.setInput(new BufferedReader(new InputStreamReader(is)));

      int eventType = pp.getEventType();

      while (true)
      {
        switch (eventType)
        {
        case XmlPullParser.START_TAG:
        {
          String tagName = pp.getName();
          if ("chl".equalsIgnoreCase(tagName))
          {
            stuff = pp.nextText();
            stuff = stuff.trim();
          }
          break;
        }
        case XmlPullParser.END_DOCUMENT:
        {
          // The normal exit from the endless loop; only an exception leaves it any other way.
          return stuff;
        }
        }
        eventType = pp.next();
      }
    }
    catch (XmlPullParserException e)
    {
      e.printStackTrace();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }

    return stuff;
  }

  private static String loadChannel(Context context)
  {
    // 修正保存的渠道号
    String chl = resolveChannel(context);
    return chl;
  }

  /**
   * Example: asset "abc" with saved "xyz" returns "abc" and saves it; a blank asset with saved
   * "xyz" returns "xyz" and writes nothing.
   */
  private static String resolveChannel(final Context context)
  {
    final String channelInAssets = readAssetChannel(context);
    final String channelInSaved = readSavedChannel(context);
    String resolvedChannel = isBlank(channelInAssets) ? // 如果assets中没有channel信息，或者channel信息是空字符串
        channelInSaved : // 采用保存的channel信息
        // 有合法的channel信息
        channelInAssets;

    // assets中的渠道号与保存的不同时重新保存
    if (!isBlank(channelInAssets) && !channelInAssets.equals(channelInSaved))
    {
      saveChannel(context, channelInAssets.trim());
    }

    return resolvedChannel;
  }

  /**
   * Null when channel.ini does not exist yet.
   */
  private static String readSavedChannel(Context context)
  {
    String channelInSaved = null;
    try
    {
      channelInSaved = readStream(context.openFileInput("channel.ini"));
    }
    catch (FileNotFoundException e)
    {

    }
    return channelInSaved;
  }

  /**
   * Null when the asset cannot be opened, which resolveChannel treats like a blank value.
   */
  private static String readAssetChannel(final Context context)
  {
    try
    {
      return parseChannelXml(context.getAssets().open("NdChannelId.xml"));
    }
    catch (IOException e)
    {

    }
    return null;
  }
}
