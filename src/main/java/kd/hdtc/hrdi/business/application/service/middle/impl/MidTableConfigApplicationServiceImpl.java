/*
 * Builds the preset mid-table configurations, creates data sources from them, and deploys metadata
 * for enabled configurations that have none yet. It can also delete sources and configurations by
 * entity. The synchronous path runs config building, source creation and the flag update in one
 * transaction, then generates metadata afterwards from what is stored. The asynchronous path only
 * queues a task when the auto-generate flag is "1" and the task's shared flag is not yet set.
 * Collaborators are looked up once, in the constructor.
 */
package kd.hdtc.hrdi.business.application.service.middle.impl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.application.service.metadata.IDynamicMetadataApplicationService;
import kd.hdtc.hrdbs.common.constants.QFilterConstants;
import kd.hdtc.hrdbs.common.enums.MetadataOperateTypeEnum;
import kd.hdtc.hrdbs.common.factory.ExecutorFactory;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenParam;
import kd.hdtc.hrdbs.common.pojo.metadata.MetadataGenResult;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdi.business.application.service.middle.IMidTableConfigApplicationService;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.config.IHRDIBaseConfigDomainService;
import kd.hdtc.hrdi.business.domain.intgovern.IIntSourceDomainService;
import kd.hdtc.hrdi.business.domain.middle.IMidTableConfigDomainService;
import kd.hdtc.hrdi.business.domain.middle.entity.IMidTableConfigEntityService;
import kd.hdtc.hrdi.business.domain.middle.task.AsynInitMidTableConfigTask;

/**
 * 中间表配置应用服务实现
 *
 */
public class MidTableConfigApplicationServiceImpl implements IMidTableConfigApplicationService {
    private static final Log log = LogFactory.getLog(MidTableConfigApplicationServiceImpl.class);


    private final IMidTableConfigDomainService midTableConfigDomainService;
    private final IHRDIBaseConfigDomainService baseConfigDomainService;
    private final IDynamicMetadataApplicationService dynamicMetadataApplicationService;
    private final IIntSourceDomainService intSourceDomainService;
    private final IMidTableConfigEntityService midTableConfigEntityService;

