/*
 * Reads the first sheet of the test.xls resource into an array of rows, then checks for each row
 * the cells its iterator yields and the first and last column indices. The input stream is opened
 * before each test and closed after it.
 */
package cn.seltanex.util.excel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Test for Row class
 */
public class RowUnitTest {

	private InputStream in;
	private Row[] rows;
	
	@Before
	public void setUp() throws IOException {
		in = RowUnitTest.class.getResourceAsStream("test.xls");
		
		ArrayList<Row> t = new ArrayList<Row>();
		Workbook wb = new Workbook(in);
		Sheet s = wb.getSheet(0);
		// Rows are indexed in the order the sheet iterator yields them.
		for (Row r : s) {
			t.add(r);
		}
		
		rows = t.toArray(new Row[0]);
	}
	
	@After
	public void tearDown() throws IOException {
		if (in != null) {
			in.close();
		}
	}
	
	@Test
	public void testIterator() {
		// Expected values in iteration order; if the iterator yields more cells than listed, v.get
		// throws before the count check runs.
		List<String> v = Arrays.asList("cell1A", "cell1B", "cell1C");
		int k = 0;
		for (Cell c : rows[0]) {
			Assert.assertEquals(v.get(k++), c.getValue());
		}

		// The count is the number of non-empty cells the iterator yields for the row.
		Assert.assertEquals("Incorrect result", 3, k);
		
		// rows[2] yields only two cells, both "test", yet its first and last column indices below
		// are 0 and 2.
		v = Arrays.asList("test", "test");
		k = 0;
		for (Cell c : rows[2]) {
			Assert.assertEquals(v.get(k++), c.getValue());
		}

		Assert.assertEquals("Incorrect result", 2, k);
		
		v = Arrays.asList("cell5E", "cell5F", "cell5G");
		k = 0;
		for (Cell c : rows[3]) {
			Assert.assertEquals(v.get(k++), c.getValue());
		}

		Assert.assertEquals("Incorrect result", 3, k);
	}
	
	@Test
	public void testGetFirstCellNum() {
		Assert.assertEquals("Incorrect result", 0, rows[0].getFirstCellNum());
		Assert.assertEquals("Incorrect result", 0, rows[1].getFirstCellNum());
		Assert.assertEquals("Incorrect result", 0, rows[2].getFirstCellNum());
		// Columns are zero-based, so 4 is column E and 6 is column G, matching values such as
		// "cell5E" through "cell5G".
		Assert.assertEquals("Incorrect result", 4, rows[3].getFirstCellNum());
		Assert.assertEquals("Incorrect result", 4, rows[4].getFirstCellNum());
		Assert.assertEquals("Incorrect result", 4, rows[5].getFirstCellNum());
	}
	
	@Test
	public void testGetLastCellNum() {
		// The last column number is the zero-based index of the last cell, not a count of cells:
		// the first row ends at column C, giving 2.
		Assert.assertEquals("Incorrect result", 2, rows[0].getLastCellNum());
		Assert.assertEquals("Incorrect result", 2, rows[1].getLastCellNum());
		Assert.assertEquals("Incorrect result", 2, rows[2].getLastCellNum());
		Assert.assertEquals("Incorrect result", 6, rows[3].getLastCellNum());
		Assert.assertEquals("Incorrect result", 6, rows[4].getLastCellNum());
		Assert.assertEquals("Incorrect result", 6, rows[5].getLastCellNum());
	}
}
