/*
 * Tests the Tableau sites view: browsing from a profile down to tables and views, the properties
 * panel, following the active project and new profiles, and editing a profile by double-click.
 * reload resets the configuration singleton so profiles are read back as at a restart.
 * PreferencesTest uses reload as well.
 */
package com.renritor.ui.tableau;

import static org.junit.jupiter.api.Assertions.*;

import com.renritor.model.tableau.auth.TBAuthConfiguration;
import com.renritor.model.tableau.auth.TBAuthProfile;
import com.renritor.ui.tableau.view.TableauSitesView;
import java.lang.reflect.Field;
import java.util.Arrays;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.runtime.features.DBRFeature;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.junit.jupiter.api.Test;

class SitesViewTest {

    /** J1, J23: the view browses profile to tables and views, loads details for the panel, follows the active project and the profiles. */
    @Test
    void browse() throws Exception {
        TestHost.clear();
        TestHost.profile("T1 Browse");
        TableauSitesView view = TestHost.sitesView();
        TreeViewer viewer = view.getNavigatorViewer();
        // The title names the active project and is set asynchronously, hence the wait.
        TestHost.waitUntil("title", () -> view.getPartName().equals("Tableau (" + TestHost.project().getName() + ")"));
        TestHost.settle();
        // Opening the view must have counted the feature use.
        assertTrue(DBRFeature.getUseCount("SITES_VIEW_OPEN") > 0);
        DBNNode finance = TestHost.tableauNode("T1 Browse", "Sales Analytics", "Finance");
        // Children are compared in the order the content provider returns them.
        assertEquals("[Budget, Customers, Sales Overview]", kids(viewer, finance));
        DBNNode customers = TestHost.child(finance, "Customers");
        assertEquals("[localhost]", kids(viewer, customers));
        assertEquals("[customers, Big orders]", kids(viewer, TestHost.child(customers, "localhost")));
        assertEquals("[Revenue Map, Top Customers, Revenue by city]", kids(viewer, TestHost.child(finance, "Sales Overview")));
        viewer.setSelection(new StructuredSelection(customers), true);
        TestHost.settle();
        // The properties panel is the other tree under the same parent as the navigator tree.
        Tree props = TestHost.all(viewer.getTree().getParent(), Tree.class).stream().filter(t -> t != viewer.getTree()).findFirst().get();
        assertTrue(Arrays.stream(props.getItems()).map(i -> i.getText(1)).anyMatch(v -> v.startsWith("Customers and their big orders")));
        DBPWorkspace ws = DBWorkbench.getPlatform().getWorkspace();
        DBPProject home = ws.getActiveProject(), other = ws.createProject("T1 Other");
        try {
            // Switching projects must retitle the view and give it a root owned by the new
            // project; finally switches back.
            ws.setActiveProject(other);
            assertEquals("Tableau (T1 Other)", view.getPartName());
            assertSame(other, TestHost.tableauRoot().getOwnerProject());
            assertSame(TestHost.tableauRoot(), viewer.getInput());
        } finally {
            ws.setActiveProject(home);
        }
        assertEquals("Tableau (" + home.getName() + ")", view.getPartName());
        assertSame(TestHost.tableauRoot(), viewer.getInput());
        // A profile created while the view is open must appear without reopening it.
        TestHost.profile("T1 Later");
        TestHost.settle();
        assertTrue(Arrays.stream(viewer.getTree().getItems()).anyMatch(i -> i.getText().equals("T1 Later")), "a new profile shows in the view");
        TestHost.noErrors();
    }

    /** J6: double-clicking a profile node opens its dialog; OK saves the change. */
    @Test
    void editProfileNode() throws Exception {
        TestHost.clear();
        TBAuthProfile profile = TestHost.profile("T1 Node");
        TreeViewer viewer = TestHost.sitesView().getNavigatorViewer();
        TestHost.settle();
        TestHost.onShells(d -> {
            TestHost.field(d, "Profile name").setText("T1 Node saved");
            TestHost.press(d, "OK");
        });
        // The double-click opens the profile dialog answered by the handler above.
        TestHost.doubleClick(viewer, TestHost.tableauNode("T1 Node"));
        TestHost.settle();
        TestHost.noErrors();
        assertEquals(profile.getId(), reload("T1 Node saved").getId());
    }

    private static String kids(TreeViewer viewer, DBNNode node) {
        // Display names of the node's children as a list string, e.g. "[localhost]" for the
        // Customers data source.
        return Arrays.stream(((ITreeContentProvider) viewer.getContentProvider()).getChildren(node))
            .map(n -> ((DBNNode) n).getNodeDisplayName()).toList().toString();
    }

    /** The saved profile of this name, read as at a restart. */
    static TBAuthProfile reload(String name) throws Exception {
        // Clearing the private static instance makes getConfiguration build a new configuration
        // from storage. The view is refreshed so it uses the new one, and null is returned when no
        // profile has the name.
        Field instance = TBAuthConfiguration.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        TestHost.sitesView().getNavigatorViewer().refresh();
        return TBAuthConfiguration.getConfiguration().getGlobalProfiles().stream().filter(p -> name.equals(p.getName())).findFirst().orElse(null);
    }

}
