/* Stand-in for the host platform (not part of the product): the current request: user, tenant and language (one per thread, default shared). */
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
    private static volatile RequestContext global = new RequestContext();
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();
    private long currUserId = 10001L;
    private String userName = "administrator";
    private String tenantId = "tenant";
    private String accountId = "account";

    public static RequestContext get() {
        RequestContext c = CURRENT.get();
        return c != null ? c : global;
    }

    /** Sets the context of the current thread (null: back to the shared default). */
    public static void set(RequestContext ctx) {
        if (ctx == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(ctx);
        }
    }

    /** Restores the shared default context (a fresh one). */
    public static void reset() {
        global = new RequestContext();
        CURRENT.remove();
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public String getUserName() {
        return userName;
    }

    public Lang getLang() {
        return Lang.get();
    }
}
