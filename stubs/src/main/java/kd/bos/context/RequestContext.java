// Stand-in for the Cosmic platform's request context (kd.bos): the current user, a default one until the platform sets one.
package kd.bos.context;

public class RequestContext {

    private static RequestContext current = new RequestContext(1L);

    private final long currUserId;

    public RequestContext(long currUserId) {
        this.currUserId = currUserId;
    }

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return currUserId;
    }
}
