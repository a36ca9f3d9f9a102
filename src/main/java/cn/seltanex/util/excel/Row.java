/*
 * Wraps a POI HSSF row and gives column-indexed access to its cells as Cell wrappers, with typed
 * getters and setters that delegate to Cell. Reads treat empty cells, as judged by
 * Cell.isEmptyCell, as absent and remove them from the underlying row as a side effect. That
 * pruning happens in getFirstCellNum, getLastCellNum, getCell, iteration and isEmptyRow. Setters
 * go through getCell(colNum, true), which creates a missing cell instead.
 */
package cn.seltanex.util.excel;

import java.util.Date;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;

/**
 * Wrapper of row of a sheet
 */
public class Row implements Iterable<Cell> {

	private HSSFRow row;
	
	Row(HSSFRow row) {
		this.row = row;
	}
	
	/**
	 * Gets row number of this row
	 * @return row number
	 */
	public int getRowNum() {
		return row.getRowNum();
	}
	
	/**
	 * Gets first cell number of this row
	 * @return cell number of the first cell, or -1 if there is none
	 */
	public int getFirstCellNum() {
		// Scans upward from POI's first index and deletes each empty cell it passes, so with blank
		// at 0, "  " at 1 and "x" at 2 it removes the first two and returns 2; the upper bound is
		// re-read each pass.
		short ret = row.getFirstCellNum();
		for (; ret <= row.getLastCellNum(); ret++) {
			HSSFCell cell = row.getCell(ret);
			if (!Cell.isEmptyCell(cell))
				return cell.getCellNum();
			
			if (cell != null)
				row.removeCell(cell);
		}
		
		return -1;
	}

	/**
	 * Gets last cell number of this row
	 * @return cell number of the last cell, or -1 if there is none
	 */
	public int getLastCellNum() {
		// Mirrors getFirstCellNum, scanning downward and deleting trailing empty cells; -1 when
		// every cell was empty.
		short ret = row.getLastCellNum();
		for (; ret >= row.getFirstCellNum(); ret--) {
			HSSFCell cell = row.getCell(ret);
			if (!Cell.isEmptyCell(cell))
				return cell.getCellNum();
			
			if (cell != null)
				row.removeCell(cell);
		}
		
		return -1;
	}
	
	public Cell getCell(int colNum) {
		return getCell(colNum, false);
	}
	
	public void removeCell(int colNum) {
		// The column is cast to short below, so values outside 0..Short.MAX_VALUE are rejected
		// rather than wrapped.
		if (colNum < 0 || colNum > Short.MAX_VALUE)
			throw new IllegalArgumentException("Invalid column number " + colNum);
		
		HSSFCell cell = row.getCell((short) colNum);
		if (cell != null)
			row.removeCell(cell);
	}
	
	public Iterator<Cell> iterator() {
		final Iterator<?> iterator = row.cellIterator();
		return new Iterator<Cell>() {
			// One-cell lookahead: hasNext fetches and holds the next non-empty cell so repeated
			// hasNext calls skip nothing, and next clears it.
			private HSSFCell nextCell = null;

			public boolean hasNext() {
				if (nextCell != null)
					return true;
				
				while (iterator.hasNext()) {
					nextCell = (HSSFCell) iterator.next();
					// Empty cells are removed through the underlying iterator, so iterating also
					// prunes the row.
					if (Cell.isEmptyCell(nextCell))
						// 凡是empty的字段会移除cell
						iterator.remove();
					else
						return true;
				}
				
				nextCell = null;
				return false;
			}

			public Cell next() {
				if (hasNext()) {
					Cell ret = new Cell(row, nextCell);
					nextCell = null;
					return ret;
				} else {
					throw new NoSuchElementException();
				}
			}

			public void remove() {
				iterator.remove();
			}
		};
	}
	
	public String getCellValue(int colNum) {
		Cell c = getCell(colNum);
		// Missing and empty cells both give null, since getCell(colNum) returns null for either.
		if (c == null)
			return null;
		
		return c.getValue();
	}
	
	public double getCellDoubleValue(int colNum) throws InvalidCellTypeException {
		Cell c = getCell(colNum);
		// A missing or empty cell is reported as a type mismatch.
		if (c == null)
			throw new InvalidCellTypeException();
		
		return c.getDoubleValue();
	}
	
	public int getCellIntValue(int colNum) throws InvalidCellTypeException {
		Cell c = getCell(colNum);
		if (c == null)
			throw new InvalidCellTypeException();
		
		return c.getIntValue();
	}
	
	public long getCellLongValue(int colNum) throws InvalidCellTypeException {
		Cell c = getCell(colNum);
		if (c == null)
			throw new InvalidCellTypeException();
		
		return c.getLongValue();
	}
	
	public boolean getCellBooleanValue(int colNum) throws InvalidCellTypeException {
		Cell c = getCell(colNum);
		if (c == null)
			throw new InvalidCellTypeException();
		
		return c.getBooleanValue();
	}
	
	public Date getCellDateValue(int colNum) throws InvalidCellTypeException {
		Cell c = getCell(colNum);
		// Unlike the other typed getters, a missing or empty cell gives null here instead of an
		// exception.
		if (c == null)
			return null;
		
		return c.getDateValue();
	}
	
	public void setCellValue(int colNum, String value) {
		// The cell is created when absent; the value checks are done by Cell.setValue.
		getCell(colNum, true).setValue(value);
	}
	
	public void setCellValue(int colNum, double value) {
		getCell(colNum, true).setValue(value);
	}
	
	public void setCellValue(int colNum, boolean value) {
		getCell(colNum, true).setValue(value);
	}
	
	public void setCellValue(int colNum, Date value) {
		getCell(colNum, true).setValue(value);
	}
	
	public void setCellError(int colNum, byte error) {
		getCell(colNum, true).setError(error);
	}
	
	public void setCellFormula(int colNum, String formula) {
		getCell(colNum, true).setFormula(formula);
	}
	
	static boolean isEmptyRow(HSSFRow row) {
		Iterator<?> it = row.cellIterator();
		// Removes empty cells as it goes and stops at the first non-empty one, leaving the cells
		// after it unchecked.
		while (it.hasNext()) {
			HSSFCell cell = (HSSFCell) it.next();
			if (!Cell.isEmptyCell(cell))
				return false;
			
			it.remove();
		}
		
		return true;
	}
	
	Cell createCell(int colNum) {
		return new Cell(row, row.createCell((short) colNum));
	}
	
	Cell getCell(int colNum, boolean create) {
		// colNum is cast to short here without a range check.
		HSSFCell cell = row.getCell((short) colNum);
		if (cell == null) {
			if (create)
				return createCell(colNum);
			else
				return null;
		}
		
		// Only plain reads prune; with create set, an existing empty cell is returned wrapped so
		// it can be written.
		if (!create) {
			if (Cell.isEmptyCell(cell)) {
				// 凡是empty的字段会移除cell
				row.removeCell(cell);
				cell = null;
			}
		}
		
		return cell == null ? null : new Cell(row, cell);
	}
}
