/*
 * Records field-level change logs for middle-table records. init stores the entity type, the saved
 * objects and the operation name, and reads every field of the entity from the metadata cache as
 * the monitored set. It then builds one EntityModifyInfo per primary key by comparing each saved
 * object with a copy loaded by the same key. batchInsertLog turns those infos into
 * MidModifyLogInfo rows, serializes each info to JSON, resolves the source system by number and
 * saves all rows through the log entity service. Because modifyInfoMap is instance state, init
 * must run on the same objects before buildLogInfo or batchInsertLog.
 */
package kd.hdtc.hrdi.business.domain.middle.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.form.flex.FlexValueFormatUtils;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.privacy.PrivacyCenterServiceHelper;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.middle.IMidTableLogDomainService;
import kd.hdtc.hrdi.business.domain.middle.bo.MidModifyLogInfo;
import kd.hdtc.hrdi.business.domain.middle.entity.IMidModifyLogEntityService;
import kd.hr.hbp.business.log.EntityModifyInfo;
import kd.hr.hbp.business.log.FieldModifyInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 功能描述： hrdi 中间表日志领域服务
 */
public class MidTableLogDomainServiceImpl implements IMidTableLogDomainService {

    private static final Log LOG = LogFactory.getLog(MidTableLogDomainServiceImpl.class);

    /**
     * Cast from the type passed to init; getBillNo picks the number or bill-number property from
     * it, and while it is null getBillNo returns "".
     */
    private MainEntityType mainEntityType;
    /**
     * Objects handed to init; build reads their primary keys to load the stored copies.
     */
    private DynamicObject[] successObjs;
    /**
     * Keyed by the primary key as a string; init replaces it with a new map, so entries from an
     * earlier batch are never reused.
     */
    private Map<String, EntityModifyInfo> modifyInfoMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * "delete" makes build skip field comparison; any other value is treated as a save, and the
     * value is also copied into each log's operation name.
     */
    private String operate;
    /**
     * Every field of the entity as returned by the metadata cache; parseDirtyPropByMonitor filters
     * it, and the result is the field set used for new records.
     */
    private Map<String, IDataEntityProperty> monitorFields;
    /**
     * 中间表变更日志实体服务
     */
    private IMidModifyLogEntityService midModifyLogEntityService;

    public MidTableLogDomainServiceImpl() {
        this.midModifyLogEntityService = ServiceFactory.getService(IMidModifyLogEntityService.class);
    }

    @Override
    public EntityModifyInfo getEntityModifyInfo(String pkValue) {
        // Returns null for keys not built by the last init, including when init failed part way.
        return modifyInfoMap.get(pkValue);
    }


