/*
 * Exercises Workbook's sheet creation, lookup and removal on a workbook read fresh from the
 * test.xls resource before every test. The assertions expect that file to hold three sheets named
 * Test1 to Test3 at indexes 0 to 2, so new sheets are expected to be appended from index 3 on. A
 * null name, a duplicate name or an out-of-range index must raise IllegalArgumentException. An
 * unknown name gives null on lookup and is ignored on removal.
 */
package cn.seltanex.util.excel;

import java.io.IOException;
import java.io.InputStream;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * {@link Workbook}的单元测试。
 * 
 */
public class WorkbookUnitTest {

  /**
   * 用来创建{@link #wb}的输入流。
   */
  private InputStream in;

  /**
   * 用来做测试的工作簿。
   */
  private Workbook wb;

  /**
   * 在每个测试方法调用之前被调用，用于创建测试用的独立环境。
   * 
   * @throws IOException 创建{@link #wb}时出现
   */
  @Before
  public void setUp() throws IOException {
    in = WorkbookUnitTest.class.getResourceAsStream("test.xls");
    // The workbook is rebuilt from a newly opened stream for each test, so sheets one test creates
    // or removes never reach another test.
    wb = new Workbook(in);
  }

  /**
   * 在每个测试方法调用之后被调用，用于清理每个测试独立的环境所占用的资源。
   * 
   * @throws IOException 关闭{@link #in}时出现
   */
  @After
  public void tearDown() throws IOException {
    // getResourceAsStream returns null when test.xls is not on the classpath, so the stream is
    // closed only when one was opened.
    if (in != null) {
      in.close();
    }
  }

  /**
   * 测试创建匿名工作表。
   */
  @Test
  public void testCreateAnonymousSheet() {
    // The loop starts at 4 because the file already holds three sheets: the first new sheet raises
    // the size to 4 and gets index 3, so each round expects size i and index i - 1.
    for (int i = 4; i <= 10; i++) {
      Sheet sheet = wb.createSheet();
      Assert.assertEquals("Invalid size", Integer.valueOf(i), Integer
          .valueOf(wb.size()));
      Assert.assertEquals("Invalid sheet index", Integer.valueOf(i - 1),
          Integer.valueOf(sheet.getIndex()));
    }
  }

  /**
   * 测试创建命名工作表。
   */
  @Test
  public void testCreateNamedSheet() {
    // 0-2为测试文件中已有的工作表，3-9为新创建的工作表，编号是连续的
    for (int i = 4; i <= 10; i++) {
      // The names continue after the file's own Test1 to Test3, so none of them clashes with an
      // existing sheet.
      Sheet sheet = wb.createSheet("Test" + i);
      Assert.assertEquals("Invalid workbook size", Integer.valueOf(i), Integer
          .valueOf(wb.size()));
      Assert.assertEquals("Invalid sheet name", "Test" + i, sheet.getName());
      Assert.assertEquals("Invalid sheet index", Integer.valueOf(i - 1),
          Integer.valueOf(sheet.getIndex()));
    }
  }

  /**
   * 测试创建空白名称工作表。
   */
  @Test
  public void testCreateNullNamedSheet() {
    try {
      // A null name is an error here, whereas getSheet with an unknown but non-null name returns
      // null instead of throwing.
      wb.createSheet(null);
      Assert.fail("IllegalArgumentException expected");
    }
    catch (IllegalArgumentException e) {
      // Pass test
    }
  }

  /**
   * 测试创建重名工作表。
   */
  @Test
  public void testCreateDuplicatedNamedSheet() {
    try {
      // Test1 already names sheet 0 of the loaded file, so this counts as a duplicate.
      wb.createSheet("Test1");
      Assert.fail("IllegalArgumentException expected");
    }
    catch (IllegalArgumentException e) {
      // Pass test
    }
  }

  /**
   * 测试按索引获取工作表。
   */
  @SuppressWarnings("unused")
  @Test
  public void testGetSheetByIndex() {
    // These seven sheets become Test4 to Test10, giving ten sheets in all.
    for (int i = 4; i <= 10; i++) {
      wb.createSheet("Test" + i);
    }
    for (int i = 1; i <= 10; i++) {
      // Index i - 1 must yield Test i for all ten sheets, which shows that creating sheets appends
      // them without reordering the loaded ones.
      Sheet sheet = wb.getSheet(i - 1);
      Assert.assertEquals("Invalid sheet name", "Test" + i, sheet.getName());
      Assert.assertEquals("Invalid sheet index", Integer.valueOf(i - 1),
          Integer.valueOf(sheet.getIndex()));
    }
  }

