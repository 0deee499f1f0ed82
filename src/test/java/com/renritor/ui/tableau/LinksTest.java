/*
 * Tests linking Tableau connection nodes to local data source connections through the UI. Each
 * test clears the host, builds a Tableau connection node under a profile with con, and creates
 * local connections. It then registers shell handlers with onShells in the order the dialogs will
 * open, triggers a double-click, a command or the connection editor, and compares what the
 * handlers recorded with the expected values. The rows, pick and page helpers read rows, select
 * rows and capture the chosen preference page. Every test except autoAssociation ends by checking
 * that TestHost.UNEXPECTED is empty.
 */
package com.renritor.ui.tableau;

import static com.renritor.ui.tableau.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renritor.model.tableau.TBUtils;
import com.renritor.model.tableau.auth.TBAuthConfiguration;
import com.renritor.model.tableau.navigator.DBNTableauDataSourceConnectionNode;
import com.renritor.ui.tableau.pref.TableauDataSourcePreferencePage;
import com.renritor.ui.tableau.view.NNAHTableauLink;
import java.lang.reflect.Field;
import java.util.*;
import java.util.List;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.*;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.navigator.*;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.UIServiceConnections;
import org.jkiss.dbeaver.ui.navigator.database.DatabaseNavigatorTree;
import org.jkiss.dbeaver.ui.navigator.dialogs.ObjectBrowserDialog;
import org.junit.jupiter.api.Test;

class LinksTest {
    /**
     * Shared monitor passed to the link calls made directly by the tests.
     */
    static final VoidProgressMonitor M = new VoidProgressMonitor();

    static DBNTableauDataSourceConnectionNode con(String profile, String ds) throws Exception {
        profile(profile);
        // Ensures the profile exists first, then walks site "Sales Analytics", project "Finance"
        // and the data source. The connection child is "localhost" for Customers and "budget" for
        // anything else, so con(p, "Budget") resolves to the Budget/budget node.
        return (DBNTableauDataSourceConnectionNode) tableauNode(profile, "Sales Analytics", "Finance", ds, ds.equals("Customers") ? "localhost" : "budget");
    }

    static List<String> linked(DBNTableauDataSourceConnectionNode n) {
        // Names of the registry data sources that the node's Tableau connection is associated
        // with; the asserts use contains, so order is not relied on.
        return TBUtils.getAssociatedDataSources(project().getDataSourceRegistry(), n.getConnection()).stream().map(DBPDataSourceContainer::getName).toList();
    }

    static List<String> rows(Shell s, String prefix) {
        // Joins the first three columns of the first table with "|" and strips trailing pipes, so
        // "T3 dlg A||" compares as "T3 dlg A". An empty prefix keeps every row.
        return Arrays.stream(all(s, Table.class).get(0).getItems()).map(i -> (i.getText(0) + "|" + i.getText(1) + "|" + i.getText(2)).replaceAll("\\|+$", ""))
            .filter(r -> r.startsWith(prefix)).toList();
    }

    static void pick(Shell s, String text, int event) {
        Table t = all(s, Table.class).get(0);
        // Every matching row is selected in turn, so the last match wins; with no match the
        // selection is left as it was. The event is still fired and carries no item, so listeners
        // must read the table's selection.
        for (TableItem i : t.getItems()) if ((i.getText(0) + i.getText(1) + i.getText(2)).contains(text)) t.setSelection(i);
        t.notifyListeners(event, new Event());
    }

    static Object page(Shell s) {
        // The shell's data is expected to be a PreferenceDialog; it is closed after reading so the
        // flow that opened it can go on.
        Object p = ((PreferenceDialog) s.getData()).getSelectedPage();
        s.close();
        return p;
    }

