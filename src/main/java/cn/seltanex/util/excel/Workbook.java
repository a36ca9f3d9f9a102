package cn.seltanex.util.excel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Excel workbook. The implementation of the class depends on the Apache POI.
 * 
 */
public class Workbook {
    /**
     * sheets keeps POI order, so list position equals sheet index. sheetsMap holds the same
     * objects keyed by the name each had when added.
     */
    private HSSFWorkbook wb;
    private ArrayList<Sheet> sheets = new ArrayList<Sheet>();
    private Map<String, Sheet> sheetsMap = new HashMap<String, Sheet>();

    /**
     * Creates a new Excel workbook.
     */
    public Workbook() {
        this(new HSSFWorkbook());
    }

    /**
     * Creates workbook for the source read from the <code>in</code> stream.
     * 
     * @param in stream, which is read
     */
    public Workbook(InputStream in) throws IOException {
        this(new HSSFWorkbook(in));
    }

    Workbook(HSSFWorkbook wb) {
        this.wb = wb;
        // Sheets are wrapped in POI order so each list position matches that Sheet's index.
        for (int i = 0; i < wb.getNumberOfSheets(); i++)
            addSheet(new Sheet(wb, i));
    }

    /**
     * Creates new worksheet with a default name.
     * 
     * @return worksheet
     */
    public Sheet createSheet() {
        // The new sheet is appended, so its index is the count minus one.
        wb.createSheet();
        Sheet ret = new Sheet(wb, wb.getNumberOfSheets() - 1);
        addSheet(ret);
        return ret;
    }

    /**
     * Creates new worksheet with the <code>name</code>.
     * 
     * @param name worksheet name
     * @return worksheet
     * @exception IllegalArgumentException iff <code>name</code> is null or duplicate.
     */
    public Sheet createSheet(String name) {
        if (name == null)
            throw new IllegalArgumentException("Worksheet name should not be null");
        // The duplicate check consults sheetsMap only.
        if (sheetsMap.get(name) != null)
            throw new IllegalArgumentException("Worksheet name already exists");
        wb.createSheet(name);
        Sheet ret = new Sheet(wb, wb.getNumberOfSheets() - 1);
        addSheet(ret);
        return ret;
    }

    private void addSheet(Sheet sheet) {
        sheets.add(sheet);
        sheetsMap.put(sheet.getName(), sheet);
    }

    /**
     * Returns the worksheet corresponding to <code>index</code>.
     * 
     * @param index worksheet index in the workbook
     * @return worksheet corresponding to <code>index</code>
     * @exception IllegalArgumentException iff <code>index</code> is negative or greater than the
     *            index of the last worksheet in the workbook
     */
    public Sheet getSheet(int index) {
        if (index < 0 || index >= sheets.size())
            throw new IllegalArgumentException("Invalid worksheet index " + index);
        return sheets.get(index);
    }

    /**
     * Returns the worksheet whose name is <code>name</code>.
     * 
     * @param name worksheet name.
     * @return worksheet whose name is <code>name</code> or <code>null</code> if the name is
     *         missing in the workbook
     * @exception IllegalArgumentException iff <code>name</code> is <code>null</code>
     */
    public Sheet getSheet(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Worksheet name should not be null");
        }
        return sheetsMap.get(name);
    }

    /**
     * Returns the number of worksheets in the workbook.
     * 
     * @return the number of worksheets in the workbook
     */
    public int size() {
        return sheets.size();
    }

    /**
     * Returns all worksheets in the workbook as {@link java.util.ArrayList ArrayList}.
     * 
     * @return all worksheets in the workbook as {@link java.util.ArrayList ArrayList}.
     */
    public ArrayList<Sheet> getSheets() {
        // Returns a copy, so callers cannot add or remove entries in the internal list.
        return new ArrayList<Sheet>(sheets);
    }

    /**
     * Removes a worksheet at <code>index</code> position in the workbook.
     * 
     * @param index index of the worksheet
     * @exception IllegalArgumentException iff <code>index</code> is negative or greater than
     *            the index of the last worksheet in the workbook
     */
    public void removeSheet(int index) {
        if (index < 0 || index >= sheets.size())
            throw new IllegalArgumentException("Invalid worksheet index " + index);
        // The sheet is removed from the list, the map and POI at the same index, then the rest are
        // renumbered. Example: removing index 1 of three moves the old index 2 to 1, and later
        // getName calls depend on that.
        Sheet sheet = sheets.remove(index);
        // This must run before wb.removeSheetAt because getName looks up the name by index. After
        // removal that index names another sheet or none.
        sheetsMap.remove(sheet.getName());
        wb.removeSheetAt(index);
        resetSheetIndexes();
    }

    /**
     * Removes a worksheet from the workbook by worksheet <code>name</code>.
     * 
     * @param name worksheet name
     * @exception IllegalArgumentException iff <code>name</code> is null
     */
    public void removeSheet(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Worksheet name should not be null");
        }
        Sheet sheet = sheetsMap.get(name);
        // An unknown name is ignored rather than rejected.
        if (sheet != null)
            removeSheet(sheet.getIndex());
    }

    private void resetSheetIndexes() {
        for (int i = 0; i < sheets.size(); i++)
            sheets.get(i).setIndex(i);
    }

    /**
     * Saves workbook to the <code>out</code> stream.
     * 
     * @param out stream
     */
    public void save(OutputStream out) throws IOException {
        wb.write(out);
    }

}
