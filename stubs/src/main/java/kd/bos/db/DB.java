// Stand-in for the Cosmic platform's database access (kd.bos): real SQL on one in-process H2 database, KSQL translated. See STANDIN.md.
package kd.bos.db;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.tx.TX;

public final class DB {
    /** Directory on the classpath whose *.sql scripts create the tables at first use. */
    private static final String DDL_DIR = "kdsql";
    private static final Pattern DROP_IDX = Pattern.compile("(?is)\\s*EXEC\\s+p_DropIdx\\s+'([^']+)'\\s*,\\s*'([^']+)'\\s*");
    private static final Pattern IF_NOT_EXISTS = Pattern.compile("(?is)\\s*IF\\s+NOT\\s+EXISTS\\s*\\(");
    /** The one key generator of the stand-in platform: the store's keys come from here too. */
    private static final AtomicLong IDS = new AtomicLong(1_000_000_000_000_000L);
    private static boolean ready;

    private DB() {
    }

    public static long[] genLongIds(String table, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = IDS.incrementAndGet();
        }
        return ids;
    }

    public static String[] genStringIds(String table, int count) {
        String[] ids = new String[count];
        for (int i = 0; i < count; i++) {
            ids[i] = Long.toString(IDS.incrementAndGet(), 36).toUpperCase();
        }
        return ids;
    }

    /**
     * The route argument is not read: the statement runs on the connection of TX or of
     * openConnection, whereas the platform's DBRoute chooses which database a statement runs on.
     */
    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return withConnection(conn -> {
            try (PreparedStatement ps = prepare(conn, ksql(sql), params); ResultSet rs = ps.executeQuery()) {
                return handler.handle(rs);
            }
        });
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return query(route, sql, null, rs -> {
            ResultSetMetaData md = rs.getMetaData();
            List<Row> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> values = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    Object v = rs.getObject(i);
                    values.put(md.getColumnLabel(i).toLowerCase(), v instanceof Clob ? rs.getString(i) : v);
                }
                rows.add(new Row(values));
            }
            return new DataSet(rows);
        });
    }

    public static boolean execute(DBRoute route, String sql) {
        update(route, sql, null);
        return true;
    }

    /** Runs one statement (KSQL translated) and gives the number of rows it changed. */
    public static int update(DBRoute route, String sql, Object[] params) {
        return withConnection(conn -> run(conn, sql, params));
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return withConnection(conn -> {
            try (PreparedStatement ps = conn.prepareStatement(ksql(sql))) {
                for (Object[] params : paramsList) {
                    bind(ps, params);
                    ps.addBatch();
                }
                return ps.executeBatch();
            }
        });
    }

    /** Opens a new connection to the database (creating its tables at first use); TX keeps one per transaction. */
    public static Connection openConnection() throws SQLException {
        String url = System.getProperty("kd.db.url", "jdbc:h2:mem:swc;DB_CLOSE_DELAY=-1");
        Connection conn = DriverManager.getConnection(url, System.getProperty("kd.db.user", "sa"),
                System.getProperty("kd.db.password", ""));
        synchronized (DB.class) {
            if (!ready) {
                ready = true;
                runScripts(conn);
            }
        }
        return conn;
    }

    private interface Work<T> {
        T run(Connection conn) throws Exception;
    }

    private static <T> T withConnection(Work<T> work) {
        Connection txConn = TX.currentConnection();
        try {
            if (txConn != null) {
                return work.run(txConn);
            }
            try (Connection conn = openConnection()) {
                return work.run(conn);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static int run(Connection conn, String sql, Object[] params) throws SQLException {
        String stmt = ksql(sql);
        Matcher drop = DROP_IDX.matcher(stmt);
        if (drop.matches()) {
            stmt = "DROP INDEX IF EXISTS " + drop.group(1);
        }
        Matcher ifNot = IF_NOT_EXISTS.matcher(stmt);
        if (ifNot.lookingAt()) {
            int depth = 1;
            int end = ifNot.end();
            for (; depth > 0; end++) {
                char c = stmt.charAt(end);
                depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            }
            try (PreparedStatement ps = conn.prepareStatement(stmt.substring(ifNot.end(), end - 1));
                 ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return 0;
                }
            }
            return run(conn, stmt.substring(end), params);
        }
        try (PreparedStatement ps = prepare(conn, stmt, params)) {
            ps.execute();
            return Math.max(ps.getUpdateCount(), 0);
        }
    }

    /**
     * Only trailing semicolons are removed here, while the platform translates KSQL into the SQL
     * dialect of the target database; beyond this, the stub handles only the p_DropIdx and IF NOT
     * EXISTS forms in run.
     */
    private static String ksql(String sql) {
        String s = sql.trim();
        while (s.endsWith(";")) {
            s = s.substring(0, s.length() - 1).trim();
        }
        return s;
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        bind(ps, params);
        return ps;
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object p = params[i];
            if (p instanceof Character) {
                p = p.toString();
            } else if (p instanceof java.util.Date && !(p instanceof java.sql.Timestamp)) {
                p = new java.sql.Timestamp(((java.util.Date) p).getTime());
            }
            ps.setObject(i + 1, p);
        }
    }

    private static void runScripts(Connection conn) throws SQLException {
        Map<String, String> scripts = new TreeMap<>();
        try {
            Enumeration<URL> dirs = DB.class.getClassLoader().getResources(DDL_DIR);
            while (dirs.hasMoreElements()) {
                URL dir = dirs.nextElement();
                File[] files = "file".equals(dir.getProtocol()) ? new File(dir.toURI()).listFiles() : null;
                for (File f : files == null ? new File[0] : files) {
                    if (f.getName().endsWith(".sql")) {
                        scripts.put(f.getName(), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the DDL scripts", e);
        }
        for (String script : scripts.values()) {
            for (String stmt : script.replaceAll("(?m)^\\s*--.*$", "").split(";\\s*(\\r?\\n|$)")) {
                if (!stmt.trim().isEmpty()) {
                    run(conn, stmt, null);
                }
            }
        }
    }
}
