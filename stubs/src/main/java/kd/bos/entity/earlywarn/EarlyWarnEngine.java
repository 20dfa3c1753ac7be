/* Stand-in for the host platform (not part of the product): runs one early-warning scheme with its plug-ins and records the messages it sends. */
package kd.bos.entity.earlywarn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnCustomReceiver;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageCompiler;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageHandler;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnWriteOut;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class EarlyWarnEngine {
    /** A scheme: the watched entity, its condition, the message template and the plug-in class names (null = none). */
    public static class Scheme {
        public String id = "scheme";
        public String entity;
        public String selectFields = "id,number";
        public QFilter[] condition = new QFilter[0];
        public String template;
        public List<String> fields = new ArrayList<>();
        public boolean merge = true;
        public String writeOut;
        public String receiver;
        public String compiler;
        public String handler;
    }

    /** One message sent to its receivers. */
    public static class Sent {
        public final List<Long> receiverIds;
        public final String text;
        public final EarlyWarnMessageInfo info;

        Sent(List<Long> receiverIds, String text, EarlyWarnMessageInfo info) {
            this.receiverIds = receiverIds;
            this.text = text;
            this.info = info;
        }
    }

    /** Selects the warning data, then calls receivers, write-out, compiler and handler; no data sends nothing. */
    public static List<Sent> run(Scheme s) {
        DynamicObjectCollection data = QueryServiceHelper.query(s.entity, s.selectFields, s.condition);
        EarlyWarnContext ctx = new EarlyWarnContext(s.id, data);
        List<Sent> sent = new ArrayList<>();
        if (data.isEmpty()) {
            return sent;
        }
        DynamicObject[] objs = data.toArray(new DynamicObject[0]);
        List<Long> receivers = s.receiver == null ? Collections.<Long>emptyList()
                : TypesContainer.<IEarlyWarnCustomReceiver>createInstance(s.receiver).getReceiverIds(ctx, objs);
        if (s.writeOut != null) {
            TypesContainer.<IEarlyWarnWriteOut>createInstance(s.writeOut).writeOut(data, ctx);
        }
        IEarlyWarnMessageCompiler compiler = s.compiler == null ? null : TypesContainer.<IEarlyWarnMessageCompiler>createInstance(s.compiler);
        IEarlyWarnMessageHandler handler = s.handler == null ? null : TypesContainer.<IEarlyWarnMessageHandler>createInstance(s.handler);
        for (DynamicObject obj : s.merge ? new DynamicObject[]{null} : objs) {
            String text = compiler == null ? s.template : obj == null ? compiler.getMergeMessage(s.template, s.fields, ctx)
                    : compiler.getSingleMessage(s.template, s.fields, obj, ctx);
            EarlyWarnMessageInfo info = handler == null ? new EarlyWarnMessageInfo()
                    : obj == null ? handler.mergeMessageBuilder(ctx) : handler.singleMessageBuilder(obj, ctx);
            if (info.getContent() == null) {
                info.setContent(text);
            }
            sent.add(new Sent(receivers, text, info));
        }
        return sent;
    }
}
