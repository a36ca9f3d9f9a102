package cn.seltanex.util.excel;

/**
 * Exception thrown when type of the cell is not properly set.
 */
@SuppressWarnings("serial")
public class InvalidCellTypeException extends Exception {

}
