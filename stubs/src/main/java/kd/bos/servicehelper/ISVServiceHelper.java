/* Stand-in for the host platform (not part of the product): information about the developer (ISV) of the running environment. */
package kd.bos.servicehelper;

public class ISVServiceHelper {
    public static ISVInfo getISVInfo() {
        throw new UnsupportedOperationException("stand-in: ISVServiceHelper.getISVInfo");
    }

    public static boolean isKingdeeISV() {
        throw new UnsupportedOperationException("stand-in: ISVServiceHelper.isKingdeeISV");
    }

    /** The developer identity. */
    public static class ISVInfo {
        private final String id;
        private final String name;

        public ISVInfo(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
