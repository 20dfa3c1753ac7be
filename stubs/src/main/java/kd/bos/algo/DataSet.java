/* Stand-in for the host platform (not part of the product): a forward-only set of rows computed from the store. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSet implements Iterator<Row>, Iterable<Row>, AutoCloseable {
    private final List<Map<String, Object>> rows;
    private int pos;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows == null ? new ArrayList<>() : rows;
    }

    @Override
    public boolean hasNext() {
        return pos < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        return new Row(rows.get(pos++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public void close() {
        pos = rows.size();
    }
}