    /** J11: the connection dialog lists, links, unlinks and edits local connections. */
    @Test
    void connectionDialog() throws Exception {
        // The three handlers below serve, in order, the link dialog opened by the double-click,
        // the picker opened by Link... (a double-click on B links it) and the preferences opened
        // by Edit....
        clear();
        var node = con("T3 Links", "Customers");
        var a = local("T3 dlg A", "localhost", "5432", "tableau_sample");
        local("T3 dlg B", "localhost", "5432", "tableau_sample");
        TBUtils.linkDataSourceWithConnection(M, a, node.getConnection());
        List<Object> seen = new ArrayList<>();
        onShells(s -> {
            seen.add(rows(s, "T3 dlg"));
            press(s, "Link...");
            seen.add(rows(s, "T3 dlg"));
            pick(s, "T3 dlg A", SWT.Selection);
            press(s, "Unlink");
            seen.add(rows(s, "T3 dlg"));
            // After Unlink no row stays selected, so both buttons are expected off and this
            // records false.
            seen.add(button(s, "Unlink").isEnabled() || button(s, "Edit...").isEnabled());
            pick(s, "T3 dlg B", SWT.Selection);
            press(s, "Edit...");
            s.close();
        }, s -> pick(s, "T3 dlg B", SWT.DefaultSelection), s -> seen.add(page(s)));
        // Only this double-click opens the first dialog; the handlers run while it is shown.
        doubleClick(sitesView().getNavigatorViewer(), node);
        settle();
        // The first four entries are the row snapshots and the button state; the fifth is the page
        // checked next.
        assertEquals(List.of(List.of("T3 dlg A"), List.of("T3 dlg A", "T3 dlg B"), List.of("T3 dlg B"), false), seen.subList(0, 4));
        assertInstanceOf(TableauDataSourcePreferencePage.class, seen.get(4));
        // B was linked through the picker and A unlinked in the dialog, so only B should remain.
        assertTrue(linked(node).contains("T3 dlg B") && !linked(node).contains("T3 dlg A"));
        assertEquals(List.of(), UNEXPECTED);
    }

    /** J12: the associate command links the chosen local connection. */
    @Test
    void associateCommand() throws Exception {
        clear();
        var node = con("T3 Links", "Customers");
        var ds = local("T3 assoc", "localhost", "5432", "tableau_sample");
        // The handler is registered before the command, because the picker it answers opens while
        // the command runs.
        onShells(s -> pick(s, "T3 assoc", SWT.DefaultSelection));
        WINDOW.executeCommand("com.renritor.tableau.associateDataSource", new StructuredSelection(node));
        settle();
        assertTrue(linked(node).contains("T3 assoc") && TBUtils.isTableauLinked(ds));
        assertEquals(List.of(), UNEXPECTED);
    }

    /** J13: the create command makes, links and reveals a local connection; excel-direct is refused. */
    @Test
    void createCommand() throws Exception {
        clear();
        var node = con("T3 Links", "Customers");
        List<String> err = new ArrayList<>();
        // The first handler fills the create dialog for Customers; the second records the error
        // shown for Budget and closes it.
        onShells(s -> { field(s, "Name").setText("T3 created"); press(s, "OK"); }, s -> { err.add(texts(s)); s.close(); });
        WINDOW.executeCommand("com.renritor.tableau.createDataSource", new StructuredSelection(node));
        settle();
        var ds = project().getDataSourceRegistry().findDataSourceByName("T3 created");
        var c = ds.getConnectionConfiguration();
        // The new connection takes its host, port, database and user from the Customers data
        // source's localhost connection.
        assertEquals(List.of("localhost", "5432", "tableau_sample", "postgres"), List.of(c.getHostName(), c.getHostPort(), c.getDatabaseName(), c.getUserName()));
        assertTrue(linked(node).contains("T3 created"));
        // "Reveals" is checked by the new connection's node being the first selected element in
        // the database navigator.
        assertSame(DBNUtils.getNodeByObject(ds), ((IStructuredSelection) WINDOW.getDatabaseNavigator().getNavigatorViewer().getSelection()).getFirstElement());
        // The Budget connection is of class excel-direct, which the create command refuses; the
        // refusal reaches the second handler.
        WINDOW.executeCommand("com.renritor.tableau.createDataSource", new StructuredSelection(con("T3 Links", "Budget")));
        settle();
        assertTrue(err.toString().contains("Connection class 'excel-direct' is not supported"), err.toString());
        assertEquals(List.of(), UNEXPECTED);
    }

