/* Stand-in for the host workbench's start and connection UI service. */
package org.jkiss.dbeaver.ui.app;

import org.eclipse.core.runtime.*;
import org.eclipse.jface.preference.*;
import org.eclipse.swt.widgets.*;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.*;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.*;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.utils.GeneralUtils;

public class HostApplication implements UIServiceConnections {

    public static HostWindow open(Display display) {
        DBWorkbench.setPlatformUI(new DialogPlatformUI());
        DBWorkbench.registerService(UIServiceConnections.class, new HostApplication());
        return new HostWindow(display);
    }

    public static void main(String[] args) {
        Display display = new Display();
        display.setRuntimeExceptionHandler(e -> DBWorkbench.getPlatformUI().showError("Error", e.getMessage(), e));
        Shell shell = open(display).getShell();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        System.exit(0);
    }

    @Override
    public void connectDataSource(DBPDataSourceContainer dataSource, DBRProgressListener onFinish) {
        new AbstractJob("Connect to " + dataSource.getName()) {
            @Override
            protected IStatus run(DBRProgressMonitor monitor) {
                IStatus status = Status.OK_STATUS;
                try {
                    dataSource.connect(monitor);
                } catch (Exception e) {
                    status = GeneralUtils.makeExceptionStatus(e);
                }
                onFinish.onTaskFinished(status);
                return status;
            }
        }.schedule();
    }

    @Override
    public void openConnectionEditor(DBPDataSourceContainer dataSource, String defaultPageId) {
        UIUtils.syncExec(() -> {
            PreferenceManager manager = new PreferenceManager();
            // This page only displays the settings as one label; DBeaver's connection editor lets
            // them be edited.
            manager.addToRoot(new PreferenceNode("general", new PreferencePage("General") {
                @Override
                protected Control createContents(Composite parent) {
                    noDefaultAndApplyButton();
                    DBPConnectionConfiguration cfg = dataSource.getConnectionConfiguration();
                    return UIUtils.createControlLabel(parent, String.format("Name: %s%nDriver: %s%nHost: %s%nPort: %s%nDatabase: %s%nUser: %s", dataSource.getName(),
                        dataSource.getDriver().getName(), cfg.getHostName(), cfg.getHostPort(), cfg.getDatabaseName(), cfg.getUserName()));
                }
            }));
            PluginRegistry.getInstance().createPropertyPages(dataSource).forEach((id, page) -> manager.addToRoot(new PreferenceNode(id, page)));
            PreferenceDialog dialog = new PreferenceDialog(UIUtils.getActiveWorkbenchWindow().getShell(), manager);
            dialog.setSelectedNode(defaultPageId);
            dialog.open();
        });
    }
}
