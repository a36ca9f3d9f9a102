/*
 * Tests Cell's typed getters, its string rendering and its setter validation, using a fresh Sheet
 * from a new Workbook before each test so cells never carry over between tests. Values go in
 * through Sheet.setCellValue and are read back through Sheet, Row and Cell getters. The private
 * helper calls a getter by name and expects an InvalidCellTypeException from it.
 */
package cn.seltanex.util.excel;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Test for Cell class
 */
public class CellUnitTest {

	private Sheet sheet;

	@Before
	public void setUp() {
		sheet = new Workbook().createSheet();
	}

	/**
	 * Reflection wraps whatever the getter throws in InvocationTargetException, so the check is on
	 * getCause; if the getter returns normally, the AssertionError from fail is not caught here
	 * and fails the test.
	 */
	private void assertInvalidType(Cell cell, String getter) throws Exception {
		try {
			Cell.class.getMethod(getter).invoke(cell);
			Assert.fail(getter + ": InvalidCellTypeException expected");
		} catch (java.lang.reflect.InvocationTargetException e) {
			Assert.assertTrue(getter, e.getCause() instanceof InvalidCellTypeException);
		}
	}

	@Test
	public void testTypedGetters() throws Exception {
		// Row 0 holds one value per column: a fractional double, numeric text, text with a leading
		// space, a double above the int range, boolean text, a boolean and a date.
		sheet.setCellValue(0, 0, 2.5);
		sheet.setCellValue(0, 1, "3.0");
		sheet.setCellValue(0, 2, " 42");
		sheet.setCellValue(0, 3, 3e9);
		sheet.setCellValue(0, 4, "TRUE");
		sheet.setCellValue(0, 5, true);
		Date date = new GregorianCalendar(2020, 0, 2, 3, 4, 5).getTime();
		sheet.setCellValue(0, 6, date);
		Assert.assertEquals(2.5, sheet.getCellDoubleValue(0, 0), 0);
		// The double 2.5 cannot be read as int, long or boolean.
		assertInvalidType(sheet.getCell(0, 0), "getIntValue");
		assertInvalidType(sheet.getCell(0, 0), "getLongValue");
		assertInvalidType(sheet.getCell(0, 0), "getBooleanValue");
		// Text is parsed strictly for whole numbers and loosely for doubles.
		Assert.assertEquals(3.0, sheet.getCellDoubleValue(0, 1), 0);
		assertInvalidType(sheet.getCell(0, 1), "getIntValue");
		// The leading space in " 42" makes the long read fail.
		assertInvalidType(sheet.getCell(0, 2), "getLongValue");
		assertInvalidType(sheet.getCell(0, 1), "getDateValue");
		// 3e9 is above Integer.MAX_VALUE (2147483647), so the int read fails, while the long read
		// below gives 3000000000.
		assertInvalidType(sheet.getCell(0, 3), "getIntValue");
		Row row = sheet.getRow(0);
		Assert.assertEquals(3000000000L, row.getCellLongValue(3));
		// Both the text "TRUE" and the boolean true read as true.
		Assert.assertTrue(row.getCellBooleanValue(4));
		Assert.assertTrue(row.getCellBooleanValue(5));
		assertInvalidType(row.getCell(5), "getDoubleValue");
		// Any number reads as a date, and a date is stored as a number.
		Assert.assertEquals(date, row.getCellDateValue(6));
		Assert.assertEquals(Cell.CellType.NUMERIC, row.getCell(6).getType());
		Assert.assertNotNull(row.getCellDateValue(0));
		// A missing cell throws for numbers and booleans but gives a null date.
		Assert.assertNull(row.getCellDateValue(9));
		try {
			row.getCellIntValue(9);
			Assert.fail("InvalidCellTypeException expected");
		} catch (InvalidCellTypeException e) {
		}
		// The text "42" reads as the int 42, and as a boolean it gives false instead of throwing.
		sheet.setCellValue(1, 0, "42");
		Assert.assertEquals(42, sheet.getCellIntValue(1, 0));
		Assert.assertFalse(sheet.getCellBooleanValue(1, 0));
	}

	@Test
	public void testGetValue() {
		sheet.setCellValue(0, 0, 3.0);
		sheet.setCellValue(0, 1, -2.5);
		sheet.setCellFormula(0, 2, "SUM(A1:B1)");
		sheet.setCellError(0, 3, (byte) 7);
		sheet.setCellValue(0, 4, false);
		// Passing true creates the cell, which starts out BLANK.
		Cell blank = sheet.getCell(0, 5, true);
		// A whole-number double renders without a fraction (3.0 as "3"), while -2.5 keeps it.
		Assert.assertEquals("3", sheet.getCellValue(0, 0));
		Assert.assertEquals("-2.5", sheet.getCellValue(0, 1));
		Assert.assertEquals("SUM(A1:B1)", sheet.getCellValue(0, 2));
		Assert.assertEquals(Cell.CellType.FORMULA, sheet.getCell(0, 2).getType());
		Assert.assertEquals("7", sheet.getCellValue(0, 3));
		Assert.assertEquals(Cell.CellType.ERROR, sheet.getCell(0, 3).getType());
		Assert.assertEquals("false", sheet.getCellValue(0, 4));
		Assert.assertEquals(Cell.CellType.BLANK, blank.getType());
		Assert.assertEquals("", blank.getValue());
	}

	@Test
	public void testSettersReject() {
		Cell cell = sheet.getCell(0, 0, true);
		// Each pair is a setValue parameter type and an argument it must reject: blank text, null
		// text, NaN, negative infinity and a null date.
		Object[][] calls = { { String.class, " \t" }, { String.class, null }, { double.class, Double.NaN },
				{ double.class, Double.NEGATIVE_INFINITY }, { Date.class, null } };
		for (Object[] call : calls) {
			try {
				Cell.class.getMethod("setValue", (Class<?>) call[0]).invoke(cell, call[1]);
				Assert.fail("IllegalArgumentException expected for " + call[1]);
			} catch (Exception e) {
				Assert.assertTrue(String.valueOf(call[1]), e.getCause() instanceof IllegalArgumentException);
			}
		}
		try {
			cell.setFormula(" ");
			Assert.fail("IllegalArgumentException expected");
		} catch (IllegalArgumentException e) {
		}
		// The rejected calls leave the cell BLANK, so a failed setter does not change the type.
		Assert.assertEquals(Cell.CellType.BLANK, cell.getType());
	}
}
