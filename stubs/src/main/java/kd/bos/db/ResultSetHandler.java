// Stand-in for the Cosmic platform's JDBC result handler (kd.bos): turns a query's ResultSet into a value. See STANDIN.md.
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {
    T handle(ResultSet rs) throws Exception;
}
