/*
 * Declares the two-step conversion: pick the intermediate table numbers worth importing, then turn
 * queried rows into DataMapping records. The default methods provide the G1 validity check, a null
 * reference JSON and the base field list, which implementations may override.
 */
package kd.hdtc.hrdi.business.domain.adaptor.covert.hricmidtable;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.common.pojo.DataMapping;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 中间表入库转换： 1. 通过{@link IHRICMidTableCovert#parseInitMidTableNumber(Map)}解析有效的中间表编码； 2. 通过
 * {@link IHRICMidTableCovert#covert(String, List, String)}将中间表数据转换为数据映射。
 */
public interface IHRICMidTableCovert {

    /**
     * 解析有效的初始化中间表编码
     *
     * @param initMidTableNumberMap
     * @return
     */
    Set<String> parseInitMidTableNumber(Map<String, Set<String>> initMidTableNumberMap);

    /**
     * 关联中间表编码的json
     * 
     * @return
     */
    default String toRefMidTableNumberJson() {
        return null;
    }

    /**
     * 判断中间表是否存在初始化状态为G1的数据
     * 
     * @param initMidTableNumber
     * @return
     */
    default boolean isValidMidTableNumber(String initMidTableNumber) {
        // A null or empty number counts as invalid and runs no query.
        if (StringUtils.isEmpty(initMidTableNumber)) {
            return false;
        }
        // The helper is bound to the entity named by the number, so each call queries that table.
        // It returns true if at least one row has initstatus G1.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(initMidTableNumber);
        return hrBaseServiceHelper.isExists(new QFilter("initstatus", "=", "G1"));
    }

    List<DataMapping> covert(String entityObjId, List<DynamicObject> midTableDataList, String refMidTableJson);

    /**
     * 查询中间表需要查询的字段
     * 
     * @return
     */
    default String queryFields() {
        // An implementation whose covert reads other columns must override this list.
        return "id, hricsourcesys, hricsourcesyskey, hricbizid";
    }

}
