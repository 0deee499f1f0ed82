/* Stand-in for the host workbench's ViewerColumnController (tree viewers; force auto-size packs after expanding). */
package org.jkiss.dbeaver.ui.controls;

import org.eclipse.jface.viewers.*;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.TreeColumn;
import org.jkiss.dbeaver.ui.UIUtils;

public class ViewerColumnController<COLUMN, ELEMENT> {

    private final TreeViewer viewer;
    private boolean forceAutoSize;

    public ViewerColumnController(String id, ColumnViewer viewer) {
        this.viewer = (TreeViewer) viewer;
        this.viewer.getTree().addTreeListener(TreeListener.treeExpandedAdapter(e -> {
            if (forceAutoSize) {
                UIUtils.asyncExec(this::packColumns);
            }
        }));
    }

    public void setForceAutoSize(boolean forceAutoSize) {
        this.forceAutoSize = forceAutoSize;
    }

    /**
     * defaultVisible and required are ignored, so every column is shown; the real controller uses
     * them to start some columns hidden and keep required ones shown.
     */
    public void addColumn(String name, String description, int style, boolean defaultVisible, boolean required, CellLabelProvider labelProvider) {
        TreeViewerColumn column = new TreeViewerColumn(viewer, style);
        column.getColumn().setText(name);
        column.getColumn().setToolTipText(description);
        column.setLabelProvider(labelProvider);
    }

    public void createColumns(boolean pack) {
        viewer.refresh();
        if (pack || forceAutoSize) {
            packColumns();
        }
    }

    private void packColumns() {
        for (TreeColumn column : viewer.getTree().isDisposed() ? new TreeColumn[0] : viewer.getTree().getColumns()) {
            column.pack();
        }
    }
}
