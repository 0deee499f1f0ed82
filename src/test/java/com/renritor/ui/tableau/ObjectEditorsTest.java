/*
 * Tests what opening each kind of Tableau node does: the data source dialog, views in the browser,
 * workbook queries and source, table and Excel relations, and the custom SQL editor. init clears
 * the host, creates profile "T2" and settles before each test. node then resolves paths under site
 * "Sales Analytics", project "Finance" of that profile. Tests that depend on links call relink
 * first so the connection's associations start in a known state, and pg reuses existing local
 * connections so identity checks hold.
 */
package com.renritor.ui.tableau;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.model.tableau.TBDataSource;
import com.renritor.model.tableau.TBUtils;
import com.renritor.model.tableau.navigator.*;
import com.renritor.model.tableau.tds.TDSConnection;
import com.renritor.ui.tableau.editor.*;
import java.io.*;
import java.util.List;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPDataSourceRegistry;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.editors.entity.EntityEditor;
import org.jkiss.dbeaver.ui.editors.xml.XMLEditor;
import org.junit.jupiter.api.*;

class ObjectEditorsTest {

    static DBNNode node(String... path) throws Exception {
        // Path segments are resolved below the Finance project of profile "T2", e.g. ("Customers",
        // "localhost", "customers").
        return TestHost.child(TestHost.tableauNode("T2", "Sales Analytics", "Finance"), path);
    }

    static void open(DBNNode node) {
        TestHost.doubleClick(TestHost.sitesView().getNavigatorViewer(), node);
    }

    static DBPDataSourceRegistry registry() {
        return TestHost.project().getDataSourceRegistry();
    }

    static DBPDataSourceContainer pg(String name, String db) throws Exception {
        DBPDataSourceContainer ds = registry().findDataSourceByName(name);
        // Looks the name up first and creates a localhost:5432 connection only when it is absent,
        // so repeated calls return the same container.
        return ds == null ? TestHost.local(name, "localhost", "5432", db) : ds;
    }

    /**
     * Unlinks the connection from every registry data source, then links target when it is not
     * null; null leaves the connection with no links.
     */
    static void relink(TDSConnection con, DBPDataSourceContainer target) throws Exception {
        for (DBPDataSourceContainer ds : registry().getDataSources()) {
            TBUtils.unlinkDataSourceWithConnection(null, ds, con);
        }
        if (target != null) {
            TBUtils.linkDataSourceWithConnection(null, target, con);
        }
    }

    @BeforeEach
    void init() throws Exception {
        // The order matters: clearing first, then adding the profile, then settling so the sites
        // view holds the profile before nodes are looked up.
        TestHost.clear();
        TestHost.profile("T2");
        TestHost.settle();
    }

    /** J7: a data source's dialog shows its information and its revisions. */
    @Test
    void dataSourceDialog() throws Exception {
        // seen[0] gets all dialog text and seen[1] the first revision row as four "|" joined
        // cells.
        String[] seen = new String[2];
        TestHost.onShells(s -> {
            seen[0] = TestHost.texts(s);
            TableItem i = TestHost.all(s, Table.class).get(0).getItem(0);
            seen[1] = i.getText(0) + "|" + i.getText(1) + "|" + i.getText(2) + "|" + i.getText(3);
            s.close();
        });
        DBNNode n = node("Customers");
        open(n);
        TestHost.settle();
        assertEquals(List.of(), TestHost.UNEXPECTED);
        String id = ((DBNTableauDataSourceNode) n).getDataSource().getId();
        assertTrue(seen[0].contains(id) && seen[0].contains("\nCustomers\n") && seen[0].contains("Customers and their big orders") && seen[0].contains("\nFinance"), seen[0]);
        // Revision 1, a date beginning with 20, user analyst, and a size starting with a non-zero
        // digit. The size may contain separators including a non-breaking space, as some locales
        // group digits that way.
        assertTrue(seen[1].matches("1\\|20\\d\\d-.+\\|analyst\\|[1-9][\\d,.\\u00a0]*"), seen[1]);
    }

    /** J8: a view opens in the web browser at its URL. */
    @Test
    void viewOpensBrowser() throws Exception {
        DBNNode n = node("Sales Overview", "Revenue Map");
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The browser open is observed through what it prints, so stdout is captured and restored
        // in finally even if opening throws.
        System.setOut(new PrintStream(buf, true));
        try {
            open(n);
        } finally {
            System.setOut(out);
        }
        // The expected URL is the server URL plus the site-relative path of the view, ending the
        // printed line.
        assertTrue(buf.toString().contains(TestHost.SERVER.getURL() + "/#/site/sales/views/SalesOverview/RevenueMap\n"), buf.toString());
        assertEquals(List.of(), TestHost.UNEXPECTED);
    }

    /** J9: a workbook query opens in a read-only SQL editor. */
    @Test
    void workbookQueryEditor() throws Exception {
        open(node("Sales Overview", "Revenue by city"));
        TestHost.settle();
        TableauWorkbookQueryEditor e = (TableauWorkbookQueryEditor) TestHost.WINDOW.getActiveEditor();
        assertEquals("Revenue by city", e.getPartName());
        assertTrue(e.getDocument().get().startsWith("SELECT c.city, SUM(o.amount) AS revenue"));
        // Read-only is checked through the text widget's editable flag.
        assertFalse(e.getTextWidget().getEditable());
        assertEquals(List.of(), TestHost.UNEXPECTED);
    }

