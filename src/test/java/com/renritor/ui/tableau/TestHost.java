/*
 * Boots one shared host per JVM for UI tests. The static initializer copies the sample data to a
 * temporary folder, starts a TableauServerStub over that copy, enables the Tableau preference and
 * opens the host window. A self-repeating 100 ms timer (pollShells) gives each newly visible shell
 * to the next action queued by onShells, or records its texts in UNEXPECTED and closes it, so
 * modal dialogs never block a test. The other helpers find widgets by label or text, fake clicks,
 * walk navigator nodes by display name and create profiles and PostgreSQL connections. All state
 * is static and shared across tests; clear resets the queue and the records.
 */
package com.renritor.ui.tableau;

import com.renritor.model.tableau.TBUtils;
import com.renritor.model.tableau.auth.TBAuthConfiguration;
import com.renritor.model.tableau.auth.TBAuthProfile;
import com.renritor.model.tableau.navigator.DBNTableauRootNode;
import com.renritor.tableau.server.TableauServerStub;
import com.renritor.ui.tableau.view.TableauSitesView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.runtime.AbstractJob;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.registry.DataSourceProviderRegistry;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.app.HostApplication;
import org.jkiss.dbeaver.ui.app.HostWindow;

/**
 * The host as the start opens it, on a temporary workspace, with the Tableau server stand-in on a
 * copy of the sample data; and a driver for the modal dialogs that the jobs open.
 */
public final class TestHost {

    /**
     * Started on port 0, so the system picks a free loopback port; getURL reports it.
     */
    public static final TableauServerStub SERVER;
    public static final HostWindow WINDOW;

    /** Texts of the shells that opened with no action queued for them (errors, mostly), and of actions that failed. */
    public static final List<String> UNEXPECTED = new ArrayList<>();

    /**
     * First in, first out: each newly seen shell takes the head, in the order display.getShells
     * lists them.
     */
    private static final Deque<Consumer<Shell>> ACTIONS = new ArrayDeque<>();
    /**
     * Shells already handled, so each gets at most one action. Entries are never removed, and
     * clear does not touch this set.
     */
    private static final Set<Shell> SEEN = new HashSet<>();

    static {
        try {
            // A temporary copy keeps publishing, which overwrites files and writes .revisions,
            // away from the sample folder.
            Path data = Files.createTempDirectory("tableau-test-data");
            Path sample = Path.of("stubs/tableau-data");
            try (Stream<Path> files = Files.walk(sample)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    // Files.walk yields each directory before its contents, so directories exist
                    // before files are copied into them. The root itself relativizes to an empty
                    // path and resolves to data, which already exists.
                    Path target = data.resolve(sample.relativize(file).toString());
                    if (Files.isDirectory(file)) {
                        Files.createDirectories(target);
                    } else {
                        Files.copy(file, target);
                    }
                }
            }
            SERVER = new TableauServerStub(0, data);
            SERVER.start();
        } catch (Exception e) {
            // Assigning the final fields or throwing is required; after this error the class
            // cannot be initialized, and later uses fail with NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
        // Set before HostApplication.open, so the window opens with the preference already true.
        DBWorkbench.getPlatform().getPreferenceStore().setValue("tableau.enabled", true);
        WINDOW = HostApplication.open(Display.getDefault());
        // The main window is marked seen so the poller never treats it as unexpected.
        SEEN.add(WINDOW.getShell());
        Display.getDefault().timerExec(100, TestHost::pollShells);
    }

