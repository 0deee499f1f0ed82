/* Stand-in for the host workbench's database object editor: a table's columns. */
package org.jkiss.dbeaver.ui.editors.entity;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseNode;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.*;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.editors.*;
import org.jkiss.dbeaver.ui.editors.text.BaseTextEditor;

/**
 * Unlike the real entity editor, a multi-page editor of the object's properties, this stub shows
 * only a table of attribute names and types, read once when the part is created.
 */
public class EntityEditor extends BaseTextEditor {

    private Table columnsTable;

    @Override
    public Input getEditorInput() { return (Input) super.getEditorInput(); }

    public Table getColumnsTable() { return columnsTable; }

    @Override
    public void createPartControl(Composite parent) {
        columnsTable = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION);
        columnsTable.setHeaderVisible(true);
        UIUtils.createTableColumn(columnsTable, SWT.LEFT, "Column");
        UIUtils.createTableColumn(columnsTable, SWT.LEFT, "Type");
        try {
            for (DBSEntityAttribute attribute : ((DBSEntity) getEditorInput().node.getObject()).getAttributes(new VoidProgressMonitor())) {
                new TableItem(columnsTable, SWT.NONE).setText(new String[] { attribute.getName(), attribute.getTypeName() });
            }
        } catch (Exception e) {
            new TableItem(columnsTable, SWT.NONE).setText(e.getMessage());
        }
        UIUtils.packColumns(columnsTable);
    }

    public static class Input extends AbstractStorageEditorInput implements INavigatorEditorInput {
        private final DBNDatabaseNode node;

        public Input(DBNDatabaseNode node) {
            super(node.getNodeDisplayName(), null, true, null);
            this.node = node;
        }

        @Override public DBNDatabaseNode getNavigatorNode() { return node; }
        @Override public boolean equals(Object obj) { return obj instanceof Input input && input.node == node; }
        @Override public int hashCode() { return node.hashCode(); }
    }
}
