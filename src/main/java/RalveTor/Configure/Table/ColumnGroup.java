package RalveTor.Configure.Table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;

/**
 * A titled group of table columns (and of nested groups) drawn by
 * GroupableTableHeader above the titles of its columns.
 */
public class ColumnGroup {

    private final String text;
    private final List<Object> members = new ArrayList<Object>();

    public ColumnGroup(String text) {
        this.text = text;
    }

    public ColumnGroup add(TableColumn column) {
        members.add(column);
        return this;
    }

    public ColumnGroup add(ColumnGroup group) {
        members.add(group);
        return this;
    }

    String getText() {
        return text;
    }

    /**
     * Adds to path the groups from this one down to the innermost group that
     * holds the column, outermost first.
     *
     * @return true if the column is in this group or in one of its subgroups
     */
    boolean findPath(TableColumn column, List<ColumnGroup> path) {
        path.add(this);
        for (Object member : members) {
            if (member == column) {
                return true;
            }
            if (member instanceof ColumnGroup && ((ColumnGroup) member).findPath(column, path)) {
                return true;
            }
        }
        path.remove(path.size() - 1);
        return false;
    }
}