    /** Runs the next queued action on each new shell; a shell nobody expects is recorded and closed. */
    private static void pollShells() {
        Display display = Display.getDefault();
        // Rescheduling comes first so that polling continues even if the loop below throws
        // something the catch does not handle, such as another Error.
        display.timerExec(100, TestHost::pollShells);
        for (Shell shell : display.getShells()) {
            // Invisible shells are not open yet and will be checked again on a later tick.
            // Progress dialogs are skipped without being marked seen, so they never consume an
            // action.
            if (SEEN.contains(shell) || shell.isDisposed() || !shell.isVisible() || shell.getData() instanceof ProgressMonitorDialog) {
                continue;
            }
            SEEN.add(shell);
            Consumer<Shell> action = ACTIONS.poll();
            if (action == null) {
                UNEXPECTED.add(texts(shell));
                System.err.println("Unexpected shell: " + texts(shell));
                shell.close();
            } else {
                try {
                    action.accept(shell);
                } catch (RuntimeException | AssertionError e) {
                    UNEXPECTED.add("Failed in " + shell.getText() + ": " + e);
                    shell.close();
                }
            }
        }
    }

    /** Queues actions for the next shells that open, in order. */
    @SafeVarargs
    public static void onShells(Consumer<Shell>... actions) {
        // Appends after any actions still queued, so earlier ones run first.
        ACTIONS.addAll(Arrays.asList(actions));
    }

