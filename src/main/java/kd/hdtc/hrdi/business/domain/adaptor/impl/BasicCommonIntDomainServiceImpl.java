/*
 * Sends one outbound base-data integration through the channel named by the relation's "inttype":
 * an external API, a service flow, a data-copy trigger or an OpenAPI post. basicOutIntHandle reads
 * the type and scheme, builds that channel's parameters from the entity number, business keys and
 * operation, calls the matching domain service, and reduces the reply to an error-message string.
 * Before the external API call, an extension plugin may rewrite the entity number and record list.
 * The external API and OpenAPI paths share parseOpenApiResult to pull data.result.errorMsg out of
 * a JSON string or map. The services come from ServiceFactory when the instance is built and are
 * held in final fields.
 */
package kd.hdtc.hrdi.business.domain.adaptor.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdi.business.application.external.IIscCopyTriggerDomainService;
import kd.hdtc.hrdi.business.application.external.IIscExternalApiDomainService;
import kd.hdtc.hrdi.business.application.external.IIscServiceFlowDomainService;
import kd.hdtc.hrdi.business.application.external.IOpenAPIDomainService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.IBasicCommonIntDomainService;
import kd.hdtc.hrdi.business.domain.adaptor.basedata.defaultextplugin.DefaultBaseDataBeforeInvokeApiExtend;
import kd.hdtc.hrdi.business.domain.apilink.IAPILinkConfigDomainService;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.hdtc.hrdi.adaptor.extend.IBaseDataBeforeInvokeApiExtend;
import kd.sdk.hdtc.hrdi.adaptor.model.BaseDataBeforeInvokeApiArgs;

/**
 * 基础数据出站的公共处理
 */
public class BasicCommonIntDomainServiceImpl implements IBasicCommonIntDomainService {

    private static final Log logger = LogFactory.getLog(BasicCommonIntDomainServiceImpl.class);
    private final IIscServiceFlowDomainService serviceFlowDomainService =
        ServiceFactory.getService(IIscServiceFlowDomainService.class);
    private final IIscExternalApiDomainService iIscExternalApiDomainService =
        ServiceFactory.getService(IIscExternalApiDomainService.class);
    private final IIscCopyTriggerDomainService iIscCopyTriggerDomainService =
        ServiceFactory.getService(IIscCopyTriggerDomainService.class);
    private final IOpenAPIDomainService openAPIDomainService =
        ServiceFactory.getService(IOpenAPIDomainService.class);
    private final IAPILinkConfigDomainService configDomainService =
        ServiceFactory.getService(IAPILinkConfigDomainService.class);

    /**
     * Localized text that callOpenApi returns when the relation's source system has no API link
     * config; it is loaded once per instance.
     */
    private final String errorMsg =
        ResManager.loadKDString("无对应苍穹API连接配置，请在集成前先做好配置！", "OutCommonIntDomainServiceImpl_0",
            "hdtc-hrdi-business", new Object[0]);

