// Stand-in for the Cosmic platform's transaction starter (kd.bos): required joins the thread's transaction, requiresNew opens one. See STANDIN.md.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.db.DB;

public final class TX {
    private static final ThreadLocal<Deque<TXHandle>> HANDLES = ThreadLocal.withInitial(ArrayDeque::new);

    private TX() {
    }

    public static TXHandle required() {
        TXHandle current = HANDLES.get().peek();
        return push(current == null ? begin() : new TXHandle(current.getConnection(), current));
    }

    public static TXHandle requiresNew() {
        return push(begin());
    }

    /** The connection of the thread's innermost open transaction, or null; DB runs its SQL on it. */
    public static Connection currentConnection() {
        TXHandle current = HANDLES.get().peek();
        return current == null ? null : current.getConnection();
    }

    /** Keeps an undo step of the store with the thread's innermost open transaction; outside one nothing is kept. */
    public static void onRollback(Runnable undo) {
        TXHandle current = HANDLES.get().peek();
        if (current != null) {
            current.onRollback(undo);
        }
    }

    static void pop(TXHandle handle) {
        HANDLES.get().remove(handle);
    }

    private static TXHandle push(TXHandle handle) {
        HANDLES.get().push(handle);
        return handle;
    }

    private static TXHandle begin() {
        try {
            Connection conn = DB.openConnection();
            conn.setAutoCommit(false);
            return new TXHandle(conn, null);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
