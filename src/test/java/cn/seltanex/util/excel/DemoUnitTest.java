/*
 * Runs a sequence of sheet, row and cell edits through the Workbook wrapper on the bundled
 * test.xls and saves the result to temp.xls; with no assertions it passes when nothing throws.
 * setUp opens both streams and tearDown closes them and deletes the output.
 */
package cn.seltanex.util.excel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * 文档测试
 */
public class DemoUnitTest {

	private InputStream fin;
	private FileOutputStream fout;
	private Workbook wb;
	
	@Before
	public void setUp() throws IOException {
		// Loaded from the classpath beside this class; a missing resource gives null here.
		fin = DemoUnitTest.class.getResourceAsStream("test.xls");
		fout = new FileOutputStream("temp.xls");
		wb = new Workbook(fin);
	}
	
	@After
	public void tearDown() throws IOException {
		if (fin != null)
			fin.close();
		if (fout != null)
			fout.close();
		
		new File("temp.xls").delete();
	}
	
	@Test
	public void test() throws IOException {
		wb.removeSheet("Test3");
		wb.createSheet("Test4");
		
		Sheet sheet1 = wb.getSheet(0);
		sheet1.removeRow(0);
		
		Row row = sheet1.getRow(1);
		row.removeCell(0);
		
		sheet1.setCellValue(3, 2, "new1");
		sheet1.setCellValue(10, 1, "new2");
		
		row = sheet1.getRow(5);
		row.setCellValue(0, "new3");
		row.setCellValue(4, "new4");
		
		sheet1 = wb.getSheet("Test4");
		sheet1.setCellValue(5, 5, 3.0);
		
		wb.save(fout);
	}
}
