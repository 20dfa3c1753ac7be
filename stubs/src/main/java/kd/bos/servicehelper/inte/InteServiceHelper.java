/* Stand-in for the host platform (not part of the product): internationalisation service (languages enabled in the tenant). */
package kd.bos.servicehelper.inte;

import java.util.List;

import kd.bos.inte.api.EnabledLang;

public class InteServiceHelper {
    public static List<EnabledLang> getEnabledLang() {
        throw new UnsupportedOperationException("stand-in: InteServiceHelper.getEnabledLang");
    }
}
