/* Stand-in for the host workbench's database object editor: plain replacement so the plug-in runs outside the host (a table's name and columns). */
package org.jkiss.dbeaver.ui.editors.entity;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseNode;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSObject;

/** Shows a table's name, where it lives, and its columns with their types. */
public class EntityEditor extends EditorPart {

    public static final String ID = EntityEditor.class.getName();

    private Table columnsTable;

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        if (!(input instanceof EntityEditorInput)) {
            throw new PartInitException("Not a database object: " + input);
        }
        setSite(site);
        setInput(input);
        setPartName(input.getName());
        setTitleToolTip(input.getToolTipText());
    }

    @Override
    public EntityEditorInput getEditorInput() {
        return (EntityEditorInput) super.getEditorInput();
    }

    public Table getColumnsTable() {
        return columnsTable;
    }

    @Override
    public void createPartControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        DBNDatabaseNode node = getEditorInput().getNavigatorNode();
        DBSObject object = node.getObject();

        Label title = new Label(composite, SWT.NONE);
        title.setText("Table: " + node.getNodeDisplayName());
        Label path = new Label(composite, SWT.NONE);
        path.setText("In: " + getPath(object));
        Label status = new Label(composite, SWT.WRAP);
        status.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        columnsTable = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
        columnsTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        columnsTable.setHeaderVisible(true);
        columnsTable.setLinesVisible(true);
        new TableColumn(columnsTable, SWT.LEFT).setText("Column");
        new TableColumn(columnsTable, SWT.LEFT).setText("Type");

        if (object instanceof DBSEntity entity) {
            BusyIndicator.showWhile(parent.getDisplay(), () -> {
                try {
                    List<? extends DBSEntityAttribute> attributes = entity.getAttributes(new VoidProgressMonitor());
                    for (DBSEntityAttribute attribute : attributes) {
                        TableItem item = new TableItem(columnsTable, SWT.NONE);
                        item.setText(0, attribute.getName());
                        item.setText(1, String.valueOf(attribute.getTypeName()));
                    }
                    status.setText(attributes.size() + " column(s)");
                } catch (DBException | RuntimeException e) {
                    status.setText("Cannot read the columns: " + e.getMessage());
                }
            });
        } else {
            status.setText("Not a table");
        }
        for (TableColumn column : columnsTable.getColumns()) {
            column.pack();
        }
    }

    private static String getPath(DBSObject object) {
        StringBuilder path = new StringBuilder();
        for (DBSObject parent = object == null ? null : object.getParentObject(); parent != null && !(parent instanceof DBPDataSource); parent = parent.getParentObject()) {
            path.insert(0, path.isEmpty() ? parent.getName() : parent.getName() + ".");
        }
        if (object != null && object.getDataSource() != null && object.getDataSource().getContainer() != null) {
            path.insert(0, object.getDataSource().getContainer().getName() + (path.isEmpty() ? "" : " / "));
        }
        return path.toString();
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void setFocus() {
        columnsTable.setFocus();
    }
}
