package cn.seltanex.util.excel;

/**
 * Test for Cell class
 */
public class CellUnitTest {

}
