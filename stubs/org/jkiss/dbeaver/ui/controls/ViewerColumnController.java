/* Stand-in for the host workbench's viewer column controller: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.controls;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TreeColumn;
import org.jkiss.dbeaver.ui.UIUtils;

/**
 * Holds column definitions and creates them on a tree or table viewer; with force auto-size the columns are packed
 * when created and again after a tree node is expanded.
 */
public class ViewerColumnController<COLUMN, ELEMENT> {

    private record ColumnInfo(String name, String description, int style, boolean defaultVisible, boolean required,
                              CellLabelProvider labelProvider) {
    }

    private final String id;
    private final ColumnViewer viewer;
    private final List<ColumnInfo> columns = new ArrayList<>();
    private final List<Item> created = new ArrayList<>();
    private boolean forceAutoSize;

    public ViewerColumnController(String id, ColumnViewer viewer) {
        this.id = id;
        this.viewer = viewer;
        if (viewer instanceof TreeViewer treeViewer) {
            treeViewer.getTree().addTreeListener(TreeListener.treeExpandedAdapter(e -> {
                if (forceAutoSize) {
                    UIUtils.asyncExec(this::packColumns);
                }
            }));
        }
    }

    public void setForceAutoSize(boolean forceAutoSize) {
        this.forceAutoSize = forceAutoSize;
    }

    public void addColumn(String name, String description, int style, boolean defaultVisible, boolean required,
                          CellLabelProvider labelProvider) {
        columns.add(new ColumnInfo(name, description, style, defaultVisible, required, labelProvider));
    }

    public void createColumns(boolean pack) {
        created.forEach(Item::dispose);
        created.clear();
        for (ColumnInfo info : columns) {
            ViewerColumn viewerColumn;
            if (viewer instanceof TreeViewer treeViewer) {
                TreeViewerColumn column = new TreeViewerColumn(treeViewer, info.style());
                column.getColumn().setText(info.name());
                column.getColumn().setToolTipText(info.description());
                created.add(column.getColumn());
                viewerColumn = column;
            } else {
                TableViewerColumn column = new TableViewerColumn((TableViewer) viewer, info.style());
                column.getColumn().setText(info.name());
                column.getColumn().setToolTipText(info.description());
                created.add(column.getColumn());
                viewerColumn = column;
            }
            viewerColumn.setLabelProvider(info.labelProvider());
        }
        viewer.refresh();
        if (pack || forceAutoSize) {
            packColumns();
        }
    }

    private void packColumns() {
        for (Item column : created) {
            if (column instanceof TreeColumn treeColumn && !treeColumn.isDisposed()) {
                treeColumn.pack();
            } else if (column instanceof TableColumn tableColumn && !tableColumn.isDisposed()) {
                tableColumn.pack();
            }
        }
    }
}
