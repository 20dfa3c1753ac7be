/*
 * Works out which field links each person-related entity to person master records, turns id lists
 * into four-level person id entries, and passes person changes on to integration subscribers. For
 * each change there are two steps. The handle methods look up the enabled integration relations
 * for a message subscription and save one message record per relation, returning the new record
 * ids. The out methods take a single relation, call its service flow with a list of parameters
 * read by position, and pull an error message out of the nested result. The field map starts from
 * the built-in PersonConstants entries, and entries from extension plugins are laid over them.
 */
package kd.hdtc.hrdi.business.application.external.impl;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdi.business.application.external.IIscServiceFlowDomainService;
import kd.hdtc.hrdi.business.application.external.IPersonDomainService;
import kd.hdtc.hrdi.business.application.external.entity.IPersonEntityService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.intgovern.IIntRelationDomainService;
import kd.hdtc.hrdi.business.domain.intserviceconfig.IIntScmLogDomainService;
import kd.hdtc.hrdi.business.domain.monitor.bean.PersonSubMsgRecordContentBean;
import kd.hdtc.hrdi.business.domain.monitor.entity.IMsgRecordLogEntityService;
import kd.hdtc.hrdi.common.adaptor.constants.PersonConstants;
import kd.hdtc.hrdi.common.pojo.FourFloorPersonIdEntry;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.hdtc.hrdi.adaptor.extend.IPersonMainEntityExtend;

/**
 * @description 主数据域代码
 */
public class PersonDomainServiceImpl implements IPersonDomainService {

    private static final Log LOG = LogFactory.getLog(PersonDomainServiceImpl.class);

    /**
     * Collaborating services are fetched from ServiceFactory once per instance; the class keeps no
     * per-call state of its own.
     */
    private final IPersonEntityService iPersonEntityService = ServiceFactory.getService(IPersonEntityService.class);

    private final IMsgRecordLogEntityService msgRecordLogEntityService = ServiceFactory.getService(IMsgRecordLogEntityService.class);

    private final IIscServiceFlowDomainService serviceFlowDomainService = ServiceFactory.getService(IIscServiceFlowDomainService.class);

    private final IIntScmLogDomainService logDomainService = ServiceFactory.getService(IIntScmLogDomainService.class);

    private final IIntRelationDomainService iIntRelationDomainService = ServiceFactory.getService(IIntRelationDomainService.class);

    /**
     * The lookup field comes from getPersonMainEntity, so a plugin mapping changes which query
     * branch runs. The result is whatever list the chosen entity-service query returns.
     */
    @Override
    public List<FourFloorPersonIdEntry> getFourFloorPersonIdEntryList(String entityNumber, List<Long> idList, IPersonMainEntityExtend personMainEntityExtend) {
        // When CollectionUtils reports the id list empty, a new empty list is returned before any
        // plugin call or query.
        if (CollectionUtils.isNotEmpty(idList)) {
            // 获取人员主档信息
            Map<String, String> personMainEntity = getPersonMainEntity(personMainEntityExtend);
            // The entity number is looked up in the merged map; the value names the field that
            // holds the linked id for that entity.
            String field = personMainEntity.get(entityNumber);
            List<FourFloorPersonIdEntry> fourFloorPersonDbList;
            // A field of exactly "person.id" means the given ids are person ids, so they are
            // passed straight to the field-info lookup.
            if ("person.id".equals(field)) {
                fourFloorPersonDbList = iPersonEntityService.listFieldsFilterInfo(entityNumber, idList);
            } else if (PersonConstants.EMP_ENTITY_NUMBER.contains(entityNumber)) {//雇员
                // Employee-type entities are queried with an "in" filter of the mapped field over
                // the whole id list.
                fourFloorPersonDbList = iPersonEntityService.getFourFloorPersonModelsWithFilter(field, idList, new QFilter(field, "in", idList));
            } else {//非雇员
                // Every other entity goes through the main-file lookup keyed by the mapped field.
                fourFloorPersonDbList = iPersonEntityService.getMainFileFourFloorPersonModels(field, idList);
            }
            return fourFloorPersonDbList;
        }
        return new ArrayList<>();
    }