  /**
   * 尝试按负索引获取工作表。
   */
  @Test
  public void testGetSheetByNegativeIndex() {
    try {
      wb.getSheet(-1);
      Assert.fail("IllegalArgumentException expected");
    }
    catch (IllegalArgumentException e) {
      // Pass test
    }
  }

  /**
   * 尝试按过大索引获取工作表。
   */
  @Test
  public void testGetSheetByExcessiveIndex() {
    try {
      // 100 is far above the highest valid index, which is 2 for the untouched file.
      wb.getSheet(100);
      Assert.fail("IllegalArgumentException expected");
    }
    catch (IllegalArgumentException e) {
      // Pass test
    }
  }

  /**
   * 测试按名称获取工作表。
   */
  @SuppressWarnings("unused")
  @Test
  public void testGetSheetByName() {
    for (int i = 4; i <= 10; i++) {
      wb.createSheet("Test" + i);
    }
    for (int i = 1; i <= 10; i++) {
      // Lookup by name must find both loaded and newly created sheets and report the same index
      // that getSheet(int) uses.
      Sheet sheet = wb.getSheet("Test" + i);
      Assert.assertEquals("Invalid sheet name", "Test" + i, sheet.getName());
      Assert.assertEquals("Invalid sheet index", Integer.valueOf(i - 1),
          Integer.valueOf(sheet.getIndex()));
    }
  }

  /**
   * 尝试按空白名称获取工作表。
   */
  @Test
  public void testGetSheetByNullName() {
    try {
      wb.getSheet(null);
      Assert.fail("IllegalArgumentException expected");
    }
    catch (IllegalArgumentException e) {
      // Pass test
    }
  }

  /**
   * 尝试按不存在的名称获取工作表。
   */
  @Test
  public void testGetSheetByNonExistingName() {
    // Unlike a null name, a missing name is not an error and yields null.
    Assert.assertNull("Invalid result", wb.getSheet("non"));
  }

  /**
   * 测试按索引删除工作表。
   */
  @SuppressWarnings("unused")
  @Test
  public void testRemoveSheetByIndex() {
    for (int i = 4; i <= 10; i++) {
      wb.createSheet("Test" + i);
    }
    for (int i = 1; i <= 10; i++) {
      // Removing index 0 each time shifts the remaining sheets down. After round 1 the size is 9,
      // Test1 is gone and Test2 sits at index 0. Round i therefore removes Test i.
      wb.removeSheet(0);
      Assert.assertEquals("Invalid workbook size", Integer.valueOf(10 - i),
          Integer.valueOf(wb.size()));
      Assert.assertNull("Wrong sheet removed", wb.getSheet("Test" + i));
    }
  }

  /**
   * 尝试按负索引删除工作表。
   */
  @Test
  public void testRemoveSheetByNegativeIndex() {
    try {
      wb.removeSheet(-1);
      Assert.fail("IllegalArgumentException expected");
    }
    catch (IllegalArgumentException e) {
      // Pass test
    }
  }

  /**
   * 尝试按过大索引删除工作表。
   */
  @Test
  public void testRemoveSheetByExcessiveIndex() {
    try {
      wb.removeSheet(100);
      Assert.fail("IllegalArgumentException expected");
    }
    catch (IllegalArgumentException e) {
      // Pass test
    }
  }

  /**
   * 测试按名称删除工作表。
   */
  @Test
  public void testRemoveSheetByName() {
    for (int i = 4; i <= 10; i++) {
      wb.createSheet("Test" + i);
    }
    for (int i = 1; i <= 10; i++) {
      // Removing by name in creation order leaves the same sizes as removing by index, 10 - i
      // after round i.
      wb.removeSheet("Test" + i);
      Assert.assertEquals("Invalid workbook size", Integer.valueOf(10 - i),
          Integer.valueOf(wb.size()));
      Assert.assertNull("Wrong sheet removed", wb.getSheet("Test" + i));
    }
  }

  /**
   * 尝试按空白名称删除工作表。
   */
  @Test
  public void testRemoveSheetByNullName() {
    try {
      wb.removeSheet(null);
      Assert.fail("IllegalArgumentException expected");
    }
    catch (IllegalArgumentException e) {
      // The rejected call must leave the workbook untouched, still holding the three loaded
      // sheets.
      Assert.assertEquals("Invalid workbook size", Integer.valueOf(3),
          Integer.valueOf(wb.size()));
    }
  }

  /**
   * 尝试按不存在的名称删除工作表。
   */
  @Test
  public void testRemoveSheetByNonExistingName() {
    // A missing name is ignored rather than rejected: no exception is thrown and the size stays 3.
    wb.removeSheet("non");
    Assert.assertEquals("Invalid workbook size", Integer.valueOf(3), Integer
        .valueOf(wb.size()));
  }

}
