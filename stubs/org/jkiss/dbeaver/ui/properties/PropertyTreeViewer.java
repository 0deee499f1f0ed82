/* Stand-in for the host workbench's property tree: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.properties;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeColumn;
import org.jkiss.dbeaver.runtime.properties.PropertyCollector;

/** A flat tree with Name and Value columns over the properties of a collector. */
public class PropertyTreeViewer extends TreeViewer {

    public PropertyTreeViewer(Composite parent, int style) {
        super(parent, style | SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        getTree().setHeaderVisible(true);
        getTree().setLinesVisible(true);
        addColumn("Name", PropertyCollector.Property::name);
        addColumn("Value", p -> p.value() == null ? "" : String.valueOf(p.value()));
        setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return ((List<?>) input).toArray();
            }

            @Override
            public Object[] getChildren(Object parentElement) {
                return new Object[0];
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return false;
            }
        });
        clearProperties();
    }

    private void addColumn(String title, java.util.function.Function<PropertyCollector.Property, String> text) {
        TreeViewerColumn column = new TreeViewerColumn(this, SWT.LEFT);
        column.getColumn().setText(title);
        column.getColumn().setWidth(150);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply((PropertyCollector.Property) element);
            }
        });
    }

    public void loadProperties(PropertyCollector collector) {
        setInput(new ArrayList<>(collector.getProperties()));
    }

    public void clearProperties() {
        setInput(new ArrayList<PropertyCollector.Property>());
    }

    public void repackColumns() {
        for (TreeColumn column : getTree().getColumns()) {
            column.pack();
        }
    }
}
