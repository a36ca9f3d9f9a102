/*
 * Builds two static lookup tables when the class initializes and answers character queries from
 * them: pinyin.xml, parsed with dom4j, gives each character its list of readings, and the two
 * lines of qj.txt give a character-to-character substitution table. The comparison, conversion and
 * character test read the first table, getBanJiaoString the second. Any exception while loading
 * ends class initialization with ExceptionInInitializerError.
 */
package cn.seltanex.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 中文工具类
 * 
 */
public class ChineseUtil {
	/**
	 * 汉字到拼音列表的映射
	 * 
	 */
	private static Map<Character, List<String>> pinyinMap = new HashMap<Character, List<String>>();
	/**
	 * Filled from qj.txt: the key is a character of the first line, the value the character at the
	 * same index of the second line.
	 */
	private static Map<Character, Character> quanjiaoMap = new HashMap<Character, Character>();

	static {
		loadPinyinMap();
		loadQuanjiaoMap();
	}

	private static void loadPinyinMap() {
		InputStream in = ChineseUtil.class.getClassLoader().getResourceAsStream("pinyin.xml");
		try {
			try {
				SAXReader saxReader = new SAXReader();
				Document document = saxReader.read(in);
				Element root = document.getRootElement();
				for (Object object : root.elements()) {
					Element e = (Element) object;
					// Only the first character of the trimmed char attribute is the key; each
					// child element adds one reading in document order, and a repeated character
					// replaces its earlier entry.
					char ch = e.attributeValue("char").trim().charAt(0);
					List<String> pyList = new ArrayList<String>();
					for (Object pe : e.elements()) {
						pyList.add(((Element) pe).getTextTrim());
					}
					pinyinMap.put(ch, pyList);
				}
			} catch (DocumentException e) {
				throw new ExceptionInInitializerError(e);
			}
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				throw new ExceptionInInitializerError(e);
			}
		}
	}

	private static void loadQuanjiaoMap() {
		InputStream in = ChineseUtil.class.getClassLoader().getResourceAsStream("qj.txt");
		try {
			// The second line must be at least as long as the first, or charAt throws while the
			// map is built.
			Scanner scanner = new Scanner(in, "utf8");
			String qj = scanner.nextLine();
			String bj = scanner.nextLine();
			for (int i = 0; i < qj.length(); i++) {
				quanjiaoMap.put(qj.charAt(i), bj.charAt(i));
			}
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				throw new ExceptionInInitializerError(e);
			}
		}
	}

	/**
	 * 按拼音比较两个字符串
	 * 
	 */
	public static int compare(String a, String b) {
		int len = Math.min(a.length(), b.length());
		for (int i = 0; i < len; i++) {
			char c1 = a.charAt(i);
			char c2 = b.charAt(i);
			// For a differing pair, two characters without readings compare by code unit, a
			// character with a reading sorts after one without, and two with readings compare by
			// first reading. Equal first readings give 0 and the scan goes on.
			if (c1 != c2) {
				String p1 = getPinyin(c1);
				String p2 = getPinyin(c2);
				int ret;
				if (p1 == null && p2 == null) {
					if (c1 < c2) {
						ret = -1;
					} else if (c1 > c2) {
						ret = 1;
					} else {
						ret = 0;
					}
				} else if (p1 == null) {
					ret = -1;
				} else if (p2 == null) {
					ret = 1;
				} else {
					ret = p1.compareTo(p2);
				}
				if (ret != 0) {
					return ret;
				}
			}
		}
		// All compared positions tied, so the shorter string comes first: compare("ab", "abc") is
		// -1.
		if (a.length() < b.length()) {
			return -1;
		} else if (a.length() > b.length()) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * 按拼音比较字符串的比较器
	 * 
	 */
	public final static Comparator<String> PINYIN_COMPARATOR = new Comparator<String>() {
		public int compare(String a, String b) {
			return ChineseUtil.compare(a, b);
		}
	};

	/**
	 * 判断一个字符是否为中文字符
	 * 
	 */
	public static boolean isChineseCharacter(char c) {
		if (pinyinMap.get(c) != null) {
			return true;
		}
		return false;
	}

	/**
	 * 返回一个汉字第一个拼音字符
	 * 
	 */
	public static String getPinyin(char c) {
		List<String> pyList = pinyinMap.get(c);
		if (pyList == null) {
			return null;
		}
		// Returns the first reading listed in pinyin.xml; an entry with no child elements would
		// make get(0) throw.
		return pyList.get(0);
	}

	/**
	 * 返回一个汉字的所有拼音
	 * 
	 */
	public static List<String> getPinyinList(char c) {
		return pinyinMap.get(c);
	}

	/**
	 * 返回字符串转换成拼音之后的拼音，非汉字字符保留
	 * 
	 */
	public static String getPinyin(String s) {
		return getPinyin(s, "", null);
	}

	/**
	 * 返回字符串转换成拼音之后的拼音，非汉字字符保留
	 * 
	 */
	public static String getPinyin(String s, String separator) {
		return getPinyin(s, separator, null);
	}

	/**
	 * 返回字符串转换成拼音之后的拼音，非汉字字符使用replacement字符串替换，如果replacement为null则不进行替换
	 * 
	 */
	public static String getPinyin(String s, String separator, String replacement) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			String py = getPinyin(s.charAt(i));
			if (py == null) {
				if (replacement != null) {
					py = replacement;
				} else {
					py = Character.toString(s.charAt(i));
				}
			}
			// The separator goes in only once the buffer holds text, so with separator "-" and
			// replacement "*", two characters without readings give "*-*", while an empty
			// replacement at the start adds nothing.
			if (buf.length() > 0) {
				buf.append(separator);
			}
			buf.append(py);
		}
		return buf.toString();
	}

	/** 返回文本的半角字符 */
	public static String getBanJiaoString(String s) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			// Characters absent from the qj.txt table pass through unchanged.
			if (quanjiaoMap.get(ch) != null) {
				ch = quanjiaoMap.get(ch);
			}
			builder.append(ch);
		}
		return builder.toString();
	}

}
