/*
 * Satisfies the converter contract by returning at once, leaving every mapping untouched.
 */
package kd.hdtc.hrdi.business.domain.adaptor.covert;

/**
 * 查询实体不做自关联字段转换
 */
public class RefSelfFieldCovertForQueryImpl implements IRefSelfFieldCovert {

    @Override
    public void covert() {
        return;
    }
}
