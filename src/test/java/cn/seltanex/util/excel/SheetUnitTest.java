/*
 * Unit tests for Sheet that load a workbook from the test.xls resource next to this class and
 * check the Sheet methods against that file's layout. Expected row and cell positions are written
 * into each test. Several reads also delete empty rows, so the tests check the visible results,
 * not the raw file. setUp rebuilds the workbook before every test, so renames, removals and writes
 * in one test never reach another.
 */
package cn.seltanex.util.excel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class SheetUnitTest {
	private InputStream in;
	private Workbook wb;
	private Sheet[] sheets;
	/**
	 * Random row numbers let testRemoveRow hit rows that exist, rows that are already gone, and
	 * repeats.
	 */
	private Random rand = new Random();

	@Before
	public void setUp() throws IOException {
		in = SheetUnitTest.class.getResourceAsStream("test.xls");
		// Workbook reads the whole stream when it is built; tearDown only closes the resource
		// stream afterwards.
		wb = new Workbook(in);
		sheets = new Sheet[wb.size()];
		for (int i = 0; i < sheets.length; i++)
			sheets[i] = wb.getSheet(i);
	}

	@After
	public void tearDown() throws IOException {
		if (in != null)
			in.close();
	}

	@Test
	public void testGetName() {
		for (int i = 0; i < sheets.length; i++)
			Assert.assertEquals("Incorrect name", "Test" + (i + 1), sheets[i].getName());
	}

	@Test
	public void testSetName() throws IOException {
		for (int i = 0; i < sheets.length; i++) {
			// The indexes stay the same across the rename, because Sheet.setName writes through
			// its index without touching Workbook's name map.
			sheets[i].setName("test" + i);
			Assert.assertEquals("Incorrect name", "test" + i, sheets[i].getName());
		}
	}

	@Test
	public void testSetNullName() throws IOException {
		for (int i = 0; i < sheets.length; i++) {
			try {
				sheets[i].setName(null);
				Assert.fail("IllegalArgumentException expected");
			} catch (IllegalArgumentException e) {
			}
		}
	}

	@Test
	public void testGetIndex() {
		for (int i = 0; i < sheets.length; i++) {
			Assert.assertEquals("Incorrect index", i, sheets[i].getIndex());
		}
	}

	@Test
	public void testRemoveRow() {
		for (int i = 0; i < sheets.length; i++) {
			for (int j = 0; j < 100; j++) {
				// k lies in 0..9. Removing a row that is missing or already removed does nothing,
				// and afterwards getRow must still return null.
				int k = rand.nextInt(10);
				sheets[i].removeRow(k);
				Assert.assertNull(String.format("Incorrect result %d %d", i, k), sheets[i].getRow(k));
			}
		}
	}

	@Test
	public void testRemoveOnlyRow() {
		// One cell makes row 0 both the only row and the last row. That is the case private
		// removeRow(HSSFRow) handles by creating a temporary row 1 before dropping row 0.
		Sheet sheet = new Workbook().createSheet();
		sheet.setCellValue(0, 0, "x");
		Assert.assertEquals(0, sheet.getLastRowNum());
		sheet.removeRow(0);
		// getLastRowNum reports -1 once no row is left to return.
		Assert.assertEquals(-1, sheet.getLastRowNum());
	}

	@Test
	public void testRemoveRowWithNegativeIndex() {
		for (int i = 0; i < sheets.length; i++) {
			try {
				sheets[i].removeRow(-1);
				Assert.fail("IllegalArgumentException expected");
			} catch (IllegalArgumentException e) {
			}
		}
	}

	@Test
	public void testGetRow() {
		for (int i = 0; i < 10; i++) {
			Row row = sheets[0].getRow(i);
			// getRow returns null both for a row that is missing and for one that is present but
			// empty, which it also removes. So this check cannot tell the two apart.
			if (i == 2 || i == 6 || i > 7) {
				Assert.assertNull(String.format("Incorrect result %d", i), row);
			} else {
				Assert.assertEquals("Incorrect row number", i, row.getRowNum());
			}
		}
	}

	@Test
	public void testGetRowWithNegativeIndex() {
		for (int i = 0; i < sheets.length; i++) {
			try {
				sheets[i].getRow(-1);
				Assert.fail("IllegalArgumentException expected");
			} catch (IllegalArgumentException e) {
			}
		}
	}

	@Test
	public void testGetCell() {
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				Cell cell = sheets[0].getCell(i, j);
				// These are the cells sheet 0 holds. getCell passes create=false, so every other
				// position must come back null rather than as a new cell.
				if (i < 2 && j < 3 || (i == 3 && (j == 0 || j == 2)) || (i >= 4 && i <= 5 && j >= 4 && j <= 6) || (i == 7 && (j == 4 || j == 6))) {
					Assert.assertEquals("Incorrect row number", i, cell.getRowNum());
					Assert.assertEquals("Incorrect column number", j, cell.getCellNum());
				} else {
					Assert.assertNull(String.format("Incorrect result %d %d", i, j), cell);
				}
			}
		}
	}

	@Test
	public void testGetCellWithNegativeRowNumer() {
		try {
			sheets[0].getCell(-1, 0);
			Assert.fail("IllegalArgumentException expected");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void testGetCellWithNegativeColumnNumer() {
		try {
			sheets[0].getCell(0, -1);
			Assert.fail("IllegalArgumentException expected");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void testGetCellWithExcessiveColumnNumer() {
		try {
			// 10000000 is above Short.MAX_VALUE, the column bound checked before any row lookup.
			sheets[0].getCell(0, 10000000);
			Assert.fail("IllegalArgumentException expected");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void testIterator() {
		List<Integer>[] rowSets = new List[] {
				Arrays.asList(0, 1, 3, 4, 5, 7),
				Arrays.asList(2, 3, 5),
				Arrays.asList(4, 5, 7) };
		for (int i = 0; i < sheets.length; i++) {
			int k = 0;
			// The iterator skips empty rows and removes them. Each row it yields must match the
			// next number in that sheet's list, in order.
			for (Row row : sheets[i]) {
				Assert.assertEquals(String.format("Incorrect row %d", i), rowSets[i].get(k++), Integer.valueOf(row.getRowNum()));
			}
		}
	}

	@Test
	public void testGetCellValue() {
		Assert.assertEquals("Incorrect result", "cell1A", sheets[0].getCellValue(0, 0));
		Assert.assertEquals("Incorrect result", "cell1B", sheets[0].getCellValue(0, 1));
		Assert.assertEquals("Incorrect result", "cell1C", sheets[0].getCellValue(0, 2));
		Assert.assertNull("Incorrect result", sheets[0].getCellValue(0, 3));

		Assert.assertEquals("Incorrect result", "21", sheets[0].getCellValue(1, 0));
		Assert.assertEquals("Incorrect result", "22", sheets[0].getCellValue(1, 1));
		// getCellValue returns text for every cell type; these cells are expected to read back as
		// plain number text.
		Assert.assertEquals("Incorrect result", "23.5", sheets[0].getCellValue(1, 2));
		Assert.assertNull("Incorrect result", sheets[0].getCellValue(1, 3));

		// Row 2 is reported as absent, so every column in it reads null through getCell.
		Assert.assertNull("Incorrect result", sheets[0].getCellValue(2, 3));

		Assert.assertNull("Incorrect result", sheets[0].getCellValue(3, 1));
		Assert.assertEquals("Incorrect result", "test", sheets[0].getCellValue(3, 0));

		Assert.assertNull("Incorrect result", sheets[0].getCellValue(4, 1));
		Assert.assertEquals("Incorrect result", "cell5E", sheets[0].getCellValue(4, 4));

		Assert.assertNull("Incorrect result", sheets[0].getCellValue(5, 1));
	}

	@Test
	public void testGetCellValueWithNegativeRowNumber() {
		try {
			sheets[0].getCellValue(-1, 0);
			Assert.fail("IllegalArgumentException expected");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void testGetCellValueWithNegativeColumnNumer() {
		try {
			sheets[0].getCellValue(0, -1);
			Assert.fail("IllegalArgumentException expected");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void testGetCellValueWithExcessiveColumnNumer() {
		try {
			sheets[0].getCellValue(0, 10000000);
			Assert.fail("IllegalArgumentException expected");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void testSetCellStringValue() {
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				sheets[0].setCellValue(i, j, "test");
				Assert.assertEquals(String.format("Incorrect result %d %d", i, j), "test", sheets[0].getCellValue(i, j));
			}
		}
	}

	@Test
	public void testSetCellNullStringValue() {
		try {
			// The cast picks the String overload. Its bounds pass, so the exception must come from
			// the value check.
			sheets[0].setCellValue(0, 0, (String) null);
			Assert.fail("IllegalArgumentException expected");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void testSetCellEmptyStringValue() {
		try {
			// Whitespace-only text is refused like empty text, per the setCellValue contract.
			sheets[0].setCellValue(0, 0, "   ");
			Assert.fail("IllegalArgumentException expected");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void testSetCellDoubleValue() {
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				// These writes create rows and cells as needed (create=true), even in rows that
				// earlier reads treated as absent.
				sheets[0].setCellValue(i, j, 0d);
				Assert.assertEquals(String.format("Incorrect result %d %d", i, j), "0", sheets[0].getCellValue(i, j));
			}
		}
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				sheets[0].setCellValue(i, j, 1.1);
				Assert.assertEquals(String.format("Incorrect result %d %d", i, j), "1.1", sheets[0].getCellValue(i, j));
			}
		}
	}

	@Test
	public void testSetCellDoubleNaNValue() {
		try {
			// setCellValue(double) does no check of its own. Refusing NaN and infinities falls to
			// the cell it delegates to.
			sheets[0].setCellValue(0, 0, Double.NaN);
			Assert.fail("IllegalArgumentException expected");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void testSetCellDoublePositiveInfinityValue() {
		try {
			sheets[0].setCellValue(0, 0, Double.POSITIVE_INFINITY);
			Assert.fail("IllegalArgumentException expected");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void testSetCellDoubleNegativeInfinityValue() {
		try {
			sheets[0].setCellValue(0, 0, Double.NEGATIVE_INFINITY);
			Assert.fail("IllegalArgumentException expected");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void testSetCellValueWithNegativeRowNumber() {
		try {
			// setCellValue(String) checks the location before handing the value to the cell. So -1
			// fails there, before the empty string is seen.
			sheets[0].setCellValue(-1, 0, "");
			Assert.fail("IllegalArgumentException expected");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void testSetCellValueWithNegativeColumnNumer() {
		try {
			sheets[0].setCellValue(0, -1, "");
			Assert.fail("IllegalArgumentException expected");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void testSetCellValueWithExcessiveColumnNumer() {
		try {
			sheets[0].setCellValue(0, 10000000, "");
			Assert.fail("IllegalArgumentException expected");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void testRemoveCell() {
		for (int i = 0; i < 10; i++) {
			for (int j = 0; j < 10; j++) {
				// removeCell looks up the row without creating it. So removing from a missing row
				// does nothing, and the cell must read null afterwards.
				sheets[0].removeCell(i, j);
				Assert.assertNull(String.format("Incorrect result %d %d", i, j), sheets[0].getCell(i, j));
			}
		}
	}

	@Test
	public void testRemoveCellWithNegativeRowNumber() {
		try {
			// The negative row is refused by getRow before any cell lookup.
			sheets[0].removeCell(-1, 0);
			Assert.fail("IllegalArgumentException expected");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void testRemoveCellWithNegativeColumnNumer() {
		try {
			sheets[0].removeCell(0, -1);
			Assert.fail("IllegalArgumentException expected");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void testRemoveCellWithExcessiveColumnNumer() {
		try {
			// Row 0 of sheet 0 exists, so this call reaches the row's own column handling.
			sheets[0].removeCell(0, 10000000);
			Assert.fail("IllegalArgumentException expected");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void testGetFirstRowNum() {
		Assert.assertEquals("Incorrect result", 0, sheets[0].getFirstRowNum());
		// Sheet 1 holds nothing before row 2. getFirstRowNum removes any empty rows it passes on
		// the way.
		Assert.assertEquals("Incorrect result", 2, sheets[1].getFirstRowNum());
		Assert.assertEquals("Incorrect result", -1, sheets[2].getFirstRowNum());
	}

	@Test
	public void testGetLastRowNum() {
		// Sheet 0's last non-empty row is 7. Sheet 2 has none, so both its first and last row are
		// -1.
		Assert.assertEquals("Incorrect result", 7, sheets[0].getLastRowNum());
		Assert.assertEquals("Incorrect result", 5, sheets[1].getLastRowNum());
		Assert.assertEquals("Incorrect result", -1, sheets[2].getLastRowNum());
	}

}
