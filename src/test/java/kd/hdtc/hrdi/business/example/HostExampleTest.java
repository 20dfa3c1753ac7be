package kd.hdtc.hrdi.business.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class HostExampleTest {
    @Test
    void theStartExampleSyncsTheBatch() {
        HostExample.main(new String[0]);

        assertEquals(2, new HRBaseServiceHelper("haos_adminorgdetail").count("haos_adminorgdetail", null));
    }
}
