/*
 * Contract for the adaptors that BizSyncAdaptorFactory creates; sync runs the synchronization.
 */
package kd.hdtc.hrdi.business.domain.adaptor;

public interface IBizSyncAdaptor {

    /**
     * 同步数据
     */
    public void sync();
}
