package com.renritor.ui.tableau;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SmokeTest {
    @Test
    void windowOpens() throws Exception {
        TestHost.profile("Sales");
        assertNotNull(TestHost.sitesView());
        TestHost.waitUntil("title", () -> TestHost.sitesView().getPartName().startsWith("Tableau ("));
        System.out.println(TestHost.tableauNode("Sales", "Sales Analytics", "Finance").getNodeDisplayName());
    }
}