    /**
     * Collects the distinct non-empty source system numbers first and loads their hrdi_sourcesys
     * records in one query, so each record then needs only a map lookup. Objects with no primary
     * key, no modify info, an empty modify info, or JSON that fails or comes out blank produce no
     * row.
     */
    public List<MidModifyLogInfo> buildLogInfo (DynamicObject[] dys) {
        List<MidModifyLogInfo> list = Lists.newArrayListWithExpectedSize(dys.length);
        Set<String> sourceSysNumbers = new HashSet<>();
        Stream.of(dys).forEach(dynamicObject -> {
            String sourceSysNumber = dynamicObject.getString("hrdisourcesys");
            if(!StringUtils.isEmpty(sourceSysNumber)){
                sourceSysNumbers.add(sourceSysNumber);
            }
        });
        QFilter idFilter = new QFilter("number", "in", sourceSysNumbers);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrdi_sourcesys");
        DynamicObject[] dynamicObjects = serviceHelper.query(new QFilter[]{idFilter});
        Map<String, DynamicObject> sourceSysNumberSourceSysIdMap = new HashMap<>(16);
        if(!ArrayUtils.isEmpty(dynamicObjects)){
            Arrays.stream(dynamicObjects).forEach(dynamicObject -> sourceSysNumberSourceSysIdMap.put(dynamicObject.getString("number"), dynamicObject));
        }
        // One timestamp shared by every log row of the batch.
        Date now = TimeServiceHelper.now();
        // One mapper reused for every record in the loop.
        ObjectMapper mapper = new ObjectMapper();
        for (DynamicObject mainObj : dys) {
            Object pkValObj = mainObj.getPkValue();
            if (pkValObj == null) {
                continue;
            }
            String pkValStr = pkValObj.toString();
            EntityModifyInfo entityModifyInfo = getEntityModifyInfo(pkValStr);
            MidModifyLogInfo logInfo = new MidModifyLogInfo();
            logInfo.setUserID(RequestContext.get().getCurrUserId());

            String formId = mainObj.getDynamicObjectType().getName();
            // App id is looked up per record from the form id, i.e. the entity type name.
            String appId = BizAppServiceHelp.getAppIdByFormNum(formId);
            //业务应用
            logInfo.setBizAppID(appId);
            //业务对象Id
            logInfo.setBizObjID(formId);
            //操作时间
            logInfo.setOpTime(now);
            //操作名称
            logInfo.setOpName(this.operate);
            //编号
            logInfo.setNumber(mainObj.getString("hrdinumber"));
            //数据来源系统
            String sourceSysNumber = mainObj.getString("hrdisourcesys");
            if(!StringUtils.isEmpty(sourceSysNumber)){
                // Null when the number has no hrdi_sourcesys record; the log then carries no
                // source system.
                DynamicObject dynamicObject = sourceSysNumberSourceSysIdMap.get(sourceSysNumber);
                logInfo.setSourceSys(dynamicObject);
            }
            //系统主键
            logInfo.setSourceSysKey(mainObj.getString("hrdisourcesyskey"));

            // The fields set above are discarded here; a record with no recorded change gets no
            // log row.
            if (entityModifyInfo == null || entityModifyInfo.isEmpty()){
                continue;
            }
            // handleMainEntity sets "+" for new records and no flag otherwise, so key 1001 gives
            // "1001+" when created and "1001" when updated.
            String flag = entityModifyInfo.getFlag() == null ? "" : entityModifyInfo.getFlag();
            logInfo.setModifyBillID(pkValObj + flag);
            logInfo.setModifyBillNo(entityModifyInfo.getCaption());

            String modifyContentStr = null;
            try {
                // The whole EntityModifyInfo is serialized, including key, caption and the changed
                // fields.
                modifyContentStr = mapper.writeValueAsString(entityModifyInfo);
            } catch (Exception e) {
                // A failure is only logged; the blank result then skips this record.
                LOG.error(e);
            }
            if (StringUtils.isBlank(modifyContentStr)) {
                continue;
            }
            logInfo.setModifyContent(modifyContentStr);
            list.add(logInfo);
        }
        return list;
    }

    @Override
    public void init(DynamicObjectType dynamicObjectType, DynamicObject[] successObjs, String operate) {
        // The cast sits outside the try, so a type that is not a MainEntityType throws to the
        // caller instead of being logged.
        this.mainEntityType = (MainEntityType)dynamicObjectType;
        this.successObjs = successObjs;
        this.operate = operate;
        this.modifyInfoMap = new HashMap<>(16);
        try{
            // Metadata lookup and build failures are logged at info level and swallowed, leaving
            // modifyInfoMap empty or partly filled; buildLogInfo then skips records without an
            // entry.
            Map<String, IDataEntityProperty> monitorFields = EntityMetadataCache.getDataEntityType(dynamicObjectType.getName()).getAllFields();
            this.monitorFields = monitorFields;
            build();
        }catch (Exception e){
            LOG.info("MidtableLogDomainServiceImpl init error:",e);
        }
    }

    @Override
    public EntityModifyInfo compare(DynamicObject sourceBizObj, DynamicObject targetBizObj){
        // Treated as an update: fields come from the source's business-changed properties and
        // their values are compared with the target's.
        return buildMainEntry(sourceBizObj, targetBizObj, false, false);
    }