    /**
     * 返回实体主键字段,举例hrpi_empposrel==>{"empposrel":"employee.id"}
     *
     * @param personMainEntityExtend
     * @return Map<String, String>
     */
    @Override
    public Map<String, String> getPersonMainEntity(IPersonMainEntityExtend personMainEntityExtend) {
        // The passed extension is wrapped in an HR plugin proxy, and getPersonMainExtEntity is
        // called on it; each plugin result comes back as one map in resultList.
        HRPluginProxy<IPersonMainEntityExtend> pluginProxy = HRPlugInProxyFactory.create(personMainEntityExtend, IPersonMainEntityExtend.class, "kd.sdk.hdtc.hrdi.adaptor.extend.IPersonMainEntityExtend", null);
        List<Map<String, String>> resultList = pluginProxy.callReplaceIfPresent(IPersonMainEntityExtend::getPersonMainExtEntity);
        Map<String, String> personExtEntityMap = new HashMap<>(16);
        // Built-in mappings are copied first so plugin maps can override them. If two plugin maps
        // share a key, the one later in resultList wins; for example, a built-in "employee.id"
        // value replaced by a plugin's "person.id" ends as "person.id".
        personExtEntityMap.putAll(PersonConstants.PERSON_ENTITY_NUMBER);
        for (Map<String, String> resultMap : resultList) {
            // Null or empty plugin maps are skipped, so they are neither logged nor merged.
            if (CollectionUtils.isNotEmpty(resultMap)) {
                LOG.info("PersonCommonSync getPersonMainEntity:{}", resultMap);
                personExtEntityMap.putAll(resultMap);
            }
        }
        return personExtEntityMap;
    }