    /** Spins the event loop until the condition holds; fails after 20 seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what + "; unexpected shells: " + UNEXPECTED);
            }
            // When no event is pending the thread sleeps; the 100 ms poll timer is one thing that
            // wakes it to recheck the condition and deadline.
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /** Lets background jobs end and the UI settle, then checks no queued dialog is left unhandled. */
    public static void settle() {
        // Jobs are joined first, then events run for 300 ms. The empty 20 ms timer wakes each
        // sleep so the clock is rechecked.
        AbstractJob.joinAll(20000);
        Display display = Display.getDefault();
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(20, () -> { });
                display.sleep();
            }
        }
        // Joined again for jobs that the dispatched events started; then the remaining events are
        // drained without sleeping.
        AbstractJob.joinAll(20000);
        while (display.readAndDispatch()) {
            // drain
        }
    }

    public static void clear() {
        ACTIONS.clear();
        UNEXPECTED.clear();
    }

    public static void noErrors() {
        if (!UNEXPECTED.isEmpty()) {
            throw new AssertionError("Unexpected shells: " + UNEXPECTED);
        }
    }

    /** All texts of a shell's labels and text fields, joined. */
    public static String texts(Composite composite) {
        // Shell title first, then every Label and Text in the depth-first order of all.
        StringBuilder sb = new StringBuilder(composite instanceof Shell shell ? shell.getText() : "");
        for (Control control : all(composite, Control.class)) {
            if (control instanceof Label label) {
                sb.append('\n').append(label.getText());
            } else if (control instanceof Text text) {
                sb.append('\n').append(text.getText());
            }
        }
        return sb.toString();
    }

    /**
     * Depth-first pre-order: a matching composite is listed before its own descendants.
     */
    public static <T extends Control> List<T> all(Composite composite, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Control child : composite.getChildren()) {
            if (type.isInstance(child)) {
                result.add(type.cast(child));
            }
            if (child instanceof Composite c) {
                result.addAll(all(c, type));
            }
        }
        return result;
    }

    public static Button button(Composite composite, String text) {
        // Mnemonic ampersands are stripped, so "&OK" matches "OK"; the first match in tree order
        // wins.
        return all(composite, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(text)).findFirst()
            .orElseThrow(() -> new AssertionError("No button " + text + " in " + texts(composite)));
    }

    /** The text field right after the label with this text. */
    public static Text field(Composite composite, String label) {
        for (Label l : all(composite, Label.class)) {
            // A trailing colon is ignored, so a label "Host:" matches "Host". The next sibling
            // must be a Text, or the cast fails.
            if (l.getText().replace(":", "").trim().equals(label)) {
                Control[] siblings = l.getParent().getChildren();
                int index = Arrays.asList(siblings).indexOf(l);
                return (Text) siblings[index + 1];
            }
        }
        throw new AssertionError("No field " + label + " in " + texts(composite));
    }

    public static void click(Button button) {
        if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0) {
            // A check box toggles; a radio button always ends up selected. For example, a selected
            // check box becomes unselected, and a selected radio stays selected. Push buttons keep
            // their state.
            button.setSelection(!button.getSelection() || (button.getStyle() & SWT.RADIO) != 0);
        }
        // Listeners get an empty Event, with no widget detail or coordinates.
        button.notifyListeners(SWT.Selection, new Event());
    }

    public static void press(Shell shell, String buttonText) {
        click(button(shell, buttonText));
    }

    /** Selects the node in the tree and double-clicks it. */
    public static void doubleClick(TreeViewer viewer, DBNNode node) {
        viewer.setSelection(new StructuredSelection(node), true);
        TreeItem[] items = viewer.getTree().getSelection();
        Event event = new Event();
        // If the node is not shown in the tree, the selection is empty and the event carries no
        // item.
        event.item = items.length == 0 ? null : items[0];
        // DefaultSelection is the event SWT's Tree sends for a double-click or Enter.
        viewer.getTree().notifyListeners(SWT.DefaultSelection, event);
    }

    /** A profile of the sample site, signing in with the sample user, saved in the configuration. */
    public static TBAuthProfile profile(String name) throws Exception {
        // Matching by name lets repeated calls reuse one saved profile instead of adding
        // duplicates.
        for (TBAuthProfile profile : TBAuthConfiguration.getConfiguration().getGlobalProfiles()) {
            if (profile.getName().equals(name)) {
                return profile;
            }
        }
        TBAuthProfile profile = new TBAuthProfile();
        profile.setName(name);
        profile.setSiteURL(SERVER.getURL());
        // Site "sales" is the contentUrl the server resolves to the folder of the same name in the
        // copied data.
        profile.setSiteId("sales");
        profile.setUserName("analyst");
        profile.setUserPassword("analyst-pw");
        TBAuthConfiguration.getConfiguration().addProfile(profile);
        return profile;
    }

    /** A new local PostgreSQL connection (user postgres), saved in the active project. */
    public static DataSourceDescriptor local(String name, String host, String port, String db) throws Exception {
        DBPDriver driver = DataSourceProviderRegistry.getInstance().findDriver("postgresql:postgres-jdbc");
        DBPConnectionConfiguration cfg = new DBPConnectionConfiguration();
        cfg.setHostName(host);
        cfg.setHostPort(port);
        cfg.setDatabaseName(db);
        cfg.setUserName("postgres");
        cfg.setUserPassword("postgres");
        // The descriptor is created with an id generated from the driver, named, and then
        // registered in the project.
        DataSourceDescriptor ds = (DataSourceDescriptor) project().getDataSourceRegistry().createDataSource(DataSourceDescriptor.generateNewId(driver), driver, cfg);
        ds.setName(name);
        project().getDataSourceRegistry().addDataSource(ds);
        return ds;
    }

    public static DBPProject project() {
        return DBWorkbench.getPlatform().getWorkspace().getActiveProject();
    }

    public static TableauSitesView sitesView() {
        return (TableauSitesView) WINDOW.findView(TableauSitesView.VIEW_ID);
    }

    /** The node reached from the active project's Tableau root by display names. */
    public static DBNNode tableauNode(String... path) throws Exception {
        return child(tableauRoot(), path);
    }

    /**
     * Each name is looked up among the children of the node reached so far, loaded with a
     * VoidProgressMonitor. On duplicate display names the first child wins; an empty path returns
     * the node itself.
     */
    public static DBNNode child(DBNNode node, String... path) throws Exception {
        for (String name : path) {
            DBNNode parent = node;
            node = Arrays.stream(parent.getChildren(new VoidProgressMonitor()))
                .filter(n -> n.getNodeDisplayName().equals(name)).findFirst()
                .orElseThrow(() -> new AssertionError("No node " + name + " under " + parent.getNodeDisplayName()));
        }
        return node;
    }

    public static DBNTableauRootNode tableauRoot() {
        return TBUtils.getTableauProjectNode(DBWorkbench.getPlatform().getNavigatorModel());
    }
}
