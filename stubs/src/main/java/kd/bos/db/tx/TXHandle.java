// Stand-in for the Cosmic platform's transaction handle (kd.bos): a real JDBC transaction on the H2 database. See STANDIN.md.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

public class TXHandle implements AutoCloseable {
    private final Connection conn;
    private final TXHandle owner;
    private boolean rollback;
    private boolean closed;

    TXHandle(Connection conn, TXHandle owner) {
        this.conn = conn;
        this.owner = owner == null ? this : owner;
    }

    Connection getConnection() {
        return conn;
    }

    /** Commits the work so far; a handle that joined an outer transaction leaves that to the outer one. */
    public void commit() {
        if (owner == this && !rollback) {
            try {
                conn.commit();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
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
            } else {
                conn.commit();
            }
            conn.close();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
