/*
 * Turns incoming rows of field-to-value maps into new cache-table records and saves them on
 * request. syncMidTableValidate checks beforehand that the table exists and that the batch is
 * within the single-write limit. transferMidTableDyn reads the table's property metadata and its
 * configuration, then fills each row's business fields (applying configured defaults and parsing
 * dates) and its system fields (id, batch, sequence, number, status, source). Keys that are not
 * properties of the table are dropped silently. Building and saving are separate steps: records
 * are written only by a later call to saveMidTableData.
 */
package kd.hdtc.hrdi.business.domain.middle.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.constant.ApiErrorCode;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.common.IBaseCommonDomainService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableDomainService;
import kd.hdtc.hrdi.common.HRDIAppConstants;
import kd.hdtc.hrdi.common.pojo.MidTableConfig;
import kd.hdtc.hrdi.common.pojo.MidTableConfigField;

/**
 * @ClassName:MidTableDomainServiceImpl
 * @description: 中间表域服务实现类
 */
public class MidTableDomainServiceImpl implements IMidTableDomainService {

    private final Log logger = LogFactory.getLog(MidTableDomainServiceImpl.class);

    /**
     * Both domain services are fetched from ServiceFactory once per instance and reused for every
     * call.
     */
    private final IBaseCommonDomainService commonDomainService = ServiceFactory.getService(
            IBaseCommonDomainService.class);

    private final IMidTableConfigDomainService configDomainService = ServiceFactory.getService(
            IMidTableConfigDomainService.class);

    @Override
    public DynamicObject generateEmptyDynamicObject(String midTableNumber) {
        return commonDomainService.generateEmptyDynamicObject(midTableNumber);
    }

    @Override
    public DynamicObject[] transferMidTableDyn(String tableNumber, String batchNumber, String sourceSys,
        List<Map<String, Object>> dataList) {
        List<DynamicObject> midTableList = Lists.newArrayListWithExpectedSize(dataList.size());
        // Property metadata is taken once from an empty record and keyed by property name.
        // setValue uses it to skip unknown keys and fillBizField uses it to detect date and
        // multilingual fields.
        Map<String, IDataEntityProperty> propertyMap = generateEmptyDynamicObject(tableNumber).getDataEntityType()
            .getProperties()
            .stream()
            .collect(Collectors.toMap(IMetadata::getName, property -> property));
        MidTableConfig tableConfig = configDomainService.getMidTableConfigByMidTable(tableNumber);
        // A table with no configuration is logged and yields null, not an empty array, so callers
        // must check for null.
        if (tableConfig == null) {
            logger.error("TableNumber:{} has not midtableconfig", tableNumber);
            return null;
        }
        // Only integration fields with a non-empty default enter the alias-to-default map.
        // Collectors.toMap throws IllegalStateException if two such fields share the same alias.
        Map<String, String> aliasDefaultValueMap = tableConfig.getFieldConfigList()
            .stream()
            .filter(MidTableConfigField::isIntField)
            .filter(field -> StringUtils.isNotEmpty(field.getDefaultValue()))
            .collect(Collectors.toMap(MidTableConfigField::getNumberAlias, MidTableConfigField::getDefaultValue));
        // The sequence is padded to at least four digits. For example, batch B01 and the third row
        // give B010003, while row 10000 gives B0110000 without truncation.
        DecimalFormat decimalFormat = new DecimalFormat("0000");
        // All ids are generated up front in one call, one per row. index starts at 1, so row n
        // takes the id at position n-1.
        long[] midTableDynIds = ID.genLongIds(dataList.size());
        int index = 1;
        for (Map<String, Object> dataRow : dataList) {
            DynamicObject midTableDy = generateEmptyDynamicObject(tableNumber);
            // Business fields are filled before system fields, so a row key such as id that is
            // also a system field is overwritten by fillSysField.
            this.fillBizField(midTableDy, dataRow, aliasDefaultValueMap, propertyMap);
            String intNumber = batchNumber + decimalFormat.format(index);
            this.fillSysField(midTableDy, batchNumber, intNumber, sourceSys, index, midTableDynIds[index - 1]);
            index++;
            midTableList.add(midTableDy);
        }
        return midTableList.toArray(new DynamicObject[0]);
    }

