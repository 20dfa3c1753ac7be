/*
 * Runs the receive-and-sync path end to end in the in-memory store and prints each stage. The mid
 * table number from SyncFixtures.midTable feeds both the receive of batch B001 and bizSync. The
 * three final queries read the admin orgs, the mid rows with their integration status and error,
 * and the integration logs. The store is reset first, so the output reflects only this run.
 */
package kd.hdtc.hrdi.business.example;

import static kd.hdtc.hrdi.business.domain.adaptor.SyncFixtures.row;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hdtc.hrdi.business.domain.adaptor.IBizSyncDomainService;
import kd.hdtc.hrdi.business.domain.adaptor.SyncFixtures;
import kd.hdtc.hrdi.business.domain.adaptor.bo.BizDataSyncResultBo;
import kd.hdtc.hrdi.common.enums.SynTypeEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Plays the host for the main flow: a mid-table config for admin orgs (its mid table generated), a batch of rows
 * from an external system received into the mid table, the sync of that batch into haos_adminorgdetail, and the
 * integration logs. Prints what happened.
 */
public final class HostExample {
    private HostExample() {
    }

    public static void main(String[] args) {
        MemoryStore.reset();
        // Returns the mid table's entity number, which every later step uses; the remaining
        // arguments name the fields the table carries.
        String mid = SyncFixtures.midTable("haos_adminorgdetail", "number", "name", "parent");
        System.out.println("mid table " + mid + " configured for haos_adminorgdetail");

        // ext-2 refers to its parent by the number HQ, and ext-3 repeats the number HQ, so the
        // output shows how a parent reference and a duplicate number are handled.
        SyncFixtures.receive(mid, "B001", Arrays.asList(
            row("ext-1", "number", "HQ", "name", "Head office"),
            row("ext-2", "number", "SALES", "name", "Sales", "parent", "HQ"),
            row("ext-3", "number", "HQ", "name", "Second head office")));
        System.out.println("received 3 rows into " + mid + ", batch B001 from source system " + SyncFixtures.SYS);

        // Syncs batch B001 with the NEW sync type code; the two null arguments are left unset.
        BizDataSyncResultBo result = ServiceFactory.getService(IBizSyncDomainService.class)
            .bizSync(mid, "B001", null, null, SynTypeEnum.NEW.getCode());
        // A null error map is printed as {}.
        System.out.println("synced: " + result.getSuccessCount() + " succeeded, " + result.getFailCount()
            + " failed " + (result.getErrorMap() == null ? "{}" : result.getErrorMap()));

        for (DynamicObject org : new HRBaseServiceHelper("haos_adminorgdetail").query("number,name,parent.number,enable",
            null, "number")) {
            System.out.println("  admin org " + org.getString("number") + " '" + org.getString("name") + "' parent="
                + org.getString("parent.number") + " enable=" + org.getString("enable"));
        }
        for (DynamicObject row : new HRBaseServiceHelper(mid).query("hrdinumber,hrdisourcesyskey,hrdiintstatus,interrormsg",
            null, "hrdinumber")) {
            System.out.println("  mid row " + row.getString("hrdinumber") + " key=" + row.getString("hrdisourcesyskey")
                + " status=" + row.getString("hrdiintstatus") + " " + row.getString("interrormsg"));
        }
        for (DynamicObject log : new HRBaseServiceHelper("hrdi_intlog").query(
            "id,parent,batchnumber,operatestatus,datacount,startnumber,endnumber,errorinfo", null, "id")) {
            // Logs without a parent are printed as parent entries, and the rest as pages.
            System.out.println("  integration log " + (log.get("parent") == null ? "(parent)" : "(page)  ") + " batch="
                + log.getString("batchnumber") + " status=" + log.getString("operatestatus") + " count="
                + log.getLong("datacount") + " numbers=" + log.getString("startnumber") + ".." + log.getString("endnumber")
                + " " + log.getString("errorinfo"));
        }
    }
}
