package com.nd.commplatform.request;

import android.content.Context;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Upper-case pinyin of a name, whole or as initials, for sorting and searching friends; other
 * characters are only upper-cased.
 */
public class PinyinHelper {
	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static String toPinyin(Context context, String text) {
		return convert(text, false);
	}

	public static String toPinyinInitials(Context context, String text) {
		return convert(text, true);
	}

	private static String convert(String text, boolean initials) {
		StringBuilder sb = new StringBuilder();
		if (text != null) {
			for (char c : text.toCharArray()) {
				String[] pinyin = null;
				try {
					pinyin = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					// The format above is a valid combination.
				}
				if (pinyin == null || pinyin.length == 0) {
					sb.append(Character.toUpperCase(c));
				} else {
					sb.append(initials ? pinyin[0].substring(0, 1) : pinyin[0]);
				}
			}
		}
		return sb.toString();
	}
}
