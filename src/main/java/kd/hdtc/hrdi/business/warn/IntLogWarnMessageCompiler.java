/*
 * Builds the text of an interface-log warning by filling a template with two supported fields: a
 * failure count and a link to the interface-log list filtered by warn log. It also stores the link
 * in the context for IntLogWarnMessageHandler. The finished text is written onto the warn log
 * whose id IntLogWarnWriteOut put in the context.
 */
package kd.hdtc.hrdi.business.warn;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.kit.StringTemplateParser;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageCompiler;
import kd.bos.orm.util.CollectionUtils;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.monitor.IIntWarnLogDomainService;

/**
 * 消息预警，信息编译
 *
 * 在前置插件中，修改预警通知消息的格式<br/>
 *
 **/
public class IntLogWarnMessageCompiler implements IEarlyWarnMessageCompiler {
	private final IIntWarnLogDomainService iIntWarnLogDomainService=ServiceFactory.getService(IIntWarnLogDomainService.class);

	/**
	 * A single warning reuses the merged text, so the per-row object is ignored.
	 */
	@Override
	public String getSingleMessage(String expression, List<String> fields, DynamicObject obj, EarlyWarnContext earlyWarnContext) {
		// 预警信息内容，可以设置成模板的格式，比如，编写这样一段话：您好，${userName}，你收到${warnLevel}个A类预警，${warnLevel}个B类预警，请尽快处理。
		// 返回${userName}，${warnLevel}对应的值即可。
		return this.getMergeMessage(expression, fields, earlyWarnContext);
	}

	@Override
	public String getMergeMessage(String expression, List<String> fields, EarlyWarnContext earlyWarnContext) {
		// A null template or an empty field list gives empty text, and no warn log is updated.
		if (expression == null || CollectionUtils.isEmpty(fields)) {
			return "";
		}

		Map<String, String> map = new HashMap<>(16);
		String clientFullContextPath = System.getProperty("domain.contextUrl");
		for (String field : fields) {
			String value = "";
			// The count is the number of warned rows, so four rows give "4".
			if("intFailCount".equals(field)) {
				value = earlyWarnContext.getWarnDataList().size() + "";
				map.put(field, value);
			}
			// The base address comes from the domain.contextUrl system property. Any field other
			// than these two gets no map entry.
			if("intLogViewUrl".equals(field)) {
				value = clientFullContextPath +
						"/index.html?formId=bos_list&billFormId=hrdi_intlog&type=list&intWarnLogId=" +
						earlyWarnContext.getCustomData("intWarnLogId");
				earlyWarnContext.getCustomDataMap().put("intLogViewUrl",value);
				map.put(field, value);
			}
		}
		// 模板内容解析
		StringTemplateParser parser = new StringTemplateParser();
		// Each field is resolved through map::get, so unsupported fields get a null value from the
		// lookup.
		String messageInfo = parser.parse(expression, map::get);
		Object intWarnLogId = earlyWarnContext.getCustomData("intWarnLogId");
		// Without a stored warn log id, the text is returned but not saved.
		if(intWarnLogId!=null) {
			iIntWarnLogDomainService.updateIntWarnLog(Long.parseLong(intWarnLogId.toString()),messageInfo);
		}
		return messageInfo;
	}
}