    /** J17: the Tableau page of a local connection lists, unlinks (after a confirm), links and reveals Tableau connections. */
    @Test
    void dataSourcePage() throws Exception {
        clear();
        // The first global profile is used when any exist, otherwise "T3 Links"; the reveal check
        // later compares against this node.
        var node = con(TBAuthConfiguration.getConfiguration().getGlobalProfiles().isEmpty() ? "T3 Links"
            : TBAuthConfiguration.getConfiguration().getGlobalProfiles().get(0).getName(), "Customers");
        var ds = local("T3 page", "localhost", "5432", "tableau_sample");
        TBUtils.linkDataSourceWithConnection(M, ds, node.getConnection());
        List<Object> seen = new ArrayList<>();
        // Handlers in order: the Tableau page, "No" on the first unlink confirm (the row stays),
        // "Yes" on the second (the row goes), then one object browser for each Link... press.
        onShells(s -> {
            seen.add(rows(s, ""));
            pick(s, "localhost", SWT.Selection);
            press(s, "Unlink");
            seen.add(rows(s, ""));
            press(s, "Unlink");
            seen.add(rows(s, ""));
            seen.add(TBUtils.isTableauLinked(ds) || button(s, "Unlink").isEnabled());
            press(s, "Link...");
            pick(s, "localhost", SWT.Selection);
            press(s, "Link...");
            // Link... was pressed twice with the same node, yet one row is expected, so a repeat
            // link adds no duplicate.
            seen.add(rows(s, ""));
            seen.add(button(s, "Unlink").isEnabled());
            // Default selection on the row reveals the Tableau node in the sites view; the
            // waitUntil below checks this.
            pick(s, "localhost", SWT.DefaultSelection);
            s.close();
        }, s -> press(s, "No"), s -> press(s, "Yes"), browse(node), browse(node));
        DBWorkbench.getService(UIServiceConnections.class).openConnectionEditor(ds, TableauDataSourcePreferencePage.class.getName());
        waitUntil("reveal", () -> ((IStructuredSelection) sitesView().getNavigatorViewer().getSelection()).getFirstElement() == node);
        settle();
        List<String> row = List.of("Sales Analytics|Customers|localhost");
        // Snapshots in order: linked row, still linked after "No", empty after "Yes", both checks
        // false, one row after linking, Unlink off.
        assertEquals(List.of(row, row, List.of(), false, row, false), seen);
        assertTrue(linked(node).contains("T3 page"));
        assertEquals(List.of(), UNEXPECTED);
    }

    /**
     * Builds a handler for the object browser dialog. Consumer cannot throw checked exceptions, so
     * a reflection failure becomes an AssertionError.
     */
    static java.util.function.Consumer<Shell> browse(DBNNode node) {
        return s -> {
            try {
                // navigatorTree is a private field of ObjectBrowserDialog, so it is read by
                // reflection from the dialog held in the shell's data.
                Field f = ObjectBrowserDialog.class.getDeclaredField("navigatorTree");
                f.setAccessible(true);
                ((DatabaseNavigatorTree) f.get(s.getData())).getViewer().setSelection(new StructuredSelection(node), true);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // OK confirms the node selected in the tree just above.
            press(s, "OK");
        };
    }

    /** J18: a linked connection gets the node action in the database navigator; it opens the Tableau page. */
    @Test
    void navigatorAction() throws Exception {
        clear();
        var node = con("T3 Links", "Customers");
        var ds = local("T3 nav linked", "localhost", "5432", "tableau_sample");
        TBUtils.linkDataSourceWithConnection(M, ds, node.getConnection());
        DBNNode dsNode = DBNUtils.getNodeByObject(ds);
        var nav = WINDOW.getDatabaseNavigator();
        // The link action is expected to be the first enabled action of a linked node, not merely
        // one of them.
        assertInstanceOf(NNAHTableauLink.class, nav.getEnabledActions(dsNode).get(0));
        DBNNode other = DBNUtils.getNodeByObject(local("T3 nav unlinked", "localhost", "5432", "tableau_sample"));
        // A connection with no link must not get the action at all.
        assertTrue(nav.getEnabledActions(other).stream().noneMatch(NNAHTableauLink.class::isInstance));
        List<Object> seen = new ArrayList<>();
        settle();
        onShells(s -> seen.add(page(s)));
        // Double-clicking the linked node opens the preferences, which the handler records and
        // closes.
        doubleClick(nav.getNavigatorViewer(), dsNode);
        settle();
        assertInstanceOf(TableauDataSourcePreferencePage.class, seen.get(0));
        assertEquals(List.of(), UNEXPECTED);
    }

    /** J21: with auto-association on, the Information column shows a matching unlinked local connection. */
    @Test
    void autoAssociation() throws Exception {
        clear();
        var store = DBWorkbench.getPlatform().getPreferenceStore();
        // The old value is saved and restored in finally so the setting does not leak into other
        // tests.
        boolean old = store.getBoolean(TBUtils.PREF_AUTO_ASSOCIATE);
        store.setValue(TBUtils.PREF_AUTO_ASSOCIATE, true);
        try {
            // The local connection exists before the node is built, so the node can be matched
            // with it.
            local("T3 auto", "localhost", "5432", "tableau_sample");
            var node = con("T3 Auto", "Customers");
            TreeViewer viewer = sitesView().getNavigatorViewer();
            // The Information column is added asynchronously; more than one column means it is
            // present.
            waitUntil("columns", () -> viewer.getTree().getColumnCount() > 1);
            viewer.refresh();
            viewer.setSelection(new StructuredSelection(node), true);
            // Column 1 of the selected row is the Information column, which should name the
            // matching unlinked connection.
            assertTrue(viewer.getTree().getSelection()[0].getText(1).contains("T3 auto"));
        } finally {
            store.setValue(TBUtils.PREF_AUTO_ASSOCIATE, old);
        }
    }
}
