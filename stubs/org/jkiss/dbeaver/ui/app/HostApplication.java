/* Stand-in for the host workbench's start: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.app;

import org.eclipse.swt.widgets.Display;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.DialogPlatformUI;
import org.jkiss.dbeaver.runtime.ui.UIServiceConnections;
import org.jkiss.dbeaver.runtime.ui.UIServiceConnectionsImpl;

/**
 * The start: reads plugin.xml (registering its adapter factories), installs the connection service
 * and the dialog platform UI, and opens the host window. Workspace folder: system property
 * {@code host.workspace}.
 */
public class HostApplication {

    private static boolean initialized;

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        PluginRegistry.getInstance();
        DBWorkbench.registerService(UIServiceConnections.class, new UIServiceConnectionsImpl());
        DBWorkbench.setPlatformUI(new DialogPlatformUI());
        initialized = true;
    }

    /** Initializes, builds the host window on the display and opens it. */
    public static HostWindow open(Display display) {
        initialize();
        HostWindow window = new HostWindow(display);
        window.getShell().open();
        return window;
    }

    public static void main(String[] args) {
        Display.setAppName("Database workbench");
        Display display = new Display();
        HostWindow window = open(display);
        while (!window.getShell().isDisposed()) {
            try {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            } catch (RuntimeException | LinkageError e) {
                DBWorkbench.getPlatformUI().showError("Error", e.getMessage(), e);
            }
        }
        display.dispose();
        System.exit(0);
    }
}
