// Stand-in for the Cosmic platform's database route (kd.bos): names a database; every route reaches the one H2 database. See STANDIN.md.
package kd.bos.db;

public class DBRoute {
    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    @Override
    public String toString() {
        return routeKey;
    }
}
