/* Stand-in for the host platform (not part of the product): the current request: user and language. */
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
    private static volatile RequestContext global = new RequestContext();
    private long currUserId = 10001L;

    public static RequestContext get() {
        return global;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public Lang getLang() {
        return Lang.get();
    }
}