    /**
     * Returns "" in these cases: the type is empty, the scheme is null, the type matches no case,
     * the data-copy trigger runs (its result is only logged), or the extension leaves no records.
     * Otherwise it returns whatever error text the chosen channel reports, which can be null when
     * parseOpenApiResult cannot read the reply.
     */
    @Override
    public String basicOutIntHandle(DynamicObject intRelation, String entityNumber, List<String> businessKeys, String operation) {
        String intType = intRelation.getString("inttype");
        DynamicObject intScm = intRelation.getDynamicObject("intscm");

        logger.info("outCommonIntHandle entityNumber={},intType={},intScm={}", entityNumber, intType, intScm == null ? "" : intScm.getString("number"));
        String errorInfo = "";
        if (StringUtils.isNotEmpty(intType) && intScm != null) {
            String intScmNumber = intScm.getString("number");
            Object result = null;
            switch (intType) {
                case "isc_apic_for_external_api":// 调用清单API
                    logger.info("outCommonIntHandle execute isc_apic_for_external_api api={}", intScmNumber);
                    // Records are mapped with "number" as the unique field, the same mapping
                    // buildDataMap uses for the OpenAPI body.
                    List<Map<String, Object>> _externalApiMapList =
                        iIscExternalApiDomainService.toExternalApiMapList(entityNumber, businessKeys, operation,
                            "number");
                    // The extension may change the entity number and data list, so both are read
                    // back from args.
                    BaseDataBeforeInvokeApiArgs args = beforeInvokeApiExtendHandle(entityNumber, operation, _externalApiMapList);
                    // If the extension empties the record list, the API is not called and
                    // errorInfo stays "".
                    if(CollectionUtils.isNotEmpty(args.getDataList())){
                        // The argument order is entity number, operation, unique field, records.
                        // The entity number and records come from args, but the operation is the
                        // method's own argument, not args.getOperation().
                        Object[] apiParams = {args.getEntityNumber(), operation, "number", args.getDataList()};
                        result = iIscExternalApiDomainService.invokeBizService(intScmNumber, apiParams);
                        logger.info("handleEvent execute isc_apic_for_external_api api={},result={}", intScmNumber,
                                result);
                        errorInfo = parseOpenApiResult(result);
                    }
                    break;
                case "isc_service_flow":// 调用清单服务编排
                    logger.info("outCommonIntHandle execute isc_service_flow flow={}", intScmNumber);
                    List<Object> flowParamList = new ArrayList<>();
                    flowParamList.add(entityNumber);
                    flowParamList.add(operation);
                    flowParamList.add(businessKeys);
                    result = serviceFlowDomainService.invokeServiceFlow(intScmNumber, flowParamList);
                    // Walks output.rtn.data.result.errorMsg in the flow reply through unchecked
                    // casts, so every level must be present. An absent errorMsg becomes the text
                    // "null" through the string concatenation.
                    errorInfo = ((Map<?, ?>)((Map<?, ?>)((Map<?, ?>)((Map<?, ?>)((Map)result).get("output")).get("rtn")).get("data")).get("result")).get("errorMsg")+"";
                    logger.info("outCommonIntHandle execute isc_service_flow flow={},result={}", intScmNumber, result);
                    break;
                case "isc_data_copy_trigger":// 调用数据复制触发器
                    logger.info("outCommonIntHandle execute isc_data_copy_trigger trigger={}", intScmNumber);
                    Map<String, Object> paramMap = Maps.newHashMapWithExpectedSize(1);
                    // The trigger gets every key in one bracketed, comma-joined string: keys "A1"
                    // and "B2" become "[A1,B2]", and an empty list gives "[]".
                    paramMap.put("id", "["+String.join(",",businessKeys)+"]");
                    result=iIscCopyTriggerDomainService.execute(intScmNumber,paramMap,null);
                    logger.info("outCommonIntHandle execute isc_data_copy_trigger trigger={},result={}", intScmNumber,result);
                    break;

                case "open_apiservice":
                    // This path does not run the before-invoke extension; the records go out
                    // exactly as mapped.
                    Map<String, Object> dataMap = buildDataMap(entityNumber,businessKeys, operation);
                    errorInfo = callOpenApi(intRelation, dataMap);
                    break;
                default:
                    break;
            }
        }
        return errorInfo;

    }

    /**
     * Builds the OpenAPI request body with four entries: entityNumber, opType, uniqueField (always
     * "number") and data, the record list mapped from the business keys.
     */
    private Map<String, Object> buildDataMap(String entityNumber,List<String> businessKeys, String operation) {
        List<Map<String, Object>> _externalApiMapList =
                iIscExternalApiDomainService.toExternalApiMapList(entityNumber,businessKeys, operation,
                        "number");

        Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(4);
        dataMap.put("entityNumber", entityNumber);
        dataMap.put("opType", operation);
        dataMap.put("uniqueField", "number");
        dataMap.put("data", _externalApiMapList);
        return dataMap;
    }

