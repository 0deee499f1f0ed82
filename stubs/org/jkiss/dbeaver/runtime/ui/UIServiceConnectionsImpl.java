/* Stand-in for the host workbench's connection UI service: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.runtime.ui;

import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.AbstractJob;
import org.jkiss.dbeaver.model.runtime.DBRProgressListener;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.app.PluginRegistry;
import org.jkiss.dbeaver.utils.GeneralUtils;
import org.jkiss.utils.CommonUtils;

/** Connects in the background; edits a connection in a dialog with a General page and the property pages of plugin.xml. */
public class UIServiceConnectionsImpl implements UIServiceConnections {

    public static final String GENERAL_PAGE_ID = "general";

    @Override
    public void connectDataSource(DBPDataSourceContainer dataSource, DBRProgressListener onFinish) {
        new AbstractJob("Connect to " + dataSource.getName()) {
            @Override
            protected IStatus run(DBRProgressMonitor monitor) {
                IStatus status;
                try {
                    dataSource.connect(monitor);
                    status = Status.OK_STATUS;
                } catch (Exception e) {
                    status = GeneralUtils.makeExceptionStatus(e);
                }
                if (onFinish != null) {
                    onFinish.onTaskFinished(status);
                }
                return status;
            }
        }.schedule();
    }

    @Override
    public void openConnectionEditor(DBPDataSourceContainer dataSource, String defaultPageId) {
        UIUtils.syncExec(() -> {
            PreferenceManager manager = new PreferenceManager();
            manager.addToRoot(new PreferenceNode(GENERAL_PAGE_ID, new GeneralPage(dataSource)));
            for (Map.Entry<String, IPreferencePage> page : PluginRegistry.getInstance().createPropertyPages(dataSource).entrySet()) {
                manager.addToRoot(new PreferenceNode(page.getKey(), page.getValue()));
            }
            IWorkbenchWindow window = UIUtils.getActiveWorkbenchWindow();
            Shell shell = window == null ? null : window.getShell();
            PreferenceDialog dialog = new PreferenceDialog(shell, manager);
            dialog.setSelectedNode(defaultPageId == null ? GENERAL_PAGE_ID : defaultPageId);
            dialog.create();
            dialog.getShell().setText("Connection " + dataSource.getName());
            dialog.open();
        });
    }

    /** Name, host, port, database, user and password of the connection; saved with its registry on OK. */
    private static class GeneralPage extends PreferencePage {
        private final DBPDataSourceContainer dataSource;
        private Text nameText, hostText, portText, databaseText, userText, passwordText;

        GeneralPage(DBPDataSourceContainer dataSource) {
            super("General");
            this.dataSource = dataSource;
            noDefaultAndApplyButton();
        }

        @Override
        protected Control createContents(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new GridLayout(2, false));
            DBPConnectionConfiguration cfg = dataSource.getConnectionConfiguration();
            nameText = field(composite, "Name", dataSource.getName(), SWT.BORDER);
            nameText.setEditable(dataSource instanceof DataSourceDescriptor);
            new Label(composite, SWT.NONE).setText("Driver");
            new Label(composite, SWT.NONE).setText(dataSource.getDriver() == null ? "" : CommonUtils.notEmpty(dataSource.getDriver().getName()));
            hostText = field(composite, "Host", cfg.getHostName(), SWT.BORDER);
            portText = field(composite, "Port", cfg.getHostPort(), SWT.BORDER);
            databaseText = field(composite, "Database", cfg.getDatabaseName(), SWT.BORDER);
            userText = field(composite, "User", cfg.getUserName(), SWT.BORDER);
            passwordText = field(composite, "Password", cfg.getUserPassword(), SWT.BORDER | SWT.PASSWORD);
            return composite;
        }

        private static Text field(Composite parent, String label, String value, int style) {
            new Label(parent, SWT.NONE).setText(label);
            Text text = new Text(parent, style);
            text.setText(CommonUtils.notEmpty(value));
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.widthHint = 250;
            text.setLayoutData(gd);
            return text;
        }

        private static String value(Text text) {
            return text.getText().isBlank() ? null : text.getText().trim();
        }

        @Override
        public boolean performOk() {
            if (nameText == null) {
                return true;
            }
            DBPConnectionConfiguration cfg = dataSource.getConnectionConfiguration();
            if (dataSource instanceof DataSourceDescriptor descriptor && value(nameText) != null) {
                descriptor.setName(value(nameText));
            }
            cfg.setHostName(value(hostText));
            cfg.setHostPort(value(portText));
            cfg.setDatabaseName(value(databaseText));
            cfg.setUserName(value(userText));
            cfg.setUserPassword(passwordText.getText().isEmpty() ? null : passwordText.getText());
            if (dataSource instanceof DataSourceDescriptor descriptor && !passwordText.getText().isEmpty()) {
                descriptor.setSavePassword(true);
            }
            if (!dataSource.isTemporary() && dataSource.getRegistry() != null) {
                dataSource.getRegistry().updateDataSource(dataSource);
            }
            return true;
        }
    }
}