    private void build() {
        // Loads the stored copy of each distinct primary key; these serve as the old values in
        // every field comparison.
        Map<Object, DynamicObject> objectDynamicObjectMap = BusinessDataServiceHelper.loadFromCache(
                Stream.of(successObjs).map(DataEntityBase::getPkValue).distinct().toArray(), this.mainEntityType);

        for (DynamicObject mainObj : successObjs) {
            Object pkValObj = mainObj.getPkValue();
            if (pkValObj == null) {
                continue;
            }
            String pkValStr = pkValObj.toString();

            // Depends only on operate, so it is the same for every object in the batch.
            boolean isDeleteMainObj = this.isDeleteOperate();
            // An object not loaded from the database counts as new unless the operation is a
            // delete.
            boolean isNewMainObj = !mainObj.getDataEntityState().getFromDatabase() && !isDeleteMainObj;

            // Usually null for new records, so every old value is null in buildFieldModifyInfo.
            DynamicObject cacheObj = objectDynamicObjectMap.get(pkValObj);
            EntityModifyInfo info = buildMainEntry(mainObj, cacheObj, isDeleteMainObj, isNewMainObj);
            // A primary key that repeats in successObjs keeps only the info built last.
            this.modifyInfoMap.put(pkValStr, info);
        }
    }


    /**
     * Get bill no string. 获取单据编码
     *
     * @param dynamicObject the dynamic object
     * @return the string
     */
    protected String getBillNo(DynamicObject dynamicObject) {
        // Basedata types use their number property and bill types their bill-number property; any
        // other type, or a blank number property, yields "".
        IDataEntityProperty billNoProp = null;
        if (this.mainEntityType instanceof BasedataEntityType) {
            BasedataEntityType bdType = (BasedataEntityType)this.mainEntityType;
            if (StringUtils.isNotBlank(bdType.getNumberProperty())) {
                billNoProp = this.mainEntityType.findProperty(bdType.getNumberProperty());
            }
        } else if (this.mainEntityType instanceof BillEntityType) {
            billNoProp = this.mainEntityType.findProperty(((BillEntityType)this.mainEntityType).getBillNo());
        }
        if (billNoProp != null) {
            return (String) billNoProp.getValue(dynamicObject);
        }
        return "";
    }


    /**
     * 构造主实体数据修改信息
     *
     * @param mainObj
     * @param isDeleteMainObj
     * @param isNewMainObj
     * @return
     */
    public EntityModifyInfo buildMainEntry(DynamicObject mainObj, DynamicObject oldMainObj,
                                           boolean isDeleteMainObj, boolean isNewMainObj) {
        // The primary key must be non-null; build skips null keys, but compare passes its argument
        // unchecked.
        String pkValueStr = mainObj.getPkValue().toString();
        List<IDataEntityProperty> mainDirtyPropList = new ArrayList<>();
        EntityModifyInfo mainModifyInfo = new EntityModifyInfo();
        mainModifyInfo.setKeyID(pkValueStr);
        String billNo = getBillNo(mainObj);
        // Caption stays unset when the number is blank, and buildLogInfo then stores a null bill
        // number.
        if(!StringUtils.isBlank(billNo)) {
            mainModifyInfo.setCaption(billNo);
        }
        // handleMainEntity fills mainDirtyPropList and adds changed fields to mainModifyInfo in
        // place.
        handleMainEntity(mainObj, oldMainObj, isDeleteMainObj, isNewMainObj,
                mainDirtyPropList, mainModifyInfo);
        return mainModifyInfo;
    }