    /** J10: viewWorkbookSource opens the workbook's XML in the XML editor. */
    @Test
    void workbookSource() throws Exception {
        TestHost.WINDOW.executeCommand("com.renritor.tableau.viewWorkbookSource", new StructuredSelection(node("Sales Overview")));
        TestHost.settle();
        XMLEditor e = (XMLEditor) TestHost.WINDOW.getActiveEditor();
        assertEquals("Sales Overview.twb", e.getPartName());
        assertTrue(e.getTextWidget().getText().contains("<worksheet name='Top Customers'>"));
        assertEquals(List.of(), TestHost.UNEXPECTED);
    }

    /** J14: a table relation asks for a connection to link, then opens the table; a table missing there gives an error. */
    @Test
    void tableRelation() throws Exception {
        DBPPreferenceStore ps = DBWorkbench.getPlatform().getPreferenceStore();
        boolean auto = ps.getBoolean("tableau.autoAssociateConnections");
        // Auto-association is turned off so the relation asks for a connection instead of matching
        // one itself; finally restores it.
        ps.setValue("tableau.autoAssociateConnections", false);
        try {
            DBNTableauConnectionRelationNode rel = (DBNTableauConnectionRelationNode) node("Customers", "localhost", "customers");
            TDSConnection con = rel.getNodeObject().getConnection();
            DBPDataSourceContainer pg = pg("T2 sample", "tableau_sample");
            // Removing every link guarantees the relation prompts with the picker handled below.
            relink(con, null);
            TestHost.onShells(s -> {
                Table t = TestHost.all(s, Table.class).get(0);
                for (TableItem i : t.getItems()) {
                    if (i.getText().equals("T2 sample")) {
                        t.setSelection(i);
                        // getText() reads column 0; the selection event is fired without an event
                        // object.
                        t.notifyListeners(SWT.Selection, null);
                    }
                }
                TestHost.press(s, "OK");
            });
            open(rel);
            TestHost.waitUntil("table editor", () -> TestHost.WINDOW.getActiveEditor() instanceof EntityEditor e && e.getPartName().equals("customers"));
            EntityEditor e = (EntityEditor) TestHost.WINDOW.getActiveEditor();
            // The opened table's data source container must be the connection chosen in the
            // picker.
            assertSame(pg, e.getEditorInput().getNavigatorNode().getObject().getDataSource().getContainer());
            // The choice is also saved as the connection's only link.
            assertEquals(List.of(pg), TBUtils.getAssociatedDataSources(registry(), con));
            assertEquals(List.of(), TestHost.UNEXPECTED);

            // The "postgres" database of "T2 empty" has no customers table, so the second open
            // must fail with the error captured below.
            relink(con, pg("T2 empty", "postgres"));
            String[] err = {null};
            TestHost.onShells(s -> {
                err[0] = TestHost.texts(s);
                s.close();
            });
            open(rel);
            TestHost.waitUntil("error", () -> err[0] != null);
            assertTrue(err[0].contains("Table '[public].[customers]' not found in 'T2 empty'"), err[0]);
        } finally {
            ps.setValue("tableau.autoAssociateConnections", auto);
        }
    }

    /** J15: an Excel relation of a .tdsx opens its sheet's table through the file driver. */
    @Test
    void excelRelation() throws Exception {
        open(node("Budget", "budget", "Q1"));
        TestHost.waitUntil("sheet editor", () -> TestHost.WINDOW.getActiveEditor() instanceof EntityEditor e && e.getPartName().equals("budget_Q1"));
        // The Q1 sheet's table is expected to have exactly two columns.
        assertEquals(2, ((EntityEditor) TestHost.WINDOW.getActiveEditor()).getColumnsTable().getItemCount());
        assertEquals(List.of(), TestHost.UNEXPECTED);
    }

    /** J16: custom SQL opens on the linked connection; saving publishes a revision; another connection moves the link. */
    @Test
    void customQueryEditor() throws Exception {
        DBNTableauConnectionRelationNode rel = (DBNTableauConnectionRelationNode) node("Customers", "localhost", "Big orders");
        TDSConnection con = rel.getNodeObject().getConnection();
        TBDataSource ds = con.getDataSource();
        DBPDataSourceContainer a = pg("T2 sample", "tableau_sample");
        DBPDataSourceContainer b = pg("T2 empty", "postgres");
        // Linking a before opening makes the editor start on a.
        relink(con, a);
        // The revision count before saving; a save must add exactly one.
        int revs = ds.getRevisions(null).size();
        open(rel);
        TestHost.settle();
        TableauCustomQueryEditor e = (TableauCustomQueryEditor) TestHost.WINDOW.getActiveEditor();
        assertSame(a, e.getDataSourceContainer());
        String old = e.getDocument().get();
        assertTrue(old.startsWith("SELECT o.id"), old);
        e.getTextWidget().setText(old + " AND o.amount < 9000");
        e.doSave(new NullProgressMonitor());
        assertFalse(e.isDirty());
        assertEquals(revs + 1, ds.getRevisions(null).size());
        assertEquals(old + " AND o.amount < 9000", rel.getNodeObject().getCustomQueryText());
        // Dropping the cached content makes the next getConnections read what was published.
        // Relation 1 of the first connection is "Big orders".
        ds.resetContent();
        assertEquals(old + " AND o.amount < 9000", ds.getConnections(null).get(0).getRelations().get(1).getCustomQueryText());
        // Choosing another container moves the link, so b becomes the connection's only
        // association.
        e.setDataSourceContainer(b);
        TestHost.settle();
        assertEquals(List.of(b), TBUtils.getAssociatedDataSources(registry(), con));
        assertEquals(List.of(), TestHost.UNEXPECTED);
        // The query text is restored and saved, and the editor is closed without saving, so later
        // runs see the original query.
        e.getTextWidget().setText(old);
        e.doSave(null);
        TestHost.WINDOW.closeEditor(e, false);
    }
}