    public MidTableConfigApplicationServiceImpl() {
        this.midTableConfigDomainService = ServiceFactory.getService(IMidTableConfigDomainService.class);
        this.baseConfigDomainService = ServiceFactory.getService(IHRDIBaseConfigDomainService.class);
        // Taken from the hrdbs module's ServiceFactory, not this module's; the interface lives in
        // an hrdbs package, outside the packages this module's factory scans.
        this.dynamicMetadataApplicationService = kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IDynamicMetadataApplicationService.class);
        this.intSourceDomainService = ServiceFactory.getService(IIntSourceDomainService.class);
        this.midTableConfigEntityService = ServiceFactory.getService(IMidTableConfigEntityService.class);
    }

    @Override
    public void synInitMidTable() {
        DynamicObject[] midTableConfigDyns = null;
        // Steps 1 to 3 share this transaction, so configs, data sources and the flag update are
        // kept or dropped together.
        try (TXHandle txHandle = TX.required()) {
            try {
                log.info("synInitMidTable start.");
                log.info("synInitMidTable synPresetDataFromMidTableTpl start.");
                // 1、根据预置的 中间表模板信息 生成中间表配置
                midTableConfigDyns = midTableConfigDomainService.synPresetDataFromMidTableTpl();
                log.info("synInitMidTable synPresetDataFromMidTableTpl end.");
                // 2、根据中间表配置生成数据源
                intSourceDomainService.createIntSource(midTableConfigDyns);
                // 3、将自动生成中间表配置标记置为无需生成
                baseConfigDomainService.updateAutoGenerateMidTableConfig("0");
            } catch (Exception exception) {
                log.error(exception);
                // The exception is logged and swallowed, so the caller sees no failure. The
                // rollback also undoes the flag update from step 3.
                txHandle.markRollback();
            }
        }
        // 4、根据生效的 中间表配置 生成元数据（忽略已存在的）
        try {
            // Runs after the transaction has closed, even when steps 1 to 3 rolled back. It works
            // from the stored enabled configurations, not from the array built above, so older
            // configs that still lack metadata are covered too.
            List<DynamicObject> midTableList = getNeedGenerateMidTable();
            generateMetadata(midTableList.toArray(new DynamicObject[0]));
        } catch (Exception exception) {
            log.error(exception);
        }
        log.info("synInitMidTable synInitMidTable end.");
    }

    /**
     * Returns only the ids and entity numbers of enabled configs whose mid-entity metadata does
     * not exist yet. For example, three enabled configs, one of which already has metadata, give a
     * list of two, and none give an empty list.
     */
    private List<DynamicObject> getNeedGenerateMidTable() {
        // 查询所有生效的中间表配置
        DynamicObject[] midTables = midTableConfigEntityService.query("id,midentitynumber", new QFilter[]{QFilterConstants.Q_ENABLE});
        // 只保留元数据尚不存在的中间表配置
        return Arrays.stream(midTables)
                .filter(midTableDyn -> !MetadataUtils.isExist(midTableDyn.getString("midentitynumber")))
                .collect(Collectors.toList());
    }

    /**
     * 初始化生成的中间表实体
     */
    private void generateMetadata(DynamicObject[] midTableConfigDyns) {
        // A null array does nothing. An empty array still goes on, with an empty id set.
        if (midTableConfigDyns == null) {
            return;
        }
        // 1、根据中间表配置，生成默认的元数据参数
        log.info("synInitMidTable generateMetadata start.");
        // The ids go into a set, so duplicate configs collapse into one entry. The params map that
        // comes back is keyed by config id.
        Set<Long> midTableIdSet = new HashSet<>(midTableConfigDyns.length);
        Arrays.stream(midTableConfigDyns).forEach(midTableConfig -> midTableIdSet.add(midTableConfig.getLong("id")));
        Map<Long, MetadataGenParam> metadataGenParamMap = midTableConfigDomainService.batchBuildGenParam(midTableIdSet);
        log.info("synInitMidTable generateMetadata end.");
        // 2、生成中间表元数据
        for (Map.Entry<Long, MetadataGenParam> entry : metadataGenParamMap.entrySet()) {
            // Each param is marked DEPLOY before generate. An exception from generate ends this
            // loop, leaving later entries ungenerated; the caller's catch logs it.
            entry.getValue().setMetadataOperateTypeEnum(MetadataOperateTypeEnum.DEPLOY);
            MetadataGenResult result = dynamicMetadataApplicationService.generate(entry.getValue());
            logGenResult(result, entry.getValue());
        }
    }

    @Override
    public void asynInitMidTable() {
        // Only the value "1" triggers initialization; any other value, including null, skips it.
        String autoGenerateMidTableConfig = baseConfigDomainService.getAutoGenerateMidTableConfig();
        // 标记为需要自动生成中间表配置，不处于异步初始化状态才异步初始化
        if ("1".equals(autoGenerateMidTableConfig) && !AsynInitMidTableConfigTask.SYN_MIDTABLE_FLAG.get()) {
            // The flag is set before the task reaches the common executor, so a later call that
            // reads it as true queues nothing.
            AsynInitMidTableConfigTask.SYN_MIDTABLE_FLAG.set(Boolean.TRUE);
            ExecutorService commonExecutor = ExecutorFactory.getCommonExecutor();
            commonExecutor.execute(new AsynInitMidTableConfigTask());
        }
    }

    @Override
    public void clearByEntityObj(List<String> entityList) {
        // Data sources are deleted before mid-table configurations, and no transaction wraps the
        // two calls here.
        intSourceDomainService.deleteByEntity(entityList);
        midTableConfigDomainService.deleteByEntity(entityList);
    }

    /**
     * Writes one line with the metadata name and number. On failure it adds the error code and the
     * messages joined by commas, so messages "a" and "b" give "errorMsg:a,b".
     */
    private void logGenResult(MetadataGenResult result, MetadataGenParam genParam) {
        String metadataName = genParam.getBaseParam().getMetadataName();
        String metadataNumber = genParam.getBaseParam().getMetadataNumber();
        StringBuilder logBuilder = new StringBuilder("MetadataGen ");
        logBuilder.append("metadataName:").append(metadataName).append(";metadataNumber:").append(metadataNumber);
        if (result.isSuccess()) {
            logBuilder.append(" success.");
            log.error(logBuilder.toString());
        } else {
            int errorCode = result.getErrorCode();
            List<String> msgList = result.getMsgList();
            String msg = String.join(",", msgList);
            logBuilder.append(" error,errorCode:").append(errorCode).append(";errorMsg:").append(msg);
            log.error(logBuilder.toString());
        }
    }
}
