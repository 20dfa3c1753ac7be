/*
 * Checks that ServiceFactory resolves interfaces to implementations. It reads the package keys of
 * its private static SCAN_PACKAGE_MAP by reflection and scans each package with Guava's ClassPath.
 * Every top-level interface that has exactly one concrete implementation anywhere under that
 * package must come back as an instance of that class, and an unknown name must fail with a
 * message that names it.
 */
package kd.hdtc.hrdi.business.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.reflect.ClassPath;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.hdtc.hrdi.business.domain.intserviceconfig.entity.IIntScmLogEntityService;
import kd.hdtc.hrdi.business.domain.intserviceconfig.entity.impl.IntScmLogEntityService;

class ServiceFactoryTest {

    @Test
    void everyScannedInterfaceResolvesToItsImplementation() throws Exception {
        // Renaming or removing this private field makes the test fail with NoSuchFieldException
        // before any service is checked.
        Field scan = ServiceFactory.class.getDeclaredField("SCAN_PACKAGE_MAP");
        scan.setAccessible(true);
        ClassPath classPath = ClassPath.from(getClass().getClassLoader());
        int resolved = 0;
        for (String pkg : ((Map<?, ?>) scan.get(null)).keySet().toArray(new String[0])) {
            // Interfaces come only from the package itself, while implementations are searched
            // recursively below, so an implementation in a subpackage such as entity.impl is still
            // matched.
            for (ClassPath.ClassInfo info : classPath.getTopLevelClasses(pkg)) {
                Class<?> service = info.load();
                if (!service.isInterface()) {
                    continue;
                }
                List<Class<?>> impls = classPath.getTopLevelClassesRecursive(pkg).stream().map(ClassPath.ClassInfo::load)
                        .filter(c -> !c.isInterface() && !Modifier.isAbstract(c.getModifiers()) && service.isAssignableFrom(c))
                        .collect(Collectors.toList());
                // Interfaces with no implementation or with several are skipped, because there is
                // no single expected class to compare.
                if (impls.size() == 1) {
                    assertEquals(impls.get(0), ServiceFactory.getService(service).getClass(), service.getName());
                    resolved++;
                }
            }
        }
        // Only a lower bound is checked, so adding services keeps the test green, while a scan
        // that finds nothing fails.
        assertTrue(resolved >= 79, "resolved " + resolved);
        assertTrue(ServiceFactory.getService(IIntScmLogEntityService.class) instanceof IntScmLogEntityService);
    }

    @Test
    void unknownServiceFailsWithItsName() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("INoSuchService"));
        // The message must be the requested name followed by the fixed suffix, exactly.
        assertEquals("INoSuchService对应的服务实现未找到", e.getMessage());
    }
}
