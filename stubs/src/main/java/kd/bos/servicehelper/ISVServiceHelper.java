/* Stand-in for the host platform (not part of the product): information about the developer (ISV) of the running environment. */
package kd.bos.servicehelper;

public class ISVServiceHelper {
    /** The environment's developer: system property isv.id, or set by the host (tests). */
    private static ISVInfo current;
    /** Whether that developer is the platform maker itself (system property isv.platform). */
    private static boolean platformIsv = Boolean.getBoolean("isv.platform");

    public static synchronized ISVInfo getISVInfo() {
        if (current == null) {
            current = new ISVInfo(System.getProperty("isv.id", "isv"));
        }
        return current;
    }

    public static boolean isKingdeeISV() {
        return platformIsv;
    }

    public static synchronized void setISVInfo(ISVInfo info, boolean platform) {
        current = info;
        platformIsv = platform;
    }

    /** The developer identity. */
    public static class ISVInfo {
        private final String id;

        public ISVInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
