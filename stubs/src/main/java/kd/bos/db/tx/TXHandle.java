/* Stand-in for the host platform (not part of the product): a transaction handle; close() commits, or undoes the
 * transaction's writes in the store when markRollback() was called on it or on a handle that joined it. */
package kd.bos.db.tx;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.orm.MemoryStore;

public class TXHandle implements AutoCloseable {
    private final TXHandle owner;
    /** Per entity, per pk: the row before this transaction first wrote it (MemoryStore.ABSENT if none). */
    final Map<String, Map<Object, Object>> undo = new LinkedHashMap<>();
    private boolean rollback;
    private boolean closed;

    TXHandle(TXHandle joined) {
        this.owner = joined == null ? null : joined.transaction();
    }

    TXHandle transaction() {
        return owner == null ? this : owner;
    }

    public Map<String, Map<Object, Object>> getUndoLog() {
        return transaction().undo;
    }

    public void markRollback() {
        transaction().rollback = true;
    }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        TX.remove(this);
        if (owner == null && rollback) {
            MemoryStore.undo(undo);
        }
        undo.clear();
    }
}
