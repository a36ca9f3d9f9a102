package cn.seltanex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;

public class UnitTestUtilUnitTest {

	/**
	 * Lines written with or without a final separator read back the same, and the class path of a
	 * class holds its .class file under the package folders.
	 */
	@Test
	public void testWriteReadAndClassPath() throws Exception {
		File file = File.createTempFile("unittestutil", ".txt");
		try {
			UnitTestUtil.writeFile(file.getPath(), new String[] { "a", "b" });
			assertEquals("a\nb", UnitTestUtil.read(new FileInputStream(file)));
			assertEquals(2 + 2 * System.lineSeparator().length(), file.length());
			UnitTestUtil.writeFile(file.getPath(), new String[] { "c", "d" }, false);
			assertEquals("c\nd", UnitTestUtil.read(new FileInputStream(file)));
			assertEquals(2 + System.lineSeparator().length(), file.length());
			UnitTestUtil.writeFile(file.getPath(), "e");
			assertEquals("e", UnitTestUtil.read(new FileInputStream(file)));
		} finally {
			file.delete();
		}
		String root = UnitTestUtil.getClassPath(ReflectionUtil.class);
		assertTrue(new File(root, "cn/seltanex/util/ReflectionUtil.class").isFile());
	}
}
