package cn.seltanex.util.excel;

import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.Region;

/**
 * A sheet in an Excel workbook.
 * 
 */
public class Sheet implements Iterable<Row> {

	/**
	 * Wraps one POI sheet. index is the sheet's position in the workbook and is used for name
	 * lookups, so Workbook must keep it current through setIndex when sheets are removed. The
	 * sheet field is never refetched, so renumbering does not change which POI sheet it points to.
	 */
	private HSSFWorkbook wb;
	private int index;
	private HSSFSheet sheet;

	Sheet(HSSFWorkbook wb, int index) {
		this.wb = wb;
		this.index = index;
		this.sheet = wb.getSheetAt(index);
	}

	/**
	 * Returns the name of this worksheet.
	 * 
	 * @return worksheet name
	 */
	public String getName() {
		// The name is looked up by position, so a stale index would read another sheet's name.
		return wb.getSheetName(index);
	}

	/**
	 * Sets the name of this worksheet.
	 * 
	 * @param name
	 *            worksheet name
	 * @exception IllegalArgumentException
	 *                if <code>name</code> is <code>null</code>
	 */
	public void setName(String name) {
		if (name == null)
			throw new IllegalArgumentException("Worksheet name should not be null");
		wb.setSheetName(index, name);
	}

	/**
	 * Returns the index of this worksheet.
	 * 
	 * @return worksheet index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Returns the first non-empty row in this worksheet.
	 * 
	 * @return index of the first non-empty row in this worksheet
	 */
	public int getFirstRowNum() {
		// Not a pure read: empty rows before the first non-empty one are deleted from the sheet
		// during the scan. If every row is empty, all rows are removed and -1 is returned.
		Iterator<?> it = sheet.rowIterator();
		while (it.hasNext()) {
			HSSFRow row = (HSSFRow) it.next();
			if (!Row.isEmptyRow(row)) {
				return row.getRowNum();
			}
			it.remove();
		}
		return -1;
	}

	/**
	 * Returns the last non-empty row in this worksheet.
	 * 
	 * @return index of the last non-empty row in this worksheet
	 */
	public int getLastRowNum() {
		int ret;
		// Each pass relies on getRow deleting an empty last row, so the next sheet.getLastRowNum()
		// reports a lower number. Example: with rows 0 to 9 where 8 and 9 are empty, rows 9 and 8
		// are removed and 7 is returned.
		do {
			ret = sheet.getLastRowNum();
			// Once the last row number is not above the first, that row alone is left to inspect.
			if (ret <= sheet.getFirstRowNum())
				return ret >= 0 && getRow(ret) != null ? ret : -1;
		} while (getRow(ret) == null);
		return ret;
	}

	/**
	 * Removes the row at the <code>rowNum</code> position of the worksheet.
	 * 
	 * @param rowNum
	 *            row number to be removed
	 * @exception IllegalArgumentException
	 *                if <code>rowNum</code> is negative
	 */
	public void removeRow(int rowNum) {
		if (rowNum < 0)
			throw new IllegalArgumentException("Invalid row number " + rowNum);
		// An absent row is a no-op, so removing the same row twice does not throw.
		HSSFRow row = sheet.getRow(rowNum);
		if (row != null) {
			removeRow(row);
		}

	}

	/**
	 * Returns the row, which is at the position <code>rowNum</code>. An empty
	 * row is removed from the worksheet and <code>null</code> is returned.
	 * 
	 * @param rowNum
	 *            row number
	 * @return row, which is at the position <code>rowNum</code>
	 * @exception IllegalArgumentException
	 *                if <code>rowNum</code> is negative
	 */
	public Row getRow(int rowNum) {
		if (rowNum < 0)
			throw new IllegalArgumentException(String.format("Invalid location row=%d)", rowNum));
		// Not a pure read: an existing but empty row is deleted from the sheet and null is
		// returned.
		return getRow(rowNum, false);
	}

