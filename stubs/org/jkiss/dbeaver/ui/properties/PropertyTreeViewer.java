/* Stand-in for the host workbench's PropertyTreeViewer: a flat Name / Value tree. */
package org.jkiss.dbeaver.ui.properties;

import java.util.Objects;

import org.eclipse.jface.viewers.*;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.jkiss.dbeaver.runtime.properties.PropertyCollector;
import org.jkiss.dbeaver.ui.controls.ListContentProvider;

public class PropertyTreeViewer extends TreeViewer {

    public PropertyTreeViewer(Composite parent, int style) {
        super(parent, style | SWT.FULL_SELECTION | SWT.BORDER);
        getTree().setHeaderVisible(true);
        getTree().setLinesVisible(true);
        for (String title : new String[]{"Name", "Value"}) {
            TreeViewerColumn column = new TreeViewerColumn(this, SWT.LEFT);
            column.getColumn().setText(title);
            column.getColumn().setWidth(150);
            // Only text label providers are set and no cell editors, so values cannot be edited,
            // unlike the host viewer, which edits properties in place.
            column.setLabelProvider(ColumnLabelProvider.createTextProvider(e -> {
                PropertyCollector.Property property = (PropertyCollector.Property) e;
                return Objects.toString(title.equals("Name") ? property.name() : property.value(), "");
            }));
        }
        setContentProvider(new ListContentProvider());
        clearProperties();
    }

    public void loadProperties(PropertyCollector collector) {
        setInput(collector.getProperties().toArray());
    }

    public void clearProperties() {
        setInput(new Object[0]);
    }

    public void repackColumns() {
        for (TreeColumn column : getTree().getColumns()) {
            column.pack();
        }
    }
}
