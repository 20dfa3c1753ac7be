/*
 * Exercises how received rows reach a mid table: validation, transfer into dynamic objects stamped
 * with a batch number and source system, and saving. It also checks the inputs that are rejected.
 * setUp deploys hrdi_0contract with signdate, enddate, amount and name ticked, then sets defaults
 * of "7" on amount and "Unnamed" on name. It saves the config again so the service reads those
 * defaults. tearDown removes the deployed type from the metadata cache.
 */
package kd.hdtc.hrdi.business.domain.middle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.openapi.common.exception.OpenApiException;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdi.business.common.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class MidTableDomainServiceTest {
    /**
     * Mid-table number shared with MidTableDataServiceTest, which deploys the same table.
     */
    static final String MID = "hrdi_0contract";
    private final IMidTableDomainService service = ServiceFactory.getService(IMidTableDomainService.class);
    private DynamicObject cfg;

    @BeforeEach
    void deploy() {
        MemoryStore.reset();
        cfg = MidTableFixtures.deploy("tmid_contract", MID, "signdate", "enddate", "amount", "name");
        // The defaults are set on the returned rows and only take effect through the save that
        // follows.
        cfg.getDynamicObjectCollection("treeentryentity").stream()
                .filter(r -> "amount".equals(r.getString("numberalias"))).forEach(r -> r.set("defaultvalue", "7"));
        cfg.getDynamicObjectCollection("treeentryentity").stream()
                .filter(r -> "name".equals(r.getString("numberalias"))).forEach(r -> r.set("defaultvalue", "Unnamed"));
        new HRBaseServiceHelper("hrdi_midtableconfig").save(new DynamicObject[]{cfg});
    }

    @AfterEach
    void undeploy() {
        MidTableFixtures.undeploy(MID);
    }

    @Test
    void receivedRowsAreStoredWithSystemFieldsAndDefaults() {
        // Row one has no amount and a modify-date string; row two has amount 5 and no date.
        List<Map<String, Object>> rows = Arrays.asList(row("C1", null, "2024-05-01 10:00:00"), row("C2", 5, null));
        // Row one's name arrives as a JSON object of language values, while row two has no name,
        // so its default applies.
        rows.get(0).put("name", JSON.parseObject("{\"zh_CN\":\"Ann Lee\",\"en_US\":\"Ann\"}"));
        // The rows are validated first, then transferred with batch "B1" and source system "SAP",
        // then saved.
        service.syncMidTableValidate(MID, rows);
        service.saveMidTableData(service.transferMidTableDyn(MID, "B1", "SAP", rows));

        DynamicObject[] stored = new HRBaseServiceHelper(MID).query(
                "hrdinumber,hrdisequence,hrdiintstatus,hrdisourcesys,hrdisourcesyskey,billno,org,amount,name,hrdimodifydate",
                new QFilter[]{new QFilter("hrdibatchnumber", "=", "B1")}, "hrdisequence");
        assertEquals(2, stored.length);
        // The row number is the batch number plus a four-digit sequence: "B1" + "0001" gives
        // "B10001".
        assertEquals("B10001", stored[0].getString("hrdinumber"));
        assertEquals("B10002", stored[1].getString("hrdinumber"));
        assertEquals("0", stored[1].getString("hrdiintstatus"));
        assertEquals("SAP", stored[0].getString("hrdisourcesys"));
        assertEquals("keyC1", stored[0].getString("hrdisourcesyskey"));
        assertEquals("ORG", stored[0].getString("org"));
        // The missing amount takes the default 7, and the given 5 is kept; compareTo ignores the
        // BigDecimal scale.
        assertEquals(0, new BigDecimal("7").compareTo(stored[0].getBigDecimal("amount")));
        assertEquals(0, new BigDecimal("5").compareTo(stored[1].getBigDecimal("amount")));
        // Row one stores its zh_CN value "Ann Lee", and row two gets the default "Unnamed".
        assertEquals("Ann Lee|Unnamed", stored[0].getString("name") + "|" + stored[1].getString("name"));
        // The modify-date string is stored as a Date.
        assertTrue(stored[0].get("hrdimodifydate") instanceof Date);
    }

    @Test
    void badInputIsRejected() {
        // An unknown mid table is rejected even with no rows.
        assertThrows(OpenApiException.class, () -> service.syncMidTableValidate("hrdi_0none", new ArrayList<>()));
        // 10001 rows exceed the accepted batch size.
        List<Map<String, Object>> tooMany = new ArrayList<>(Collections.nCopies(10001, row("C", 1, null)));
        assertThrows(OpenApiException.class, () -> service.syncMidTableValidate(MID, tooMany));
        // A modify date that cannot be parsed is rejected during transfer.
        assertThrows(OpenApiException.class, () -> service.transferMidTableDyn(MID, "B1", "SAP",
                Collections.singletonList(row("C1", 1, "1st of May"))));

        // a mid table whose config is gone takes no rows
        ServiceFactory.getService(IMidTableConfigDomainService.class).deleteMidTableConfigById(cfg.getLong("id"));
        // Once the config has been deleted, transfer returns null instead of rows.
        assertNull(service.transferMidTableDyn(MID, "B1", "SAP", Collections.singletonList(row("C1", 1, null))));
    }

    /**
     * Builds one received row; the extra "nosuchcolumn" key shows that keys unknown to the mid
     * table do not make valid rows fail.
     */
    static Map<String, Object> row(String billno, Object amount, String modified) {
        Map<String, Object> r = new HashMap<>();
        r.put("billno", billno);
        r.put("org", "ORG");
        r.put("amount", amount);
        r.put("hrdisourcesyskey", "key" + billno);
        r.put("hrdimodifydate", modified);
        r.put("nosuchcolumn", "x");
        return r;
    }
}
