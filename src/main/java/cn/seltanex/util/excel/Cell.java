/*
 * Wraps one POI HSSF cell together with its row so callers can read its type, render it as text,
 * fetch typed values and write validated values. Getters switch on the POI cell type and throw
 * InvalidCellTypeException when the value can't be taken as the requested type. Setters write
 * straight into the wrapped cell. isEmptyCell is the shared emptiness test that Row uses to decide
 * which cells to drop.
 */
package cn.seltanex.util.excel;

import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;

/**
 * Excel 单元格的封装类，提供获取、修改单元格中数值、字符串、布尔值、日期、公式等各类值的方法
 * 
 * 取值方法在单元格类型不匹配时会抛出检查式异常 InvalidCellTypeException，使用时必须捕获。
 * 
 * 设值方法在参数无效（如 null 或空字符串）时会抛出 IllegalArgumentException。
 * 
 * 封装对象直接引用底层的 POI 单元格，任何修改都会直接作用于对应的 Excel 数据。
 */
public class Cell {

	/**
	 * Kept only so getRowNum can report the row of this cell.
	 */
	private HSSFRow row;
	private HSSFCell cell;
	
	public enum CellType {
		NUMERIC, STRING, FORMULA, ERROR, BOOLEAN, BLANK, UNDEFINED;
	}
	
	Cell(HSSFRow row, HSSFCell cell) {
		this.row = row;
		this.cell = cell;
	}
	
	public CellType getType() {
		// Any POI type code outside the six known ones maps to UNDEFINED rather than failing.
		switch (cell.getCellType()) {
		case HSSFCell.CELL_TYPE_NUMERIC:
			return CellType.NUMERIC;
		case HSSFCell.CELL_TYPE_STRING:
			return CellType.STRING;
		case HSSFCell.CELL_TYPE_FORMULA:
			return CellType.FORMULA;
		case HSSFCell.CELL_TYPE_BOOLEAN:
			return CellType.BOOLEAN;
		case HSSFCell.CELL_TYPE_BLANK:
			return CellType.BLANK;
		case HSSFCell.CELL_TYPE_ERROR:
			return CellType.ERROR;
		default:
			return CellType.UNDEFINED;
		}
	}
	
	public int getCellNum() {
		return cell.getCellNum();
	}
	
	public int getRowNum() {
		return row.getRowNum();
	}
	
	public String getValue() {
		switch (cell.getCellType()) {
		case HSSFCell.CELL_TYPE_NUMERIC:
			double v = cell.getNumericCellValue();
			// Whole numbers inside the long range print without a fraction, so 3.0 gives "3" while
			// 2.5 gives "2.5"; NaN fails floor(v) == v and goes to Double.toString.
			if (Math.floor(v) == v && v >= Long.MIN_VALUE && v <= Long.MAX_VALUE)
				return Long.toString((long) v);
			else
				return Double.toString(v);
		case HSSFCell.CELL_TYPE_STRING:
			return cell.getStringCellValue();
		case HSSFCell.CELL_TYPE_FORMULA:
			// For a formula cell this is the formula text, not its computed result.
			return cell.getCellFormula();
		case HSSFCell.CELL_TYPE_BOOLEAN:
			return Boolean.toString(cell.getBooleanCellValue());
		case HSSFCell.CELL_TYPE_BLANK:
			return "";
		case HSSFCell.CELL_TYPE_ERROR:
			// An error cell yields its raw error code as a decimal string.
			return Byte.toString(cell.getErrorCellValue());
		default:
			return null;
		}
	}
	
	public double getDoubleValue() throws InvalidCellTypeException {
		switch (cell.getCellType()) {
		case HSSFCell.CELL_TYPE_NUMERIC:
			return cell.getNumericCellValue();
		case HSSFCell.CELL_TYPE_STRING:
			// Text such as "12.5" parses to 12.5; unparsable text breaks out to the exception
			// below.
			try {
				return Double.parseDouble(cell.getStringCellValue());
			} catch (Throwable e) {
				break;
			}
		default:
			break;
		}

		throw new InvalidCellTypeException();
	}
	
