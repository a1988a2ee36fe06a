package com.security.antivirus.scan.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils2 {
	
	/**
	 * Null or empty conversion yields "". Tokens other than type 2 keep their raw text, and the
	 * whole result is lowercased.
	 */
	public static String toPinyin(String chineseStr) {
		ArrayList<PinyinHelper.PinyinToken> arrayList = PinyinHelper.getInstance().convert(chineseStr);

		StringBuilder sb = new StringBuilder();
		if (arrayList != null && arrayList.size() > 0) {
			for (PinyinHelper.PinyinToken pinyinToken : arrayList) {
				// tokens of type 2 are appended by their pinyin form
				if (2 == pinyinToken.type) {
					sb.append(pinyinToken.pinyin);
				} else {
					sb.append(pinyinToken.raw);
				}
			}
		}
		return sb.toString().toLowerCase();
	}

	/**
	 * Sorts in place by the trimmed, lowercased pinyin of each key; pinyin is recomputed on every
	 * comparison. A null extractor treats all items as equal, leaving order unchanged. A null key
	 * sorts as "null".
	 */
	public static<T> void sortByPinyin(final List<T> list, final KeyExtractor extractor) {
		Collections.sort(list, new Comparator<T>() {
			public int compare(T o1, T o2) {
				int compare = 0;
				if(extractor == null) {
					return compare;
				}

				String string1 = toPinyin(String.valueOf(extractor.extract(o1))).toLowerCase();
				String string2 = toPinyin(String.valueOf(extractor.extract(o2))).toLowerCase();

				string1 = trimText(string1);
				string2 = trimText(string2);

				compare = string1.compareTo(string2);
				return compare;
			}
		});
	}

	public static String trimText(String text) {
		if (text == null || "".equals(text)) {
			return "";
		}

		// Newlines are removed everywhere, not only at the ends.
		text = text.replaceAll("\n", "");

		// strip leading and trailing whitespace
		Pattern p = Pattern.compile("(^\\s*)|(\\s*$)");
		Matcher m = p.matcher(text);
		text = m.replaceAll("");
		return text;
	}

	public interface KeyExtractor {
		Object extract(Object r);
	}
}