	/**
	 * Returns the cell, which is at the position
	 * <code>(rowNum, colNum)</code>. The cell object won't be created if it
	 * doesn't exist.
	 * 
	 * @param rowNum
	 *            row number in the worksheet
	 * @param colNum
	 *            column number in the worksheet
	 * @return cell, which is at the position <code>(rowNum, colNum)</code> or
	 *         <code>null</code> if it doesn't exist
	 * @exception IllegalArgumentException
	 *                if <code>rowNum</code> or <code>colNum</code> is negative
	 */
	public Cell getCell(int rowNum, int colNum) {
		// Columns end at Short.MAX_VALUE, as Region takes a column as a short in mergeCells. The
		// same bound is used wherever a column is validated.
		if (rowNum < 0 || colNum < 0 || colNum > Short.MAX_VALUE)
			throw new IllegalArgumentException(String.format("Invalid location row=%d, col=%d)", rowNum, colNum));
		// create=false, so reading never adds rows or cells, though it may drop an empty row.
		return getCell(rowNum, colNum, false);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * <b>Note:</b> The methods <code>Iterator.hasNext</code> and
	 * <code>Iterator.next</code> (after call to <code>Iterator.hasNext</code>)
	 * guarantee creation of non-empty row object.
	 * 
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<Row> iterator() {
		final Iterator<?> iterator = sheet.rowIterator();
		return new Iterator<Row>() {
			// Look-ahead slot. A row found by hasNext waits here until next() takes it, so
			// repeated hasNext calls do not skip rows.
			private HSSFRow nextRow = null;

			@Override
			public boolean hasNext() {
				if (nextRow != null)
					return true;
				while (iterator.hasNext()) {
					nextRow = (HSSFRow) iterator.next();
					if (!Row.isEmptyRow(nextRow))
						return true;
					// Empty rows are deleted from the sheet as iteration passes them, so iterating
					// changes the sheet.
					iterator.remove();
				}
				nextRow = null;
				return false;
			}

			@Override
			public Row next() {
				if (hasNext()) {
					Row ret = new Row(nextRow);
					// Cleared so the following hasNext advances to a new row.
					nextRow = null;
					return ret;
				} else
					throw new NoSuchElementException();
			}

			@Override
			public void remove() {
				iterator.remove();
			}
		};
	}

	/**
	 * Returns the value of the cell at the position <code>(rowNum, colNum)</code>.
	 * <code>null</code> is returned if the cell does not exist.
	 * 
	 * @param rowNum
	 *            row number in the worksheet
	 * @param colNum
	 *            column number in the worksheet
	 * @return value of the cell at the position <code>(rowNum, colNum)</code> or
	 *         <code>null</code> if the cell does not exist
	 * @exception IllegalArgumentException
	 *                if <code>rowNum</code> or <code>colNum</code> is negative
	 * 
	 */
	public String getCellValue(int rowNum, int colNum) {
		Cell c = getCell(rowNum, colNum);
		// A missing cell yields null here, while the int, long, double and boolean getters below
		// throw InvalidCellTypeException.
		if (c == null)
			return null;
		return c.getValue();
	}

	/**
	 * Returns the value of the cell at the position <code>(rowNum, colNum)</code> as
	 * double if its type is numerical. Throws <code>InvalidCellTypeException</code> if the cell at the position <code>(rowNum, colNum)</code>
	 * does not exist or is not numerical.
	 * 
	 * @param rowNum
	 *            row number in the worksheet
	 * @param colNum
	 *            column number in the worksheet
	 * @return double value of the cell at the position <code>(rowNum, colNum)</code>
	 * @exception IllegalArgumentException
	 *                if <code>rowNum</code> or <code>colNum</code> is negative
	 * @exception InvalidCellTypeException
	 *                if the cell does not exist or its type is not numerical
	 * 
	 */
	public double getCellDoubleValue(int rowNum, int colNum) throws InvalidCellTypeException {
		Cell c = getCell(rowNum, colNum);
		// A missing cell is reported as a type mismatch because there is no number to return.
		if (c == null)
			throw new InvalidCellTypeException();
		return c.getDoubleValue();
	}

	/**
	 * Returns the value of the cell at the position <code>(rowNum, colNum)</code> as
	 * int if its type is numerical. Throws <code>InvalidCellTypeException</code> if the cell at the position <code>(rowNum, colNum)</code>
	 * does not exist or is not numerical.
	 * 
	 * @param rowNum
	 *            row number in the worksheet
	 * @param colNum
	 *            column number in the worksheet
	 * @return int value of the cell at the position <code>(rowNum, colNum)</code>
	 * @exception IllegalArgumentException
	 *                if <code>rowNum</code> or <code>colNum</code> is negative
	 * @exception InvalidCellTypeException
	 *                if the cell does not exist or its type is not numerical
	 * @see cn.seltanex.util.excel.Sheet#getCellDoubleValue(int, int)
	 */
	public int getCellIntValue(int rowNum, int colNum) throws InvalidCellTypeException {
		Cell c = getCell(rowNum, colNum);
		if (c == null)
			throw new InvalidCellTypeException();
		return c.getIntValue();
	}

	/**
	 * Returns the value of the cell at the position <code>(rowNum, colNum)</code> as
	 * long if its type is numerical. Throws <code>InvalidCellTypeException</code> if the cell at the position <code>(rowNum, colNum)</code>
	 * does not exist or is not numerical.
	 * 
	 * @param rowNum
	 *            row number in the worksheet
	 * @param colNum
	 *            column number in the worksheet
	 * @return long value of the cell at the position <code>(rowNum, colNum)</code>
	 * @exception IllegalArgumentException
	 *                if <code>rowNum</code> or <code>colNum</code> is negative
	 * @exception InvalidCellTypeException
	 *                if the cell does not exist or its type is not numerical
	 * @see cn.seltanex.util.excel.Sheet#getCellDoubleValue(int, int)
	 */
	public long getCellLongValue(int rowNum, int colNum) throws InvalidCellTypeException {
		Cell c = getCell(rowNum, colNum);
		if (c == null)
			throw new InvalidCellTypeException();
		return c.getLongValue();
	}

	/**
	 * Returns the value of the cell at the position <code>(rowNum, colNum)</code> as
	 * boolean if its type is logical. Throws <code>InvalidCellTypeException</code> if the cell at the position <code>(rowNum, colNum)</code>
	 * does not exist or is not logical.
	 * 
	 * @param rowNum
	 *            row number in the worksheet
	 * @param colNum
	 *            column number in the worksheet
	 * @return boolean value of the cell at the position <code>(rowNum, colNum)</code>
	 * @exception IllegalArgumentException
	 *                if <code>rowNum</code> or <code>colNum</code> is negative
	 * @exception InvalidCellTypeException
	 *                if the cell does not exist or its type is not logical
	 */
	public boolean getCellBooleanValue(int rowNum, int colNum) throws InvalidCellTypeException {
		Cell c = getCell(rowNum, colNum);
		if (c == null)
			throw new InvalidCellTypeException();
		return c.getBooleanValue();
	}

	/**
	 * Returns the value of the cell at the position <code>(rowNum, colNum)</code> as
	 * {@link java.util.Date Date} if its type is date. Returns <code>null</code> if the cell at the position <code>(rowNum, colNum)</code>
	 * does not exist.
	 * 
	 * @param rowNum
	 *            row number in the worksheet
	 * @param colNum
	 *            column number in the worksheet
	 * @return {@link java.util.Date Date} value of the cell at the position
	 *         <code>(rowNum, colNum)</code> or <code>null</code> if the cell
	 *         does not exist
	 * @exception IllegalArgumentException
	 *                if <code>rowNum</code> or <code>colNum</code> is negative
	 * @exception InvalidCellTypeException
	 *                if the type is not date
	 */
	public Date getCellDateValue(int rowNum, int colNum) throws InvalidCellTypeException {
		Cell c = getCell(rowNum, colNum);
		// Unlike the numeric and boolean getters, a missing cell gives null here.
		if (c == null)
			return null;
		return c.getDateValue();
	}

	/**
	 * Sets the value of the cell at the position <code>(rowNum, colNum)</code>
	 * as <code>text</code> string. The cell object will be created if it
	 * doesn't exist.
	 * 
	 * @param rowNum
	 *            row number in the worksheet
	 * @param colNum
	 *            column number in the worksheet
	 * @param value
	 *            String object
	 * @exception IllegalArgumentException
	 *                if rowNum or colNum is negative, <code>value</code> is
	 *                <code>null</code>, its length is zero or it consists of only
	 *                white spaces
	 */
	public void setCellValue(int rowNum, int colNum, String value) {
		// The location is checked before the value, so a bad position is reported even when the
		// value is also invalid.
		if (rowNum < 0 || colNum < 0 || colNum > Short.MAX_VALUE)
			throw new IllegalArgumentException(String.format("Invalid location row=%d, col=%d)", rowNum, colNum));
		// create=true builds the row and cell if absent, and an existing empty row is kept instead
		// of removed.
		getCell(rowNum, colNum, true).setValue(value);
	}

	/**
	 * Removes cell at the position <code>(rowNum, colNum)</code>.
	 * 
	 * @param rowNum
	 *            row number in the worksheet
	 * @param colNum
	 *            column number in the worksheet
	 * @exception IllegalArgumentException
	 *                if <code>rowNum</code> or <code>colNum</code> is
	 *                negative
	 */
	public void removeCell(int rowNum, int colNum) {
		// getRow validates rowNum. An empty row is deleted there and comes back null, so nothing
		// is left to remove.
		Row row = getRow(rowNum);
		if (row != null) {
			row.removeCell(colNum);
		}
	}

	/**
	 * Sets the numeric value of the cell at the position <code>(rowNum, colNum)</code>.
	 * The cell object will be created if it doesn't exist.
	 * 
	 * @param rowNum
	 *            row number in the worksheet
	 * @param colNum
	 *            column number in the worksheet
	 * @param value
	 *            new cell value
	 * @exception IllegalArgumentException
	 *                if rowNum or colNum is negative, or <code>value</code>
	 *                is infinity or NaN
	 */
	public void setCellValue(int rowNum, int colNum, double value) {
		getCell(rowNum, colNum, true).setValue(value);
	}

	/**
	 * Sets the logical value of the cell at the position <code>(rowNum, colNum)</code>.
	 * The cell object will be created if it doesn't exist.
	 * 
	 * @param rowNum
	 *            row number in the worksheet
	 * @param colNum
	 *            column number in the worksheet
	 * @param value
	 *            new cell value
	 * @exception IllegalArgumentException
	 *                if rowNum or colNum is negative
	 */
	public void setCellValue(int rowNum, int colNum, boolean value) {
		getCell(rowNum, colNum, true).setValue(value);
	}

	/**
	 * Sets the date value of the cell at the position <code>(rowNum, colNum)</code>.
	 * The cell object will be created if it doesn't exist.
	 * 
	 * @param rowNum
	 *            row number in the worksheet
	 * @param colNum
	 *            column number in the worksheet
	 * @param value
	 *            new cell value
	 * @exception IllegalArgumentException
	 *                if rowNum or colNum is negative
	 */
	public void setCellValue(int rowNum, int colNum, Date value) {
		getCell(rowNum, colNum, true).setValue(value);
	}

	/**
	 * Sets the error value of the cell at the position <code>(rowNum, colNum)</code>.
	 * The cell object will be created if it doesn't exist.
	 * 
	 * @param rowNum
	 *            row number in the worksheet
	 * @param colNum
	 *            column number in the worksheet
	 * @param error
	 *            new cell value
	 * @exception IllegalArgumentException
	 *                if rowNum or colNum is negative or <code>error</code>
	 *                value is invalid
	 */
	public void setCellError(int rowNum, int colNum, byte error) {
		getCell(rowNum, colNum, true).setError(error);
	}

	/**
	 * Sets the formula value of the cell at the position <code>(rowNum, colNum)</code>. The cell
	 * object will be created if it doesn't exist.
	 * 
	 * @param rowNum
	 *            row number in the worksheet
	 * @param colNum
	 *            column number in the worksheet
	 * @param formula
	 *            Excel formula to be set, should not include leading equal sign.
	 * @exception IllegalArgumentException
	 *                if rowNum or colNum is negative or Excel formula is
	 *                incorrect
	 */
	public void setCellFormula(int rowNum, int colNum, String formula) {
		getCell(rowNum, colNum, true).setFormula(formula);
	}

	/**
	 * Merges the cell range.
	 * 
	 * @param startRow
	 *            index of the first row in the range
	 * @param startCol
	 *            index of the first column in the range
	 * @param endRow
	 *            index of the last row in the range
	 * @param endCol
	 *            index of the last column in the range
	 * @exception IllegalArgumentException
	 *                if (startRow &lt; 0 || endRow &lt; startRow || startCol &lt; 0
	 *                || endCol &gt; 32767 || endCol &lt; startCol)
	 */
	public void mergeCells(int startRow, int startCol, int endRow, int endCol) {
		// Together, endRow >= startRow >= 0 and startCol <= endCol <= 32767 keep both columns
		// within short range, so the casts below cannot wrap. Example: endCol 40000 is rejected
		// instead of becoming a negative short.
		if (startRow < 0 || endRow < startRow || startCol < 0 || endCol > Short.MAX_VALUE || endCol < startCol) {
			throw new IllegalArgumentException(String.format("Invalid range(%d,%d)-(%d,%d)", startRow, startCol, endRow, endCol));
		}

		sheet.addMergedRegion(new Region(startRow, (short) startCol, endRow, (short) endCol));
	}

	/**
	 * Called by Workbook after a removal so index matches the POI position again.
	 */
	void setIndex(int index) {
		this.index = index;
	}

	/**
	 * POI 3.1 looks up row -1, and throws, when it removes row 0 while that is the last row, so a
	 * placeholder row 1 stands while row 0 goes.
	 */
	private void removeRow(HSSFRow row) {
		boolean onlyFirstRow = row.getRowNum() == 0 && sheet.getLastRowNum() == 0;
		if (onlyFirstRow)
			sheet.createRow(1);
		sheet.removeRow(row);
		if (onlyFirstRow)
			sheet.removeRow(sheet.getRow(1));
	}

	Row createRow(int rowNum) {
		return new Row(sheet.createRow(rowNum));
	}

	Cell getCell(int rowNum, int colNum, boolean create) {
		// When create is false, a missing or empty row ends the lookup with null before the column
		// is examined.
		Row r = getRow(rowNum, create);
		if (r == null)
			return null;
		return r.getCell(colNum, create);
	}

	Row getRow(int rowNum, boolean create) {
		HSSFRow row = sheet.getRow(rowNum);
		if (row == null) {
			if (create)
				return createRow(rowNum);
			else
				return null;
		}
		// Only in read mode is an empty row discarded. In create mode it is returned so a value
		// can be written into it.
		if (!create && Row.isEmptyRow(row)) {
			removeRow(row);
			return null;
		}
		return new Row(row);
	}

}
