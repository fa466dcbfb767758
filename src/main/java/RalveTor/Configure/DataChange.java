/*
 * Records one table cell, by row and column, with a data value; ConfigSlaving reads only its row
 * so that each changed row is saved once.
 */
package RalveTor.Configure;

public class DataChange {
    public javax.swing.JTable table;
    public int row;
    public int col;
    public Object data = null;
    
    public DataChange(javax.swing.JTable table, int row, int col){
        this.table = table;
        this.row = row;
        this.col = col;
    }
    
    /**
     * Matches on position only; the table and data fields are ignored.
     */
    public boolean compare(DataChange dc){
        if((row == dc.row) && (col == dc.col)) return true;
        return false;
    }
    
    public Object getValue(){
        return table.getValueAt(row, col);
    }
    
    public String toString(){
        return row + ", " + col + " = " + getValue() + " / " + data;
    }
}
