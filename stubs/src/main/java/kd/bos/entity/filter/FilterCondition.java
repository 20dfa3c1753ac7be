/* Stand-in for the host platform (not part of the product): a filter made of filter rows. */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {
    private boolean forList = true;
    private final List<SimpleFilterRow> filterRows = new ArrayList<>();

    public void setForList(boolean forList) {
        this.forList = forList;
    }

    public void addFilterRow(SimpleFilterRow row) {
        filterRows.add(row);
    }

    public List<SimpleFilterRow> getFilterRow() {
        return filterRows;
    }
}
