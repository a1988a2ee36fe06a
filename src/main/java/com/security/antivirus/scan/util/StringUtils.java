/*
 * Provides string helpers: an MD5 hex digest, null and empty checks, an email pattern test,
 * locale-aware percent text, and pinyin-based sorting. sortByPinyin builds on toPinyin and
 * trimText, so both keys are converted, lower-cased and trimmed the same way before they are
 * compared.
 */
package com.security.antivirus.scan.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Returns the digest as 32 lowercase hex digits, and returns null only if MD5 is unavailable.
     * A null input throws, because only NoSuchAlgorithmException is caught. getBytes uses the
     * platform default charset.
     */
    public static String md5(String s) {
        MessageDigest digest;
        String hash = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF keeps negative bytes positive. Padding makes single digits two
                // wide, so byte 0x0a gives "0a" rather than "a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() == 1)
                    h = "0" + h;
                hexString.append(h);
            }
            hash = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return hash;
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * The local part is one or more runs of word characters and listed symbols joined by single
     * dots. The domain is one or more labels ending in a dot, followed by 2 to 6 letters. A null
     * address throws inside the try and gives false.
     */
    public static boolean isEmail(String email) {
        boolean isValid = false;

        String expression = "^[\\w!#$%&’*+/=?`{|}~^-]+(?:\\.[\\w!#$%&’*+/=?`{|}~^-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,6}$";
        CharSequence inputStr = email;

        try {
            Pattern pattern = Pattern.compile(expression);
            Matcher matcher = pattern.matcher(inputStr);
            if (matcher.matches()) {
                isValid = true;
            }
        } catch (Exception e) {
        }

        return isValid;
    }

    public static String formatPercent(int value) {
        // Turkish puts the sign first, so 50 gives "%50". Other locales give "50%".
        return LocaleManager.isTurkish() ? "%" + value : value + "%";
    }

    public static String firstNonEmpty(String strA, String strB) {
        return !TextUtils.isEmpty(strA) ? strA : strB;
    }

    public static boolean isListEmpty(List list) {
        return list == null || list.isEmpty();
    }

	
	public static String toPinyin(String chineseStr) {
		// Converts each token, then lower-cases the joined result. A null or empty token list
		// gives "".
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

	public static<T> void sortByPinyin(final List<T> list, final KeyExtractor extractor) {
		Collections.sort(list, new Comparator<T>() {
			public int compare(T o1, T o2) {
				int compare = 0;
				// With no extractor, every pair compares equal, and the stable Collections.sort
				// keeps the original order.
				if(extractor == null) {
					return compare;
				}

				// Keys go through String.valueOf, so a null key is sorted as the text "null".
				String string1 = toPinyin(String.valueOf(extractor.extract(o1))).toLowerCase();
				String string2 = toPinyin(String.valueOf(extractor.extract(o2))).toLowerCase();

				string1 = trimText(string1);
				string2 = trimText(string2);

				compare = string1.compareTo(string2);
				return compare;
			}
		});
	}

	/**
	 * Returns "" for null or empty input. Otherwise it removes every newline, even inside the
	 * text, then strips whitespace from both ends. For example, " a\nb " gives "ab".
	 */
	public static String trimText(String text) {
		if (text == null || "".equals(text)) {
			return "";
		}

		text = text.replaceAll("\n", "");

		// strip leading and trailing whitespace
		Pattern p = Pattern.compile("(^\\s*)|(\\s*$)");
		Matcher m = p.matcher(text);
		text = m.replaceAll("");
		return text;
	}

	/**
	 * Supplies the object whose text form is the sort key for sortByPinyin.
	 */
	public interface KeyExtractor {
		Object extract(Object r);
	}
}