    /**
     * 处理主实体数据
     * @param mainObj
     * @param isDeleteMainObj
     * @param isNewMainObj
     * @param mainDirtyPropList
     * @param mainModifyInfo
     */
    private void handleMainEntity(DynamicObject mainObj, DynamicObject oldMainObj,
                                  boolean isDeleteMainObj, boolean isNewMainObj,
                                  List<IDataEntityProperty> mainDirtyPropList,
                                  EntityModifyInfo mainModifyInfo) {
        // Deletes record no fields, so the info keeps only its key and caption.
        if (isDeleteMainObj) {
            return;
        }
        //  处理新建操作
        if (isNewMainObj) {
            // For a new record every monitored field is compared against the old object;
            // buildFieldModifyInfo drops fields whose value equals the old one.
            parseDirtyProp(mainObj, mainDirtyPropList,  false);
            for (IDataEntityProperty mainDirtyProp : mainDirtyPropList) {
                FieldModifyInfo fieldModifyInfo = buildFieldModifyInfo(mainObj, oldMainObj,
                        mainDirtyProp, false);
                if (!Objects.isNull(fieldModifyInfo)) {
                    mainModifyInfo.addField(mainDirtyProp.getName(), fieldModifyInfo);
                }
            }
            // The "+" flag later marks the log's modify bill id as a creation.
            mainModifyInfo.setFlag("+");
        } else {
            // 处理更新操作
            parseDirtyProp(mainObj, mainDirtyPropList, true);
            // 构造更新字段
            for (IDataEntityProperty mainDirtyProp : mainDirtyPropList) {
                FieldModifyInfo fieldModifyInfo = buildFieldModifyInfo(mainObj, oldMainObj,  mainDirtyProp, false);
                if (Objects.isNull(fieldModifyInfo)) {
                    continue;
                }
                // The modify date is left out on updates only; new records still log it.
                if("hrdimodifydate".equals(mainDirtyProp.getName())) {
                    continue;
                }
                mainModifyInfo.addField(mainDirtyProp.getName(),fieldModifyInfo);
            }
        }
    }

    /**
     * Simple properties that are field handles get their formatted text from getFieldHandle, other
     * simple ones their raw string; complex properties get display text, with any exception turned
     * into null; all other property kinds return null.
     */
    private String getPropertyValue(DynamicObject dynamicObject, IDataEntityProperty dynamicProperty ) {
        if (dynamicProperty instanceof DynamicSimpleProperty) {
            if (dynamicProperty instanceof IFieldHandle) {
                return getFieldHandle(dynamicObject, dynamicProperty);
            }
            return dynamicObject.getString(dynamicProperty.getName());

        }
        if (!(dynamicProperty instanceof DynamicComplexProperty)) {
            return null;
        }
        try {
            return getComplexProp(dynamicObject, dynamicProperty);
        } catch (Exception e) {
            return null;
        }
    }

    private String getComplexProp(DynamicObject dynamicObject, IDataEntityProperty dynamicProperty) {
        // Flex fields join the non-blank alias of each display item with "; ", so items aliased A
        // and B give "A; B".
        if (dynamicProperty instanceof FlexProp) {
            List<Map<String, Object>> flexValueList = (List<Map<String, Object>>) FlexValueFormatUtils.getListDisplayValue(dynamicObject,
                (FlexProp) dynamicProperty, ((FlexProp) dynamicProperty).getBasePropertyKey());
            List<String> displayValueList = new ArrayList<>();
            for (Map<String, Object> item : flexValueList) {
                String alias = (String) item.get("alias");
                if (StringUtils.isNotBlank(alias)) {
                    displayValueList.add(alias);
                }
            }
            return String.join("; ", displayValueList);
        }
        DynamicObject obj = dynamicObject.getDynamicObject(dynamicProperty);
        // Reference fields show the referenced object's name; a null reference or name makes
        // requireNonNull throw, and getPropertyValue turns that into null.
        return Objects.requireNonNull(Optional.ofNullable(obj).map(baseObj -> baseObj.getString("name")).orElse(null));
    }

    private String getFieldHandle(DynamicObject dynamicObject, IDataEntityProperty dynamicProperty) {
        try {
            // Time fields use their base display value.
            if (dynamicProperty instanceof TimeProp) {
                TimeProp timeProp = (TimeProp) dynamicProperty;
                Object timePropObj = timeProp.getBasePropDisplayValue(dynamicObject);
                return timePropObj != null
                    ? timePropObj.toString() : null;
            }
            // Other field handles are read through a list column descriptor; a non-empty array
            // result yields its first element as text.
            try {
                IFieldHandle fldHandle = (IFieldHandle) dynamicProperty;
                ListField listField = new ListField(dynamicProperty.getName());
                listField.setSrcFieldProp(dynamicProperty);
                listField.setFieldProp(dynamicProperty);
                AbstractColumnDesc listColumnDesc = fldHandle.getListColumnDesc(listField);
                listColumnDesc.setFormaType(2);
                Object valueObj = listColumnDesc.getValue(dynamicObject);
                if (valueObj instanceof Object[]) {
                    Object[] val = (Object[]) valueObj;
                    if (val.length > 0) {
                        Object obj = val[0];
                        return obj != null
                            ? obj.toString() : null;
                    }
                }
                return valueObj != null
                    ? valueObj.toString() : null;
            } catch (Exception e1) {
                IFieldHandle fldHandle = (IFieldHandle) dynamicProperty;
                Object dispValueObj = fldHandle.getBasePropDisplayValue(dynamicObject);
                return dispValueObj != null
                    ? dispValueObj.toString() : null;
            }
        } catch (Exception e) {
            return dynamicObject.getString(dynamicProperty.getName());
        }
    }