    private void fillBizField(DynamicObject midTableDy, Map<String, Object> dataRow,
        Map<String, String> aliasDefaultValueMap, Map<String, IDataEntityProperty> propertyMap) {
        // Every row value is set first and defaults are applied afterwards. A field with a default
        // is therefore set twice, and the second value wins.
        dataRow.forEach((field, value) -> this.setValue(midTableDy, propertyMap, field, value));
        aliasDefaultValueMap.forEach((field, defaultValue) -> {
            Object value = dataRow.get(field);
            // A value that ObjectUtils treats as empty, missing keys included, is replaced by the
            // configured default.
            if (ObjectUtils.isEmpty(value)) {
                value = defaultValue;
            }
            // For multilingual text given as JSON, the current request locale's entry is set to
            // the default value when it is empty.
            if (propertyMap.get(field) instanceof MuliLangTextProp && value instanceof JSONObject) {
                // The JSON is keyed by Locale.toString(), such as zh_CN. The put mutates the
                // caller's JSONObject inside dataRow.
                Locale locale = RequestContext.get().getLang().getLocale();
                if (ObjectUtils.isEmpty(((JSONObject) value).get(locale.toString()))) {
                    ((JSONObject) value).put(locale.toString(), defaultValue);
                }
            }
            // Defaults go through setValue as well, so date defaults are parsed and aliases that
            // are not properties of the table are ignored.
            this.setValue(midTableDy, propertyMap, field, value);
        });
    }

    private void fillSysField(DynamicObject midTableDy, String batchNumber, String intNumber, String sourceSys,
        int index, long id) {
        // Each new record starts with its pre-generated id, hrdiintstatus set to "0", and its
        // 1-based position in the batch as hrdisequence.
        midTableDy.set("id", id);
        midTableDy.set("hrdibatchnumber", batchNumber);
        midTableDy.set("hrdisequence", index);
        midTableDy.set("hrdinumber", intNumber);
        midTableDy.set("hrdiintstatus", "0");
        midTableDy.set("hrdisourcesys", sourceSys);
    }

    private void setValue(DynamicObject midTableDy, Map<String, IDataEntityProperty> propertyMap, String field,
        Object value) {
        // Input keys that do not match a property of the table are ignored without error.
        if (!propertyMap.containsKey(field)) {
            return;
        }
        // Only date-time properties are converted here. All other values are set as given.
        if (propertyMap.get(field) instanceof DateTimeProp) {
            this.setDateValue(midTableDy, propertyMap.get(field), value);
        } else {
            midTableDy.set(field, value);
        }
    }

    @Override
    public void saveMidTableData(DynamicObject[] midTableDyns) {
        SaveServiceHelper.save(midTableDyns);
    }

    private void setDateValue(DynamicObject midTableDy, IDataEntityProperty prop, Object timeValue) {
        // A null value clears the date field instead of being parsed.
        if (timeValue == null) {
            midTableDy.set(prop.getName(), null);
        } else {
            DateTimeProp timeProp = (DateTimeProp) prop;
            Date startTime;
            try {
                // A Date is used as is. Anything else is turned into a string and parsed by the
                // property against the record.
                startTime =
                    timeValue instanceof Date ? (Date) timeValue : timeProp.parse(midTableDy, timeValue.toString());
            } catch (ParseException e) {
                String errMsg = String.format(
                    ResManager.loadKDString(
                        "%1$s：%2$s格式不正确或不存在,正确的格式为：yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd HH:mm:ss:SSS",
                        "MidTableDomainServiceImpl_0", "hdtc-hrdbs-business", new Object[0]),
                    prop.getName(), timeValue);
                // A parse failure becomes a Data_Invalid OpenApiException naming the property and
                // the raw value, which stops the conversion of the whole batch.
                throw new OpenApiException(ApiErrorCode.Data_Invalid, errMsg, "");
            }
            midTableDy.set(prop.getName(), startTime);
        }
    }

    @Override
    public void syncMidTableValidate(final String midTableNumber, final List<Map<String, Object>> dataList) {
        // 校验缓存表是否存在
        boolean midTableExist = MetadataUtils.isExist(midTableNumber);
        // A missing table raises Data_NotFound with the table number filled into the localized
        // message.
        if (!midTableExist) {
            String kdString = ResManager.loadKDString("缓存表不存在:%s", "MidTableDomainServiceImpl_1",
                "hdtc-hrdbs-business", new Object[0]);
            throw new OpenApiException(ApiErrorCode.Data_NotFound,
                String.format(Locale.ROOT, kdString, midTableNumber), "");
        }
        // 校验单次写入数据量
        if (CollectionUtils.isNotEmpty(dataList) && dataList.size() > HRDIAppConstants.ONE_WRITE_MAX_COUNT) {
            // A null or empty list passes this check. Only a size strictly above
            // ONE_WRITE_MAX_COUNT is rejected, so a list of exactly the limit is accepted.
            String kdString =
                ResManager.loadKDString("单次数据总量不能超过10000", "MidTableDomainServiceImpl_2",
                    "hdtc-hrdbs-business", new Object[0]);
            throw new OpenApiException(ApiErrorCode.Data_Invalid, kdString, "");
        }
    }
}
