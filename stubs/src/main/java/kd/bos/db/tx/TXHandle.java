// Stand-in for the Cosmic platform's transaction handle (kd.bos): a real JDBC transaction on the H2 database, and the
// undo steps of the records saved or deleted through the store while it is open. See STANDIN.md.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;

public class TXHandle implements AutoCloseable {
    private final Connection conn;
    private final TXHandle owner;
    private final Deque<Runnable> undo = new ArrayDeque<>();
    private boolean rollback;
    private boolean closed;

    TXHandle(Connection conn, TXHandle owner) {
        this.conn = conn;
        this.owner = owner == null ? this : owner;
    }

    Connection getConnection() {
        return conn;
    }

    void onRollback(Runnable step) {
        owner.undo.push(step);
    }

    /** Commits the work so far; a handle that joined an outer transaction leaves that to the outer one. */
    public void commit() {
        if (owner == this && !rollback) {
            try {
                conn.commit();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
            undo.clear();
        }
    }

    public void markRollback() {
        rollback = true;
        if (owner != this) {
            owner.markRollback();
        }
    }

    /** Ends the handle: the owner commits, or rolls back when marked, and releases its connection. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        TX.pop(this);
        if (owner != this) {
            return;
        }
        try {
            if (rollback) {
                conn.rollback();
                undo.forEach(Runnable::run);
            } else {
                conn.commit();
            }
            conn.close();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