    /**
     * 构造修改字段信息
     *
     * @param isDelete 是否为删除操作
     * @param obj 单据对象
     * @param property 字段信息
     * @return
     */
    private FieldModifyInfo buildFieldModifyInfo(DynamicObject obj, DynamicObject oldObj,  IDataEntityProperty property,
                                                 boolean isDelete) {
        // 新值
        String newValue = null;

        // Localized display name when present, otherwise the property name.
        String displayName;
        LocaleString name = property.getDisplayName();
        if (name != null){
            displayName = name.toString();
        } else {
            displayName = property.getName();
        }

        if (obj != null) {
            /*不是删除时，直接获取新值*/
            if(!isDelete) {
                newValue = getPropertyValue(obj, property);
            }
        }
        // 原始值
        String oldValue = null;
        if (oldObj != null) {
            oldValue = getPropertyValue(oldObj, property);
        }

        // Both values are desensitized with the new object as context; the change test below uses
        // the raw values, so a change is kept even when both masked values read the same.
        Object desensitizeNewValue =
            PrivacyCenterServiceHelper.getDesensitizeValue(property, Lang.get().toString(), "FORM",
                obj, newValue);
        Object desensitizeOldValue =
            PrivacyCenterServiceHelper.getDesensitizeValue(property, Lang.get().toString(), "FORM",
                obj, oldValue);

        // Unchanged fields give null, which both loops in handleMainEntity skip.
        if(HRStringUtils.equals(newValue, oldValue)){
            return null;
        }

        return new FieldModifyInfo(desensitizeOldValue, desensitizeNewValue, displayName);
    }

    /**
     * 解析脏属性
     * @param obj
     * @return
     */
    private void  parseDirtyProp(DynamicObject obj, List<IDataEntityProperty> dirtyPropList, boolean isUpdate) {
        // The monitored list is built on every call but only used for new records.
        List<IDataEntityProperty> monitorProps = new ArrayList<>();
        //  获取监控的字段
        parseDirtyPropByMonitor(obj, monitorProps);
        if (isUpdate) {
            List<IDataEntityProperty> dirtyStatePropList = new ArrayList<>();
            // 获取实际脏属性
            parseDirtyPropByState(obj, dirtyStatePropList);
            // Nothing business-changed leaves dirtyPropList empty, so the update logs no fields.
            if(dirtyStatePropList.size() == 0) {
                return;
            }
            for(IDataEntityProperty dirtyStateProp : dirtyStatePropList) {
                //  排除创建者，创建日期
                if (dirtyStateProp instanceof CreaterProp
                    || dirtyStateProp instanceof CreateDateProp) {
                    continue;
                }
                //        排除隐藏字段
                if(HRStringUtils.isEmpty(dirtyStateProp.getAlias())) {
                    continue;
                }
                //        排除隐私字段
                if(dirtyStateProp instanceof ISimpleProperty && ((ISimpleProperty) dirtyStateProp).isEncrypt()) {
                    continue;
                }
                dirtyPropList.add(dirtyStateProp);
            }
        }else {
            // New records take every monitored field that passed the filters.
            dirtyPropList.addAll(monitorProps);
        }
        //  排序
        dirtyPropList.sort(Comparator.comparingInt(IDataEntityProperty::getOrdinal));
    }

