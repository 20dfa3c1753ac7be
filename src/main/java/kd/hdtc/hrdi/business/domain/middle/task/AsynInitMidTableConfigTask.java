package kd.hdtc.hrdi.business.domain.middle.task;

import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hdtc.hrdi.business.application.service.middle.IMidTableConfigApplicationService;
import kd.hdtc.hrdi.business.common.ServiceFactory;

/**
 * <ul>
 *     <li> Title:         AsynInitMidTableConfigTask</li>
 *     <li> Description: 异步执行初始化中间对象表</li>
 * </ul>
 *
 */
public class AsynInitMidTableConfigTask implements Runnable {

    private static final Log log = LogFactory.getLog(AsynInitMidTableConfigTask.class);

    /**
     * 同步中间表开关
     */
    public static final AtomicBoolean SYN_MIDTABLE_FLAG = new AtomicBoolean(Boolean.FALSE);

    private final IMidTableConfigApplicationService midTableConfigApplicationService;

    /**
     * The application service is looked up once per task instance, when the task is constructed,
     * not on each run.
     */
    public AsynInitMidTableConfigTask() {
        this.midTableConfigApplicationService = ServiceFactory.getService(IMidTableConfigApplicationService.class);
    }

    @Override
    public void run() {
        log.info("SynMidTableConfigTask start");
        long start = System.currentTimeMillis();
        // The flag is raised before the synchronisation and lowered after it, even when it fails,
        // so other code can read SYN_MIDTABLE_FLAG to see that a mid-table sync is running.
        SYN_MIDTABLE_FLAG.set(Boolean.TRUE);
        try {
            midTableConfigApplicationService.synInitMidTable();
        } finally {
            SYN_MIDTABLE_FLAG.set(Boolean.FALSE);
        }
        String logInfo = "SynMidTableConfigTask success, cost:" + (System.currentTimeMillis() - start);
        log.info(logInfo);
    }
}