    /**
     * Saves one subscription message record per enabled relation of the integrated person entity
     * and returns the saved ids in relation order. No matching relation gives an empty list.
     */
    @Override
    public List<Long> handlePersonMainInt(FourFloorPersonIdEntry fourFloorPersonIdEntry, boolean delete, String caller, String variationType, List<String> changePersonEntityList, String msgSubNo, String number) {
        // The entity number is fixed to hrpi_emp_integrate here, while the attachment variant uses
        // the entity number its caller passes in.
        DynamicObject[] intRelations = iIntRelationDomainService.queryEnableDataByMsgSubNo("hrpi_emp_integrate", "2", "isc_service_flow", msgSubNo);
        List<Long> msgRecordLogIdList = Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject intRelation : intRelations) {
            // 保存订阅消息发布记录
            PersonSubMsgRecordContentBean personSubMsgRecordContentBean = getPersonMainSubMsgRecordContentBean(fourFloorPersonIdEntry, delete, caller, variationType, changePersonEntityList, msgSubNo, number);
            Long msgRecordLogId = msgRecordLogEntityService.savePersonSubMsgRecordLog(personSubMsgRecordContentBean, intRelation);
            msgRecordLogIdList.add(msgRecordLogId);
        }
        return msgRecordLogIdList;
    }


    /**
     * 人员主数据出数据
     *
     * @param fourFloorPersonIdEntry  四张人员主档id实体
     * @param delete                  是否删除
     * @param caller                  调用方
     * @param variationType           变动类型
     * @param changePersonEntityList  变动人员主档实体列表
     * @param intRelation             集成关系
     */
    @Override
    public String personMainOutInt(FourFloorPersonIdEntry fourFloorPersonIdEntry, boolean delete, String caller, String variationType, List<String> changePersonEntityList, DynamicObject intRelation) {
        // A relation with no intscm entry skips the flow call and the log, and returns an empty
        // string.
        DynamicObject intScm = intRelation.getDynamicObject("intscm");
        String errorInfo = "";
        if (intScm != null) {
            List<Object> param = getPersonMainParam(fourFloorPersonIdEntry, delete, caller, variationType, changePersonEntityList);
            try {
                // Any exception from the call or from reading the result is logged and rethrown.
                // saveIntScmLog below therefore runs only after both succeed.
                Map<String, Object> result = this.serviceFlowDomainService.invokeServiceFlow(intScm.get("number"), param);
                LOG.info("Service flow execute result{}", result);
                // The message is read from output.rtn.data.result.errorMsg. Appending "" turns a
                // missing errorMsg into the text "null".
                errorInfo = ((Map)((Map)((Map)((Map)result.get("output")).get("rtn")).get("data")).get("result")).get("errorMsg") + "";
            } catch (Exception e) {
                LOG.error("executeIscFlowService flow error:{} ", e.getMessage());
                throw e;
            }
            this.logDomainService.saveIntScmLog(intScm, intRelation.getDynamicObject("intsource"));
        } else {
            LOG.info("Integration relation ({}) has no service flow");
        }
        return errorInfo;
    }

    /**
     * The bean for a main-person record fixes the entity number and carries the four-level id
     * entry, variation type and changed-entity list; it sets no id list.
     */
    private PersonSubMsgRecordContentBean getPersonMainSubMsgRecordContentBean(FourFloorPersonIdEntry fourFloorPersonIdEntry, boolean delete, String caller, String variationType, List<String> changePersonEntityList, String msgSubNo, String number) {
        PersonSubMsgRecordContentBean personSubMsgRecordContentBean = new PersonSubMsgRecordContentBean();
        personSubMsgRecordContentBean.setNumber(number);
        personSubMsgRecordContentBean.setMsgSubNo(msgSubNo);
        personSubMsgRecordContentBean.setDelete(delete);
        personSubMsgRecordContentBean.setCaller(caller);
        personSubMsgRecordContentBean.setEntityNumber("hrpi_emp_integrate");
        personSubMsgRecordContentBean.setVariationType(variationType);
        personSubMsgRecordContentBean.setChangePersonEntityList(changePersonEntityList);
        personSubMsgRecordContentBean.setFourFloorPersonIdEntry(fourFloorPersonIdEntry);
        return personSubMsgRecordContentBean;
    }


    /**
     * The flow gets eight values by position: the person, employee, cmpemp and depemp ids, each
     * wrapped in a one-element list, then caller, delete, variationType and
     * changePersonEntityList. Reordering them changes which value fills each slot.
     */
    private List<Object> getPersonMainParam(FourFloorPersonIdEntry fourFloorPersonIdEntry, boolean delete, String caller, String variationType, List<String> changePersonEntityList) {
        List<Object> param = Lists.newArrayListWithExpectedSize(16);
        param.add(Collections.singletonList(fourFloorPersonIdEntry.getPersonId()));
        param.add(Collections.singletonList(fourFloorPersonIdEntry.getEmployeeId()));
        param.add(Collections.singletonList(fourFloorPersonIdEntry.getCmpempId()));
        param.add(Collections.singletonList(fourFloorPersonIdEntry.getDepempId()));
        param.add(caller);
        param.add(delete);
        param.add(variationType);
        param.add(changePersonEntityList);
        return param;
    }

    /**
     * 人员附件出数据
     *
     * @param idList      主档id集合
     * @param delete      是否删除
     * @param caller      调用方
     * @param msgSubNo    消息订阅编码
     */
    @Override
    public List<Long> handlePersonAttachInt(List<Long> idList, boolean delete, String caller, String entityNumber, String msgSubNo, String number) {
        // Relations are matched on the entity number the caller passes in. An empty result array
        // skips the loop, and an empty list is returned.
        DynamicObject[] intRelations = iIntRelationDomainService.queryEnableDataByMsgSubNo(entityNumber, "2", "isc_service_flow", msgSubNo);
        List<Long> msgRecordLogIdList = Lists.newArrayListWithExpectedSize(16);
        if (ArrayUtils.isNotEmpty(intRelations)) {
            for (DynamicObject intRelation : intRelations) {
                // 保存订阅消息发布记录
                PersonSubMsgRecordContentBean personSubMsgRecordContentBean = getPersonAttachSubMsgRecordContentBean(entityNumber, idList, delete, caller, msgSubNo, number);
                Long msgRecordLogId = msgRecordLogEntityService.savePersonSubMsgRecordLog(personSubMsgRecordContentBean, intRelation);
                msgRecordLogIdList.add(msgRecordLogId);
            }
        }
        return msgRecordLogIdList;
    }


    /**
     * 人员附件出数据
     *
     * @param idList      主档id集合
     * @param delete      是否删除
     * @param caller      调用方
     * @param intRelation 集成关系
     */
    @Override
    public String personAttachOutInt(List<Long> idList, boolean delete, String caller, DynamicObject intRelation) {
        // Follows the same steps as personMainOutInt but with three positional values: the whole
        // id list, the caller and the delete flag. A relation with no intscm returns an empty
        // string.
        DynamicObject intScm = intRelation.getDynamicObject("intscm");
        String errorInfo = "";
        if (intScm != null) {
            List<Object> param = Lists.newArrayListWithExpectedSize(16);
            param.add(idList);
            param.add(caller);
            param.add(delete);
            try {
                Map<String, Object> result = this.serviceFlowDomainService.invokeServiceFlow(intScm.getString("number"), param);
                LOG.info("Service flow execute result{}", result);
                // As in personMainOutInt, a missing errorMsg comes back as the text "null". Any
                // error here is rethrown, so the integration log below is skipped.
                errorInfo = ((Map)((Map)((Map)((Map)result.get("output")).get("rtn")).get("data")).get("result")).get("errorMsg") + "";
            } catch (Exception e) {
                LOG.error("executeIscFlowService flow error:{} ", e.getMessage());
                throw e;
            }
            this.logDomainService.saveIntScmLog(intScm, intRelation.getDynamicObject("intsource"));
        } else {
            LOG.info("Integration relation ({}) has no service flow");
        }
        return errorInfo;
    }

    /**
     * The attachment bean carries the id list and the caller's entity number instead of a
     * four-level entry, variation type or changed-entity list.
     */
    private PersonSubMsgRecordContentBean getPersonAttachSubMsgRecordContentBean(String entityNumber, List<Long> idList, boolean delete, String caller, String msgSubNo, String number) {
        PersonSubMsgRecordContentBean personSubMsgRecordContentBean = new PersonSubMsgRecordContentBean();
        personSubMsgRecordContentBean.setNumber(number);
        personSubMsgRecordContentBean.setIdList(idList);
        personSubMsgRecordContentBean.setMsgSubNo(msgSubNo);
        personSubMsgRecordContentBean.setDelete(delete);
        personSubMsgRecordContentBean.setCaller(caller);
        personSubMsgRecordContentBean.setEntityNumber(entityNumber);
        return personSubMsgRecordContentBean;
    }

}
