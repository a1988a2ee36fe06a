package com.security.antivirus.scan.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits text into tokens, giving each Chinese character its pinyin (through ICU's Han-Latin).
 */
public class PinyinHelper {

    public static class PinyinToken {
        // 1: other text, 2: a Chinese character with its pinyin
        public int type;
        public String pinyin;
        public String raw;
    }

    private static PinyinHelper instance;
    private final Transliterator transliterator;

    private PinyinHelper() {
        transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    public static synchronized PinyinHelper getInstance() {
        if (instance == null) {
            instance = new PinyinHelper();
        }
        return instance;
    }

    /**
     * One token per character; null for null or empty input.
     */
    public ArrayList<PinyinToken> convert(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        ArrayList<PinyinToken> tokens = new ArrayList<PinyinToken>();
        for (int i = 0; i < text.length(); i++) {
            PinyinToken token = new PinyinToken();
            token.raw = String.valueOf(text.charAt(i));
            if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN) {
                token.type = 2;
                token.pinyin = transliterator.transliterate(token.raw);
            } else {
                token.type = 1;
                token.pinyin = token.raw;
            }
            tokens.add(token);
        }
        return tokens;
    }
}
