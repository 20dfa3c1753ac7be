/* Stand-in for the host platform (not part of the product): transactions of the current thread over the in-memory store.
 * required() joins the open transaction (or opens one); requiresNew() opens an independent one. */
package kd.bos.db.tx;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

public final class TX {
    private static final ThreadLocal<Deque<TXHandle>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    private TX() {
    }

    public static TXHandle required() {
        return push(new TXHandle(STACK.get().peek()));
    }

    public static TXHandle requiresNew() {
        return push(new TXHandle(null));
    }

    /** The undo log of the innermost open transaction of this thread, or null outside transactions. */
    public static Map<String, Map<Object, Object>> currentUndoLog() {
        TXHandle h = STACK.get().peek();
        return h == null ? null : h.getUndoLog();
    }

    /** Forgets the open transactions of this thread (without undoing them). */
    public static void clearThread() {
        STACK.get().clear();
    }

    private static TXHandle push(TXHandle h) {
        STACK.get().push(h);
        return h;
    }

    static void remove(TXHandle h) {
        STACK.get().remove(h);
    }
}
