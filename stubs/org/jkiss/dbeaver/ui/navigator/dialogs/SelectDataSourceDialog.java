/* Stand-in for the host workbench's connection chooser: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.navigator.dialogs;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.ui.DBeaverIcons;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;
import org.jkiss.utils.CommonUtils;

/** Lists the project's local connections; OK returns the chosen one. */
public class SelectDataSourceDialog extends BaseDialog {

    private final List<? extends DBPDataSourceContainer> dataSources;
    private DBPDataSourceContainer dataSource;
    private Table table;

    public SelectDataSourceDialog(Shell parentShell, DBPProject project, DBPDataSourceContainer selected) {
        super(parentShell, "Select connection", DBIcon.TREE_DATABASE);
        this.dataSources = project.getDataSourceRegistry().getDataSources();
        this.dataSource = selected;
    }

    public DBPDataSourceContainer getDataSource() {
        return dataSource;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite composite = super.createDialogArea(parent);
        table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = 450;
        gd.heightHint = 250;
        table.setLayoutData(gd);
        table.setHeaderVisible(true);
        UIUtils.createTableColumn(table, SWT.LEFT, "Connection");
        UIUtils.createTableColumn(table, SWT.LEFT, "Driver");
        UIUtils.createTableColumn(table, SWT.LEFT, "Database");
        for (DBPDataSourceContainer container : dataSources) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setData(container);
            DBPConnectionConfiguration cfg = container.getConnectionConfiguration();
            item.setText(0, CommonUtils.notEmpty(container.getName()));
            item.setText(1, container.getDriver() == null ? "" : CommonUtils.notEmpty(container.getDriver().getName()));
            item.setText(2, CommonUtils.isEmpty(cfg.getHostName()) ? CommonUtils.notEmpty(cfg.getDatabaseName())
                : cfg.getHostName() + (CommonUtils.isEmpty(cfg.getHostPort()) ? "" : ":" + cfg.getHostPort()) + "/" + CommonUtils.notEmpty(cfg.getDatabaseName()));
            if (container.getDriver() != null && container.getDriver().getIcon() != null) {
                item.setImage(DBeaverIcons.getImage(container.getDriver().getIcon()));
            }
            if (container == dataSource) {
                table.setSelection(item);
            }
        }
        UIUtils.packColumns(table);
        table.addListener(SWT.Selection, e -> updateSelection());
        table.addListener(SWT.DefaultSelection, e -> {
            updateSelection();
            if (dataSource != null) {
                okPressed();
            }
        });
        return composite;
    }

    private void updateSelection() {
        TableItem[] selection = table.getSelection();
        dataSource = selection.length == 0 ? null : (DBPDataSourceContainer) selection[0].getData();
        enableButton(IDialogConstants.OK_ID, dataSource != null);
    }

    @Override
    protected Control createContents(Composite parent) {
        Control contents = super.createContents(parent);
        enableButton(IDialogConstants.OK_ID, dataSource != null);
        return contents;
    }
}
