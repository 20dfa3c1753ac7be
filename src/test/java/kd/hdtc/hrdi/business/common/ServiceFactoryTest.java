package kd.hdtc.hrdi.business.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ServiceFactoryTest {

    @Test
    void unknownServiceFailsWithItsName() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("INoSuchService"));
        assertEquals("INoSuchService对应的服务实现未找到", e.getMessage());
    }
}
