/*
 * Maps numeric codes to names for the build and resolve methods, using an address map loaded from
 * an encrypted cache file in the external storage's ndcommplatform/comm/adrs directory.
 * init(Context) runs loadCache, which parses the single cache file when its name checks out and it
 * was modified today. Otherwise it asks the server through AddresserRequest and PayUrlRequest for
 * a fresh copy, which writeCacheFile encrypts and stores. A downloaded copy reaches addressMap
 * only through a later parse, never directly. addressMap, cacheFilePath and lookupDisabled are
 * static and shared by all callers.
 */
package com.nd.commplatform.request;

import belvivik.TripleDesCipher;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.nd.commplatform.NdCallbackListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolHelper {

    /**
     * When true, lookupName returns the given default directly and consults neither the map nor
     * DeviceInfo2.
     */
    private static boolean lookupDisabled;
    /**
     * Created lazily by getInstance; the instance methods only forward to the static lookup.
     */
    private static ProtocolHelper instance;

    /**
     * Path of the one file accepted by prepareCacheFile, or null before that; the name and expiry
     * checks read it.
     */
    private static String cacheFilePath = null;
    /**
     * Code to name, filled only by parseCacheData.
     */
    private static HashMap<Integer, String> addressMap = new HashMap<Integer, String>();

    private ProtocolHelper() {
    }

    public static ProtocolHelper getInstance() {
        if (instance == null) {
            instance = new ProtocolHelper();
        }
        return instance;
    }

    /**
     * A missing or blank entry, such as "  ", is replaced by
     * DeviceInfo2.getDefaultName(defaultName).
     */
    public static String lookupName(int code, String defaultName) {
        if (!lookupDisabled) {
            String str = (String) addressMap.get(code);
            if (str == null || str.trim().equals("".trim())) {
                str = DeviceInfo2.getDefaultName(defaultName);
            }
            return str;
        }
        return defaultName;
    }

    /**
     * Returns null when the object is null, the key is absent or JSON null, or the value is not an
     * array.
     */
    private static JSONArray getJsonArray(JSONObject object, String key) {
        JSONArray jsonArray = null;
        if (object != null && !object.isNull(key)) {
            try {
                jsonArray = object.getJSONArray(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Does nothing while the map holds any entry. With no single cache file it fetches. With a
     * file whose content digest does not match its name, it clears the directory and fetches. With
     * a valid file it parses only if the file was modified today, and otherwise fetches and leaves
     * the map empty.
     */
    public static void loadCache(Context context) {
        if (addressMap == null || addressMap.isEmpty()) {
            if (prepareCacheFile()) {
                byte[] cacheData = readCacheFile();
                String digest = digestBytes(cacheData);
                if (isCacheNameValid(digest)) {
                    if (isCacheExpired()) {
                        fetchRemoteCache(context);
                    } else {
                        parseCacheData(cacheData);
                    }
                } else {
                    clearCache();
                    fetchRemoteCache(context);
                }
            } else {
                fetchRemoteCache(context);
            }
        }
    }

    public static void setLookupDisabled(boolean disabled) {
        lookupDisabled = disabled;
    }

    /**
     * Debug mode turns lookups off, so every build call returns its default name unchanged.
     */
    public static void setDebug(boolean debug) {
        setLookupDisabled(debug);
    }

    public static void init(Context context) {
        loadCache(context);
    }

    /**
     * The address map is loaded by init(Context) at start; until it is, each lookup falls back to
     * DeviceInfo2.getDefaultName, so there is nothing to do here.
     */
    public static void init() {
    }

    public static void ensureInit() {
        init();
    }

    // The names the requests call the lookup by.
    public static String buildUrl(int code, String defaultName) {
        return lookupName(code, defaultName);
    }

    public static String buildKey(int code, String defaultName) {
        return lookupName(code, defaultName);
    }

    /**
     * A short code is widened to int, so a short and an int of equal value resolve to the same
     * entry.
     */
    public static String buildCommand(short code, String defaultName) {
        return lookupName(code, defaultName);
    }

    public static String resolveCommand(short code, String defaultName) {
        return lookupName(code, defaultName);
    }

    public String build(short code, String defaultName) {
        return lookupName(code, defaultName);
    }

    public String buildAddress(int code, String defaultName) {
        return lookupName(code, defaultName);
    }

    public String buildHeader(short code, String defaultName) {
        return lookupName(code, defaultName);
    }

    // The cache file is named "<version digest>_<content digest>".
    private static boolean isCacheNameValid(String digest) {
        // Only the second part is checked here, against the digest of the file's bytes as read;
        // fetchRemoteCache compares the first part with the server's version. A name such as
        // "a_b_c" splits into three parts and fails.
        File cacheFile = new File(cacheFilePath);
        String[] nameParts = cacheFile.getName().split("_");
        if (nameParts != null && nameParts.length == 2) {
            String str = nameParts[1];
            if (digest == null || str == null || str.trim().equals("".trim()) || !str.equals(digest)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null for a null object, an absent or JSON-null key, or a conversion error.
     */
    private static String getJsonString(JSONObject object, String key) {
        String value = null;
        if (object != null && !object.isNull(key)) {
            try {
                value = object.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static void clearCache() {
        // Deletes every file in the cache directory; cacheFilePath keeps its value.
        File cacheDir = new File(getCacheDir());
        if ((!cacheDir.exists()) || (!cacheDir.isDirectory())) {
            return;
        }
        File[] files = cacheDir.listFiles();
        for (File file : files) {
            file.delete();
        }
    }

    private static void fetchRemoteCache(final Context context) {
        // The Handler is bound to the calling thread's Looper, so the request starts on that
        // thread after the current task returns, and the caller needs a Looper.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                AddresserRequest request = new AddresserRequest();
                request.start(context, new NdCallbackListener<HashMap<String, String>>() {
                    @Override
                    public void callback(int code, HashMap<String, String> result) {
                        // A non-zero code leaves both the cache file and the map unchanged.
                        if (code != 0) {
                            return;
                        }

                        // The server's version is digested the same way writeCacheFile digests the
                        // file name's first part, so equal digests mean the cached copy is current
                        // and nothing is downloaded.
                        String md5Digest = digestBytes(result.get("ver").getBytes());
                        // No single cache file was accepted, so there is nothing to compare
                        // against.
                        if (cacheFilePath == null) {
                            fetchAndStore(context, md5Digest, result.get("data"));
                        } else {
                            File cacheFile = new File(cacheFilePath);
                            String[] nameParts = cacheFile.getName().split("_");
                            if (nameParts != null && nameParts.length == 2) {
                                if (md5Digest.equals(nameParts[0])) {
                                    return;
                                }
                                fetchAndStore(context, md5Digest, result.get("data"));
                            } else {
                                fetchAndStore(context, md5Digest, result.get("data"));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the "data" value from the address response to PayUrlRequest, and stores the returned
     * text under the given version only when the code is 0.
     */
    private static void fetchAndStore(Context context, final String version, String data) {
        PayUrlRequest request = new PayUrlRequest();
        request.requestUrl(context, data, new NdCallbackListener<String>() {
            @Override
            public void callback(int code, String response) {
                if (code != 0) {
                    return;
                }
                writeCacheFile(response, version);
            }
        });
    }

    private static void writeCacheFile(String content, String version) {
        TripleDesCipher cipher = new TripleDesCipher("vendor.example");
        try {
            byte[] contentBytes = cipher.encryptString(content);
            // The name is the version's digest, "_", then the digest of the encrypted bytes, which
            // is exactly what isCacheNameValid recomputes from the file on the next load.
            String cacheFileName = new StringBuilder(String.valueOf(ProtocolHelper.digestBytes(version.getBytes()))).append("_").append(ProtocolHelper.digestBytes(contentBytes)).toString();
            // Clearing first leaves this as the only file in the directory, which prepareCacheFile
            // requires before it accepts the file.
            clearCache();
            File cacheFile = new File(new StringBuilder(String.valueOf(getCacheDir())).append(cacheFileName).toString());
            // mkdir creates only the adrs directory itself; its parents come from the earlier
            // mkdirs in prepareCacheFile.
            cacheFile.getParentFile().mkdir();
            cacheFile.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(cacheFile);
            outputStream.write(contentBytes);
            outputStream.flush();
            outputStream.close();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void parseCacheData(byte[] cacheData) {

        try {

            byte[] encryptData = cacheData;
            if (encryptData != null) {

                final TripleDesCipher cipher = new TripleDesCipher("vendor.example");
                byte[] jsonData = encryptData;
                try {
                    // If decryption throws, the raw bytes are parsed as they are.
                    jsonData = cipher.decrypt(encryptData);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                String jsonString = new String(jsonData, "utf-8");
                JSONObject rootJsonObject = new JSONObject(jsonString);
                // Expected shape: a "List" array of objects, each with a name under "U" and codes
                // under "A".
                JSONArray jsonArray = getJsonArray(rootJsonObject, "List");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0, n = jsonArray.length(); i < n; i++) {
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String userName = getJsonString(jsonObject, "U");
                            String userCodes = getJsonString(jsonObject, "A");
                            if (userCodes != null) {
                                // "A" holds a comma-separated list of codes that share the name in "U"
                                String codes[] = userCodes.split(",");
                                if (codes != null && codes.length > 0) {
                                    for (String strCode : codes) {
                                        // Example: {"U":"x","A":"101,102"} maps both 101 and 102
                                        // to "x". A code seen again later overwrites the earlier
                                        // name.
                                        addressMap.put(Integer.parseInt(strCode), userName);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Returns the MD5 hex string of the bytes, or null for null input, which makes
     * isCacheNameValid fail.
     */
    private static String digestBytes(byte[] bytes) {
        if (bytes != null) {
            return new CodecUtil().md5Hex(bytes);
        }
        return null;
    }

    /**
     * Ends with a separator, so callers append a file name directly: "<external
     * path>/ndcommplatform/comm/adrs/".
     */
    private static String getCacheDir() {
        String str = Environment.getExternalStorageDirectory().getPath();
        if (str == null || str.equals("")) {
            str = "/sdcard";
        }
        return new StringBuilder(String.valueOf(str)).append(File.separator).append("ndcommplatform").append(File.separator).append("comm").append(File.separator).append("adrs").append(File.separator).toString();
    }

    /**
     * Accepts the directory only when it holds exactly one file, and records that file's path.
     * Zero files are left alone, more than one are all deleted, and a missing directory is
     * created; all these cases return false.
     */
    private static boolean prepareCacheFile() {
        File cacheDir = new File(getCacheDir());
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            File[] files = cacheDir.listFiles();
            if (files == null) {
                return false;
            }
            if (files.length == 1) {
                cacheFilePath = files[0].getPath();
                return true;
            }
            for (File file : files) {
                file.delete();
            }
            return false;
        }
        cacheDir.mkdirs();
        return false;
    }

    // The cache counts as expired once the day of its last modification has passed.
    private static boolean isCacheExpired() {
        // Example: a file written at 23:59 counts as expired at 00:01 the next day, though it is
        // only two minutes old. Both dates use the default time zone.
        long lastModified = new File(cacheFilePath).lastModified();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date1 = dateFormat.format(new Date());
        String date2 = dateFormat.format(new Date(lastModified));
        return !date1.equals(date2);
    }

    /**
     * Builds a new array one chunk longer on each read. An empty file leaves buffer null, as does
     * any exception, and a null result makes loadCache clear the directory and fetch again.
     */
    private static byte[] readCacheFile() {
        try {
            FileInputStream fis = new FileInputStream(new File(cacheFilePath));
            byte[] buffer = (byte[]) null;
            byte[] buffer2 = new byte[1024];
            int read;
            while ((read = fis.read(buffer2)) != -1) {
                if (buffer == null) {
                    buffer = new byte[read];
                    System.arraycopy(buffer2, 0, buffer, 0, read);
                } else {
                    byte[] combined = new byte[buffer.length + read];
                    System.arraycopy(buffer, 0, combined, 0, buffer.length);
                    System.arraycopy(buffer2, 0, combined, buffer.length, read);
                    buffer = combined;
                }
            }
            return buffer;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
