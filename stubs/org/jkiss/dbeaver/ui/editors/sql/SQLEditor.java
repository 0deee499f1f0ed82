/* Stand-in for the host workbench's SQL editor. */
package org.jkiss.dbeaver.ui.editors.sql;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.*;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.editors.text.BaseTextEditor;

/**
 * Unlike the real SQL editor, this stub cannot run queries or show results; it offers only a
 * connection picker, a Save button and the text.
 */
public class SQLEditor extends BaseTextEditor {

    private DBPDataSourceContainer dataSourceContainer;
    private List<? extends DBPDataSourceContainer> connections;
    private Combo connectionCombo;

    protected boolean isDetectTitleImageFromInput() { return true; }

    public DBPDataSourceContainer getDataSourceContainer() { return dataSourceContainer; }

    public boolean setDataSourceContainer(DBPDataSourceContainer container) {
        dataSourceContainer = container;
        if (connectionCombo != null) {
            connectionCombo.select(connections.indexOf(container));
        }
        return true;
    }

    @Override
    public void createPartControl(Composite parent) {
        Composite composite = UIUtils.createComposite(parent, 3);
        connections = DBWorkbench.getPlatform().getWorkspace().getActiveProject().getDataSourceRegistry().getDataSources();
        connectionCombo = UIUtils.createLabelCombo(composite, "Connection", SWT.READ_ONLY);
        connections.forEach(c -> connectionCombo.add(c.getName()));
        setDataSourceContainer(dataSourceContainer);
        connectionCombo.addListener(SWT.Selection, e -> setDataSourceContainer(connections.get(connectionCombo.getSelectionIndex())));
        UIUtils.createDialogButton(composite, "Save", SelectionListener.widgetSelectedAdapter(e -> doSave(null))).setEnabled(!isReadOnly());
        super.createPartControl(composite);
        getTextWidget().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
    }
}
