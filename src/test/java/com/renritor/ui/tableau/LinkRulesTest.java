/*
 * Checks TBUtils' link rules between local connections and Tableau connections. Each check runs on
 * the project's registry and on a freshly built DataSourceRegistry for the same project, so stored
 * links are also verified after a reload. The auto-association test changes the shared preference
 * store and restores the old value at the end.
 */
package com.renritor.ui.tableau;

import static com.renritor.ui.tableau.LinksTest.*;
import static com.renritor.ui.tableau.TestHost.local;
import static org.junit.jupiter.api.Assertions.*;

import com.renritor.model.tableau.TBUtils;
import java.util.List;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.registry.DataSourceRegistry;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.junit.jupiter.api.Test;

class LinkRulesTest {

    /** J12/J13 rules: unlinking one link leaves the others; links survive a reload of the registry. */
    @Test
    void unlinkAndReload() throws Exception {
        var c = con("T3 Rules", "Customers").getConnection();
        var b = con("T3 Rules", "Budget").getConnection();
        var x = local("T3 rule X", "h1", "1", "d1");
        var y = local("T3 rule Y", "h2", "2", "d2");
        TBUtils.linkDataSourceWithConnection(M, x, c);
        TBUtils.linkDataSourceWithConnection(M, x, b);
        // At this point x is linked to both Customers and Budget, and y to Customers.
        TBUtils.linkDataSourceWithConnection(M, y, c);
        // Removes only the link between x and Customers.
        TBUtils.unlinkDataSourceWithConnection(M, x, c);
        // A new registry on the same project, used to check the links as stored.
        var reg = new DataSourceRegistry<>(TestHost.project());
        for (var r : List.of(TestHost.project().getDataSourceRegistry(), reg)) {
            assertEquals(List.of("T3 rule Y"), names(TBUtils.getAssociatedDataSources(r, c)));
            assertEquals(List.of("T3 rule X"), names(TBUtils.getAssociatedDataSources(r, b)));
            // x still counts as linked through Budget.
            assertTrue(TBUtils.isTableauLinked(r.getDataSource(x.getId())) && TBUtils.isTableauLinked(r.getDataSource(y.getId())));
        }
        TBUtils.unlinkDataSourceWithConnection(M, x, b);
        // With its last link gone, x is no longer linked after a reload.
        assertFalse(TBUtils.isTableauLinked(new DataSourceRegistry<>(TestHost.project()).getDataSource(x.getId())));
    }

    /** J21 rules: auto-association needs server, port and database all equal, no stored link, and the preference on. */
    @Test
    void autoAssociationRules() throws Exception {
        var store = DBWorkbench.getPlatform().getPreferenceStore();
        // Saved so the finally block can restore the setting.
        boolean old = store.getBoolean(TBUtils.PREF_AUTO_ASSOCIATE);
        var c = con("T3 Rules Auto", "Customers").getConnection();
        var reg = TestHost.project().getDataSourceRegistry();
        // Each of the next three differs from this one in exactly one of host, port or database.
        local("T3 same", "localhost", "5432", "tableau_sample");
        local("T3 host", "otherhost", "5432", "tableau_sample");
        local("T3 port", "localhost", "5433", "tableau_sample");
        local("T3 db", "localhost", "5432", "other_db");
        try {
            store.setValue(TBUtils.PREF_AUTO_ASSOCIATE, true);
            assertEquals(List.of("T3 same"), mine(TBUtils.getAssociatedDataSources(reg, c)));
            var d = local("T3 stored", "h3", "3", "d3");
            TBUtils.linkDataSourceWithConnection(M, d, c);
            // A stored link takes the place of the match found by comparing attributes.
            assertEquals(List.of("T3 stored"), mine(TBUtils.getAssociatedDataSources(reg, c)));
            TBUtils.unlinkDataSourceWithConnection(M, d, c);
            store.setValue(TBUtils.PREF_AUTO_ASSOCIATE, false);
            // With the preference off and no stored link, nothing is associated.
            assertEquals(List.of(), mine(TBUtils.getAssociatedDataSources(reg, c)));
        } finally {
            store.setValue(TBUtils.PREF_AUTO_ASSOCIATE, old);
        }
    }

    private static List<String> names(List<? extends DBPDataSourceContainer> list) {
        return list.stream().map(DBPDataSourceContainer::getName).toList();
    }

    private static List<String> mine(List<? extends DBPDataSourceContainer> list) {
        // Keeps only the names this test creates, so other connections in the shared project do
        // not change the results.
        return names(list).stream().filter(List.of("T3 same", "T3 host", "T3 port", "T3 db", "T3 stored")::contains).toList();
    }
}
