/* Stand-in for the host workbench's connection chooser. */
package org.jkiss.dbeaver.ui.navigator.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.*;
import org.jkiss.dbeaver.model.*;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.ui.dialogs.BaseDialog;

public class SelectDataSourceDialog extends BaseDialog {

    private final DBPProject project;
    private DBPDataSourceContainer dataSource;

    /**
     * The selected argument is ignored, so no connection starts selected, unlike the host dialog,
     * which preselects it.
     */
    public SelectDataSourceDialog(Shell parentShell, DBPProject project, DBPDataSourceContainer selected) {
        super(parentShell, "Select connection", DBIcon.TREE_DATABASE);
        this.project = project;
    }

    public DBPDataSourceContainer getDataSource() { return dataSource; }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite composite = super.createDialogArea(parent);
        Table table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        for (DBPDataSourceContainer container : project.getDataSourceRegistry().getDataSources()) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setData(container);
            item.setText(container.getName());
        }
        Listener listener = e -> {
            dataSource = (DBPDataSourceContainer) table.getSelection()[0].getData();
            if (e.type == SWT.DefaultSelection) {
                okPressed();
            }
        };
        table.addListener(SWT.Selection, listener);
        table.addListener(SWT.DefaultSelection, listener);
        return composite;
    }
}
