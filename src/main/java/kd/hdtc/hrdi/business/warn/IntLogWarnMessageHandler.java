package kd.hdtc.hrdi.business.warn;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;
import kd.bos.entity.earlywarn.warn.YzjPublicNumberInfo;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageHandler;

/**
 * 消息预警，信息处理<br/>
 * 
 * 若不设置，默认会将预警数据解析成消息模板，进行预警通知。<br/>
 * 
 * 1、设置了此项，会将预警数据，按预警通知要求，进行组装，包括详情页连接，详情页出参数等<br/>
 * 
 **/
public class IntLogWarnMessageHandler implements IEarlyWarnMessageHandler {
    @Override
    public YzjPublicNumberInfo getYZJMessagePublicNumber(List<YzjPublicNumberInfo> publicNumberList) {
        // Returning null selects no public account for the message.
        return null;
    }

	@Override
	public EarlyWarnMessageInfo singleMessageBuilder(DynamicObject obj, EarlyWarnContext earlyWarnContext) {
		// Single and merged messages are built the same way, from the context alone.
		return this.mergeMessageBuilder(earlyWarnContext);
	}

	@Override
	public EarlyWarnMessageInfo mergeMessageBuilder(EarlyWarnContext earlyWarnContext) {
		// intLogViewUrl is in the custom data only when the template uses that field; without it
		// the message has no content link.
		EarlyWarnMessageInfo info = new EarlyWarnMessageInfo();
		// 内容链接
		info.setContentUrl(Objects.toString(earlyWarnContext.getCustomDataMap().get("intLogViewUrl"), null));
		return info;
	}
}
