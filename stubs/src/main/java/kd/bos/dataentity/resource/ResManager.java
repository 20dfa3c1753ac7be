/* Stand-in for the host platform (not part of the product): resource lookup; the one language here is the text given. */
package kd.bos.dataentity.resource;

public class ResManager {
    /**
     * Ignores resourceId, systemType and args; the platform looks the text up by resource id
     * instead.
     */
    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return text;
    }
}