    /**
     * 解析脏属性 通过 监控字段
     * @param obj
     * @param dirtyPropertyList
     */
    private void parseDirtyPropByMonitor(DynamicObject obj, List<IDataEntityProperty> dirtyPropertyList) {
        // With no monitored fields nothing is added; this is the case when compare runs without
        // init.
        if (monitorFields == null || monitorFields.size() == 0) {
            return;
        }
        DataEntityPropertyCollection properties = obj.getDataEntityType().getProperties();
        for (Map.Entry<String, IDataEntityProperty> monitorField : this.monitorFields.entrySet()) {
            String key = monitorField.getKey();
            IDataEntityProperty property = monitorField.getValue();
            //  排除创建者，创建日期
            if (property instanceof CreaterProp
                || property instanceof CreateDateProp) {
                continue;
            }
            //        排除隐藏字段
            if(HRStringUtils.isEmpty(property.getAlias())) {
                continue;
            }
            //        排除隐私字段
            if(property instanceof ISimpleProperty && ((ISimpleProperty) property).isEncrypt()) {
                continue;
            }

            // Each monitored key is resolved against the object's own type; keys that type lacks
            // are skipped.
            IDataEntityProperty prop = properties.get(key);
            if (prop == null) {
                continue;
            }
            dirtyPropertyList.add(prop);
        }
    }

    /**
     * 解析脏属性 通过  脏属性状态 的 脏属性
     * @param obj
     * @param dirtyPropertyList
     */
    private void parseDirtyPropByState(DynamicObject obj, List<IDataEntityProperty> dirtyPropertyList) {
        // Only properties whose values changed since loading or creation are listed.
        for (IDataEntityProperty property : obj.getDataEntityState().getBizChangedProperties()) {
            IDataEntityProperty realProperty = property;
            // 针对基础资料类型的脏属性变更, 转换为get方法对应的自动属性
            if (property instanceof PKFieldProp && property.getName().endsWith("_id")) {
                String bdPropName = property.getName().substring(0, property.getName().length() - 3);
                realProperty = property.getParent().getProperties().get(bdPropName);
                if(realProperty == null){
                    realProperty = property;
                }
            }
            dirtyPropertyList.add(realProperty);
        }
    }

    /**
     * 是否为删除操作
     *
     * @return
     */
    private boolean isDeleteOperate() {
        // Only an exact, case-sensitive "delete" counts as a delete.
        return "delete".equals(this.operate);
    }

	@Override
	public void batchInsertLog(DynamicObject[] dys) {
		// Any exception is logged and not rethrown, so a logging failure never interrupts the
		// caller's own operation.
		try {
			// 批量插入日志
			List<MidModifyLogInfo> appLogInfoList = this.buildLogInfo(dys);
			DynamicObjectCollection dynamicObjectCollection = new DynamicObjectCollection();
			for (MidModifyLogInfo appLogInfo : appLogInfoList) {
				// Each row starts as an empty object of the log entity, and the log info values
				// are copied across one by one.
				DynamicObject dyn = this.midModifyLogEntityService.generateEmptyDynamicObject();
				dyn.set("user", appLogInfo.getUserID());
				//业务应用
				dyn.set("bizapp", appLogInfo.getBizAppID());
				//业务对象Id
				dyn.set("bizobj", appLogInfo.getBizObjID());
				//操作时间
				dyn.set("optime", appLogInfo.getOpTime());
				//主键id
				dyn.set("modifybillid", appLogInfo.getModifyBillID());
				//单据编号
				dyn.set("modifybillno", appLogInfo.getModifyBillNo());
				//变更内容
				dyn.set("modifycontent", appLogInfo.getModifyContent());
				//编码
				dyn.set("number", appLogInfo.getNumber());
				//数据来源系统
				dyn.set("sourcesys", appLogInfo.getSourceSys());
				//系统主键
				dyn.set("sourcedatakey", appLogInfo.getSourceSysKey());
				dynamicObjectCollection.add(dyn);
			}
			// All rows of the batch are saved in a single call.
			this.midModifyLogEntityService.save(dynamicObjectCollection.toArray(new DynamicObject[0]));
		} catch (Exception e) {
			LOG.error(e);
		}

	}
}