    /**
     * Packs the entity number, operation and records into args. It then runs beforeInvokeApi
     * through an HRPluginProxy, using DefaultBaseDataBeforeInvokeApiExtend as the default. The
     * hook works by changing args in place, and the caller reads the possibly changed values back
     * from the returned object.
     */
    private BaseDataBeforeInvokeApiArgs beforeInvokeApiExtendHandle(String entityNumber, String operation, List<Map<String, Object>> data ){
        BaseDataBeforeInvokeApiArgs args = new BaseDataBeforeInvokeApiArgs();
        args.setDataList(data);
        args.setEntityNumber(entityNumber);
        args.setOperation(operation);
        logger.info("beforeInvokeApiExtendHandle entityNumber:{},operation:{},data:{}", entityNumber,operation,data );
        HRPluginProxy<IBaseDataBeforeInvokeApiExtend> pluginProxy = HRPlugInProxyFactory.create(
                new DefaultBaseDataBeforeInvokeApiExtend(), IBaseDataBeforeInvokeApiExtend.class, "kd.sdk.hdtc.hrdi.adaptor.extend.IBaseDataBeforeInvokeApiExtend",null);
        // The lambda returns null because only the hook's changes to args matter, not a return
        // value.
        pluginProxy.callReplaceIfPresent(s -> {
            s.beforeInvokeApi(args);
            return null;
        });
        // This second log shows the values after the hook, so a comparison with the first log
        // reveals what the extension changed.
        logger.info("afterInvokeApiExtendHandle entityNumber:{},operation:{},data:{}", args.getEntityNumber(), args.getOperation(),args.getDataList() );
        return args;
    }

    /**
     * The relation's "sourcesys" must be set, because its getDynamicObject is called without a
     * null check. The API link config is then reloaded by id through configDomainService, and the
     * post uses that reloaded record.
     */
    private String callOpenApi(DynamicObject intRelation, Map<String, Object> dataMap) {
        DynamicObject apiLinkConfig = intRelation.getDynamicObject("sourcesys").getDynamicObject("apilinkconfig");
        if(apiLinkConfig == null) {
            logger.error("callOpenApi error, cannot find api link config.");
            return errorMsg;
        }
        DynamicObject dbApiLinkDyn = this.configDomainService.queryById(apiLinkConfig.getLong("id"));
        String msg = openAPIDomainService.doPost(dbApiLinkDyn, dataMap);
        // Any non-empty reply is logged at error level, including replies that parse to an empty
        // errorMsg.
        if(StringUtils.isNotEmpty(msg)) {
            logger.error("callOpenApi error,result={}", msg);
        }
        // The raw reply string is parsed here; doPost's text itself is never returned.
        return parseOpenApiResult(msg);
    }

    /**
     * Accepts a JSON string, parsed with fastjson, or a Map; any other value, including null, is
     * logged and yields null. It then reads data.result.errorMsg. For example,
     * {"data":{"result":{"errorMsg":"x"}}} gives "x", while a reply missing errorMsg, result or
     * data gives "".
     */
    private String parseOpenApiResult(Object msg) {
        Map map;
        if (msg instanceof String) {
            map = JSONObject.parseObject((String) msg, Map.class);
        }
        else if (msg instanceof Map) {
            map = (Map) msg;
        }
        else
        {
            logger.error("Can not support ApiResult type, result:{}", msg);
            return null;
        }

        Object data = map.get("data");
        // fastjson's JSONObject is itself a Map, and both branches read the same path, so the
        // result is the same whichever branch matches.
        if (data instanceof JSONObject) {
            Object result = ((JSONObject)data).get("result");
            if (result instanceof JSONObject) {
                Object errorMsg = ((JSONObject)result).get("errorMsg");
                return errorMsg == null ? "" : errorMsg.toString();
            }
        }
        else if (data instanceof Map)
        {
            Object result = ((Map)data).get("result");
            if (result instanceof Map) {
                Object errorMsg = ((Map)result).get("errorMsg");
                return errorMsg == null ? "" : errorMsg.toString();
            }
        }
        return "";
    }

}
