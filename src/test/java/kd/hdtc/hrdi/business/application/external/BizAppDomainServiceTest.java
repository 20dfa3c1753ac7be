/*
 * Tests the business app domain service and the app tree service against an in-memory store
 * holding two clouds, three apps and two form records. In hbss_cloud, C1 is flagged preset and C2
 * is not. The tests expect only C1 and its apps A1 and A2 as HR results. The app tree includes C2
 * only when it is asked for through app B1 with the second argument true.
 */
package kd.hdtc.hrdi.business.application.external;

import static kd.hdtc.hrdi.business.domain.datamapping.MappingFixtures.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrdi.business.common.ServiceFactory;

class BizAppDomainServiceTest {
    private final IBizAppDomainService apps = ServiceFactory.getService(IBizAppDomainService.class);

    /** Clouds C1 (HR, preset), C2 (not an HR cloud) beside the preset HDTC cloud; apps A1, A2 in C1, B1 in C2. */
    @BeforeEach
    void setUp() {
        // Clears the shared in-memory store, so each test sees only the rows saved below.
        MemoryStore.reset();
        save("bos_devportal_bizcloud", "id", "C1", "number", "c1", "name", "Cloud one");
        save("bos_devportal_bizcloud", "id", "C2", "number", "c2", "name", "Cloud two");
        // The hbss_cloud rows point to clouds by id. Their issyspreset values, "1" on C1 and "0"
        // on C2, are what separate the expected HR cloud from the other one.
        save("hbss_cloud", "number", "c1", "cloud", "C1", "issyspreset", "1");
        save("hbss_cloud", "number", "c2", "cloud", "C2", "issyspreset", "0");
        save("bos_devportal_bizapp", "id", "A1", "number", "a1", "name", "App one", "bizcloud", "C1");
        save("bos_devportal_bizapp", "id", "A2", "number", "a2", "name", "App two", "bizcloud", "C1");
        save("bos_devportal_bizapp", "id", "B1", "number", "b1", "name", "App three", "bizcloud", "C2");
        // The form records tie entity numbers to apps: hrpi_person to A1 and haos_adminorgdetail
        // to A2.
        save("bos_formmeta", "id", "f1", "number", "hrpi_person", "bizappid", "A1");
        save("bos_formmeta", "id", "f2", "number", "haos_adminorgdetail", "bizappid", "A2");
    }

    @Test
    void listsHrAppsOutsideTheDevelopmentCloudAndOwnersOfForms() {
        // Only C1 is expected. Both C2 and the preset HDTC cloud are left out.
        assertEquals(Collections.singletonList("C1"), apps.getHrCloudIdsWithoutHDTC());
        // Compared as sets, because the order of the returned app ids is not part of the check.
        assertEquals(new HashSet<>(Arrays.asList("A1", "A2")), new HashSet<>(apps.getHrAppIdsWithoutHDTC()));
        // getBizAppId maps each entity number to its app id. Here haos_adminorgdetail resolves
        // through form record f2 to A2.
        assertEquals("A2", apps.getBizAppId(new HashSet<>(Arrays.asList("hrpi_person", "haos_adminorgdetail")))
            .get("haos_adminorgdetail"));
        assertEquals("A1", apps.getBizApp("hrpi_person").getString("bizappid"));
        // An entity number with no form record gives null, not an exception.
        assertNull(apps.getBizApp("hrpi_none"));
    }

    @Test
    void buildsTheCloudAppTree() {
        IBizAppTreeDomainService trees = ServiceFactory.getService(IBizAppTreeDomainService.class);
        // With a null list and false, the root has the single child C1. Cloud node ids end in "-C"
        // and app node ids end in "-A".
        TreeNode hrOnly = trees.loadAppTreeNodes(null, false);
        assertEquals(Collections.singletonList("C1-C"), ids(hrOnly.getChildren()));
        assertEquals(Arrays.asList("A1-A", "A2-A"), ids(hrOnly.getTreeNode("C1-C").getChildren()));

        // Passing A1 and B1 with true brings in C2 as well. B1's node shows its app name as text.
        TreeNode all = trees.loadAppTreeNodes(Arrays.asList("A1", "B1"), true);
        assertEquals(Arrays.asList("C1-C", "C2-C"), ids(all.getChildren()));
        assertEquals("App three", all.getTreeNode("B1-A").getText());
    }

    private static List<String> ids(List<TreeNode> nodes) {
        // Sorting makes the assertions independent of child order.
        return nodes.stream().map(TreeNode::getId).sorted().collect(Collectors.toList());
    }
}
