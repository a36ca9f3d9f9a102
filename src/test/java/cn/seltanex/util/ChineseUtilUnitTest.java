/*
 * Unit tests for ChineseUtil. They cover pinyin for a single character and for whole strings, with
 * and without separators and a placeholder, and every reading of a polyphonic character. They also
 * cover the Chinese-character check, ordering by pinyin, and conversion from full-width to
 * half-width.
 */
package cn.seltanex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ChineseUtilUnitTest {

	@Test
	public void testGetPinyin() {
		assertEquals("zhong", ChineseUtil.getPinyin('中'));
		assertNull(ChineseUtil.getPinyin('a'));
		assertEquals("zhongguo", ChineseUtil.getPinyin("中国"));
		assertEquals("lv-se-A-1", ChineseUtil.getPinyin("绿色A1", "-"));
		// With a third argument, each non-Chinese character, here x and !, becomes that
		// placeholder. With only a separator, as on the line above, A and 1 are kept as they are.
		assertEquals("bei jing _ _", ChineseUtil.getPinyin("北京x!", " ", "_"));
		// The readings come back as a list in a fixed order, xing first, so the assertion compares
		// the whole list.
		assertEquals(Arrays.asList("xing", "hang", "heng"), ChineseUtil.getPinyinList('行'));
		assertTrue(ChineseUtil.isChineseCharacter('中'));
		assertFalse(ChineseUtil.isChineseCharacter('z'));
	}

	/**
	 * Characters without pinyin sort before Chinese ones, and a prefix before the longer word.
	 */
	@Test
	public void testPinyinComparator() {
		List<String> words = Arrays.asList("中国", "北京市", "abc", "北京", "安", "ab");
		Collections.sort(words, ChineseUtil.PINYIN_COMPARATOR);
		assertEquals(Arrays.asList("ab", "abc", "安", "北京", "北京市", "中国"), words);
		assertEquals(0, ChineseUtil.compare("中", "中"));
	}

	@Test
	public void testGetBanJiaoString() {
		// Full-width letters, digits, punctuation and ideographic spaces map to their ASCII forms,
		// while the Chinese characters pass through unchanged.
		assertEquals("Hello, World! 123 中文", ChineseUtil.getBanJiaoString("Ｈｅｌｌｏ，　Ｗｏｒｌｄ！　１２３　中文"));
	}
}