	public int getIntValue() throws InvalidCellTypeException {
		switch (cell.getCellType()) {
		case HSSFCell.CELL_TYPE_NUMERIC:
			double v = cell.getNumericCellValue();
			// Only whole values within int range pass, so 7.0 gives 7 while 7.5 or 3e10 throw; a
			// string cell must hold an integer literal, so "7.0" fails parseInt and throws.
			if (Math.floor(v) == v && v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE)
				return (int) v;
			else
				break;
		case HSSFCell.CELL_TYPE_STRING:
			try {
				return Integer.parseInt(cell.getStringCellValue());
			} catch (Throwable e) {
				break;
			}
		default:
			break;
		}

		throw new InvalidCellTypeException();
	}
	
	public long getLongValue() throws InvalidCellTypeException {
		switch (cell.getCellType()) {
		case HSSFCell.CELL_TYPE_NUMERIC:
			double v = cell.getNumericCellValue();
			// Same rule against the long range; a string cell must hold a plain integer literal
			// such as "42".
			if (Math.floor(v) == v && v >= Long.MIN_VALUE && v <= Long.MAX_VALUE)
				return (long) v;
			else
				break;
		case HSSFCell.CELL_TYPE_STRING:
			try {
				return Long.parseLong(cell.getStringCellValue());
			} catch (Throwable e) {
				break;
			}
		default:
			break;
		}

		throw new InvalidCellTypeException();
	}
	
	public boolean getBooleanValue() throws InvalidCellTypeException {
		switch (cell.getCellType()) {
		case HSSFCell.CELL_TYPE_BOOLEAN:
			return cell.getBooleanCellValue();
		case HSSFCell.CELL_TYPE_STRING:
			// Text is never rejected: "TRUE" gives true and any other text, "yes" included, gives
			// false.
			return Boolean.parseBoolean(cell.getStringCellValue());
		default:
			throw new InvalidCellTypeException();
		}
	}
	
	public Date getDateValue() throws InvalidCellTypeException {
		switch (cell.getCellType()) {
		case HSSFCell.CELL_TYPE_NUMERIC:
			// Dates are stored as numbers, so any numeric cell is read as a date.
			return cell.getDateCellValue();
		default:
			throw new InvalidCellTypeException();
		}
	}
	
	/**
	 * Sets value into this cell
	 * @param value value to set, must be a non-null and non-empty String.
	 * @exception IllegalArgumentException if value is null or empty
	 */
	public void setValue(String value) {
		// Whitespace-only text counts as empty, matching isEmptyCell, so a cell set here never
		// reads back as empty.
		if (value == null || value.trim().length() == 0)
			throw new IllegalArgumentException("Value should not be null or empty");
		
		// The encoding is set before the value so the string is stored as UTF-16 text.
		cell.setEncoding(HSSFCell.ENCODING_UTF_16);
		cell.setCellValue(value);
	}
	
	public void setValue(double value) {
		// Infinite and NaN values are rejected before they reach the cell.
		if (Double.isInfinite(value) || Double.isNaN(value))
			throw new IllegalArgumentException("Invalid double value " + value);
		
		cell.setCellValue(value);
	}
	
	public void setValue(boolean value) {
		cell.setCellValue(value);
	}
	
	/**
	 * Sets value into this cell
	 * @param value value to set, must be a non-null Date.
	 * @exception IllegalArgumentException if value is null
	 */
	public void setValue(Date value) {
		if (value == null)
			throw new IllegalArgumentException("Value should not be null");
		
		cell.setCellValue(value);
	}
	
	public void setError(byte error) {
		cell.setCellErrorValue(error);
	}
	
	/**
	 * Sets formula of this cell
	 * @param formula formula to set, must be a non-null and non-empty String.
	 * @exception IllegalArgumentException if formula is null or empty
	 */
	public void setFormula(String formula) {
		// Whitespace-only counts as empty; the formula text itself is passed to POI unchecked.
		if (formula == null || formula.trim().length() == 0)
			throw new IllegalArgumentException("Value should not be null or empty");
		
		cell.setCellFormula(formula);
	}

	static boolean isEmptyCell(HSSFCell cell) {
		// A cell counts as empty when it is missing, blank, or holds only whitespace text; Row
		// removes cells that pass this test.
		return cell == null || cell.getCellType() == HSSFCell.CELL_TYPE_BLANK || (cell.getCellType() == HSSFCell.CELL_TYPE_STRING && cell.getStringCellValue().trim().length() == 0);
	}
}
