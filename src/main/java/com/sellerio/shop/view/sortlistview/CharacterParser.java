/*
 * Turns text into lowercase, toneless pinyin one character at a time. It uses a single formatter
 * that the private constructor sets up once, and getInstance hands out the one shared instance.
 */
package com.sellerio.shop.view.sortlistview;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese text in lowercase pinyin without tones (pinyin4j); other characters are kept,
 * in lowercase.
 */
public class CharacterParser {
	private static final CharacterParser INSTANCE = new CharacterParser();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// With WITH_V, pinyin4j writes the ü vowel as 'v'.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return INSTANCE;
	}

	/** "顺丰速运" → "shunfengsuyun"; a character with several readings takes its first. */
	public String getSpelling(String text) {
		StringBuilder spelling = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// A character with no reading (a null or empty array, or the format exception above)
			// is appended as itself, lowercased, so "A1" gives "a1".
			spelling.append(pinyin == null || pinyin.length == 0 ? String.valueOf(Character.toLowerCase(c)) : pinyin[0]);
		}
		return spelling.toString();
	}
}
