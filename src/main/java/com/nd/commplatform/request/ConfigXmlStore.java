/*
 * Persists login-related settings (user name, auto-login sign and flag, save-password flag, SIM
 * number and a mark time) as a small XML file on external storage. An instance starts with empty
 * or false defaults. load() overwrites the fields found in the file, the setters change memory
 * only, and save() rewrites the whole file from every field. Because save() writes all six values,
 * a caller that changes one value should load() first, as saveMarkTime does, or the other stored
 * values are replaced by the defaults. load() and save() do nothing and return false unless
 * external storage is mounted.
 */
package com.nd.commplatform.request;

import android.os.Environment;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class ConfigXmlStore {
	private static final String PREFERENCE_DIR = "ndcommplatform/preference";
	private static final String CONFIG_FILE_NAME = "config.xml";
	private static final String ROOT_TAG = "config";
	private static final String USER_NAME_TAG = "userName";
	private static final String AUTO_LOGIN_SIGN_TAG = "autoLoginSign";
	private static final String AUTO_LOGIN_TAG = "autoLogin";
	private static final String SAVE_PASSWORD_TAG = "isSavePassword";
	private static final String SIM_NUM_TAG = "simNum";
	private static final String MARK_TIME_TAG = "markTime";

	/**
	 * Null selects config.xml; any other value is used as the file name in the same directory.
	 */
	protected String fileName;
	protected String userName;
	protected String autoLoginSign;
	protected boolean autoLogin;
	protected boolean savePassword;
	protected String simNum;
	protected long markTime;

	/**
	 * Loads before stamping so the other stored values are written back unchanged; the stamp is
	 * wall-clock milliseconds.
	 */
	public static void saveMarkTime() {
		ConfigXmlStore config = new ConfigXmlStore(null);
		config.load();
		config.markTime = System.currentTimeMillis();
		config.save();
	}

	/**
	 * Expired means more than 24 hours (1000*60*60*24 = 86,400,000 ms) have passed since the
	 * stored mark. No mark (0) counts as not expired, and so does a mark at or after the current
	 * time. For example, a mark saved at T reads as expired from T+86,400,001 ms on.
	 */
	public static boolean isMarkExpired() {
		boolean isExpired = false;
		ConfigXmlStore config = new ConfigXmlStore(null);
		config.load();
		if (0 != config.markTime) {
			long now = System.currentTimeMillis();
			if (now > config.markTime) {
				if (now - config.markTime > 1000 * 60 * 60 * 24) {
					isExpired = true;
				}
			}
		}
		return isExpired;
	}

	public ConfigXmlStore(String fileName) {
		this.fileName = fileName;
		this.userName = "";
		this.autoLoginSign = "";
		this.autoLogin = false;
		this.savePassword = false;
		this.simNum = "";
		this.markTime = 0;
	}

	/**
	 * Builds <external root>/ndcommplatform/preference/<name> and creates the directory as a side
	 * effect, so asking for the path can touch storage. An empty root falls back to /sdcard.
	 */
	private String getConfigFilePath() {
		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		if (sdcardPath == null || sdcardPath.equals(""))
			sdcardPath = "/sdcard";
		File dir = new File(sdcardPath + File.separator + PREFERENCE_DIR);
		dir.mkdirs();
		return dir.getPath()
				+ File.separator
				+ ((fileName == null) ? CONFIG_FILE_NAME : fileName);
	}

	/**
	 * Returns true only when the whole file was parsed without an exception.
	 */
	public boolean load() {
		boolean ret = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String configFilePath = getConfigFilePath();
			File file = new File(configFilePath);
			// A missing file returns false and leaves every field at its current value, which for
			// a new instance means the constructor defaults.
			if (!file.exists())
				return false;

			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				// Entity expansion is turned off, and DOCTYPE declarations are rejected where the
				// parser supports that feature. If it does not, the exception is ignored and
				// parsing goes on.
				factory.setExpandEntityReferences(false);
				try {
					factory.setFeature(
							"http://apache.org/xml/features/disallow-doctype-decl",
							true);
				} catch (ParserConfigurationException e) {
					// parser does not support this feature
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document document = builder.parse(file);
				NodeList nodeList = document.getDocumentElement()
						.getChildNodes();
				int nodeCount = nodeList.getLength();

				for (int i = 0; i < nodeCount; i++) {
					Node childNode = nodeList.item(i);
					if (childNode.getNodeType() == Node.ELEMENT_NODE) {
						Element element = (Element) childNode;
						// Empty elements such as <simNum/> have no child and are skipped, so the
						// field keeps its prior value.
						if (element.getFirstChild() == null)
							continue;
						String nodeName = element.getNodeName();
						// Only the first child is read. If it is not a text node its value is
						// null, which is treated as empty.
						String nodeValue = element.getFirstChild()
								.getNodeValue();
						if (null == nodeValue)
							nodeValue = "";
						// Tags match case-insensitively and unknown tags are ignored. userName is
						// URL-decoded here to mirror the encoding in save().
						if (nodeName.equalsIgnoreCase(USER_NAME_TAG)) {
							this.userName = URLDecoder.decode(nodeValue);
						} else if (nodeName
								.equalsIgnoreCase(AUTO_LOGIN_SIGN_TAG)) {
							this.autoLoginSign = nodeValue;
						} else if (nodeName.equalsIgnoreCase(AUTO_LOGIN_TAG)) {
							// Empty text or "0" gives false and any other text gives true, so "1"
							// and "yes" both read as true.
							this.autoLogin = (nodeValue.length() ==0) ? false : !nodeValue.equalsIgnoreCase("0");
						} else if (nodeName
								.equalsIgnoreCase(SAVE_PASSWORD_TAG)) {
							this.savePassword = (nodeValue.length() ==0) ? false : !nodeValue.equalsIgnoreCase("0");
						} else if (nodeName.equalsIgnoreCase(SIM_NUM_TAG)) {
							this.simNum = nodeValue;
						} else if (nodeName.equalsIgnoreCase(MARK_TIME_TAG)) {
							// A non-numeric value throws, and the generic catch below ends the
							// load with false. Fields assigned from earlier elements keep their
							// new values.
							this.markTime = nodeValue.length() == 0 ? 0 : Long
									.parseLong(nodeValue);
						}
					}
				}
				ret = true;
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
			} catch (SAXException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Changes memory only; call save() to persist. Always returns true, like the other setters.
	 */
	public boolean setUserName(String userName) {
		this.userName = userName;
		return true;
	}

	public boolean setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
		return true;
	}

	public boolean save() {
		boolean ret = false;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			XmlSerializer xmlSerializer = Xml.newSerializer();
			StringWriter stringWriter = new StringWriter();
			try {
				xmlSerializer.setOutput(stringWriter);
				// The XML is built fully in memory first. The file is opened only after
				// endDocument, so a serializer failure leaves the existing file untouched.
				xmlSerializer.startDocument("UTF-8", true);
				xmlSerializer.startTag("", ROOT_TAG);

				xmlSerializer.startTag("", USER_NAME_TAG);
				// URL-encoded so that load() can decode it back; the other strings are written as
				// they are.
				xmlSerializer.text(URLEncoder.encode(userName));
				xmlSerializer.endTag("", USER_NAME_TAG);

				xmlSerializer.startTag("", AUTO_LOGIN_SIGN_TAG);
				xmlSerializer.text(autoLoginSign);
				xmlSerializer.endTag("", AUTO_LOGIN_SIGN_TAG);

				xmlSerializer.startTag("", AUTO_LOGIN_TAG);
				// Booleans are stored as "1" or "0", which load() reads back through its
				// "0"-means-false rule.
				xmlSerializer.text(autoLogin? "1" : "0");
				xmlSerializer.endTag("", AUTO_LOGIN_TAG);

				xmlSerializer.startTag("", SAVE_PASSWORD_TAG);
				xmlSerializer.text(savePassword ? "1" : "0");
				xmlSerializer.endTag("", SAVE_PASSWORD_TAG);

				xmlSerializer.startTag("", SIM_NUM_TAG);
				xmlSerializer.text(simNum);
				xmlSerializer.endTag("", SIM_NUM_TAG);

				xmlSerializer.startTag("", MARK_TIME_TAG);
				// Written as a decimal string that load() parses with Long.parseLong; 0 means no
				// time has been set.
				xmlSerializer.text("" + markTime);
				xmlSerializer.endTag("", MARK_TIME_TAG);

				xmlSerializer.endTag("", ROOT_TAG);
				xmlSerializer.endDocument();

				String content = stringWriter.toString();
				// Opening the stream truncates and replaces the previous file contents.
				FileOutputStream fis = new FileOutputStream(getConfigFilePath());
				OutputStreamWriter outStreamWriter = new OutputStreamWriter(fis);
				outStreamWriter.write(content);
				outStreamWriter.close();
				fis.close();
				ret = true;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public boolean setAutoLoginSign(String autoLoginSign) {
		this.autoLoginSign = autoLoginSign;
		return true;
	}

	public boolean setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
		return true;
	}

	public boolean setSimNum(String simNum) {
		this.simNum = simNum;
		return true;
	}

	public String getUserName() {
		return userName;
	}

	public String getAutoLoginSign() {
		return autoLoginSign;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public boolean isSavePassword() {
		return savePassword;
	}

	public String getSimNum() {
		return simNum;
	}

}
