/*
 * Carries the outcome of syncing one mapped record: its mapping, the scene chosen for it, whether
 * it succeeded or threw, and an error message. Only the mapping is set at construction and the
 * rest comes from setters, while equality and hashing combine the mapping, scene, message and
 * success flag.
 */
package kd.hdtc.hrdi.business.domain.adaptor.context;

import java.util.Objects;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncDataMappingBo;
import kd.hdtc.hrdi.common.adaptor.enums.IntSceneEnum;

public class IntRowResult {
    private static final Log LOG = LogFactory.getLog(IntRowResult.class);

    private BizDataSyncDataMappingBo bizDataSyncDataMappingBo;
    private IntSceneEnum sceneType;
    private String errorMsg;
    /**
     * These boxed flags stay null until set, so unboxing them before a setter runs throws
     * NullPointerException.
     */
    private Boolean success;
    private Boolean exception;

    public IntRowResult(BizDataSyncDataMappingBo bizDataSyncDataMappingBo) {
        this.bizDataSyncDataMappingBo = bizDataSyncDataMappingBo;
    }

    public IntSceneEnum getSceneType() {
        return sceneType;
    }

    public void setSceneType(IntSceneEnum sceneType) {
        this.sceneType = sceneType;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public Boolean getException() {
        return exception;
    }

    public void setException(Boolean exception) {
        this.exception = exception;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public BizDataSyncDataMappingBo getBizDataSyncDataMappingBo() {
        return bizDataSyncDataMappingBo;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        IntRowResult that = (IntRowResult) obj;
        // The exception flag is left out, so two results that differ only in it are equal and
        // share one compareMap entry.
        return Objects.equals(this.bizDataSyncDataMappingBo, that.bizDataSyncDataMappingBo) && this.sceneType == that.sceneType && Objects.equals(this.errorMsg, that.errorMsg) && Objects.equals(this.success, that.success);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.bizDataSyncDataMappingBo, sceneType, errorMsg, success);
    }
}
