/* Stand-in for the host workbench's navigator tree control: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.navigator.database;

import java.util.Arrays;
import java.util.function.Function;
import java.util.function.Predicate;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.DBeaverIcons;

/** A tree viewer whose model is a root node; children are loaded when a node is expanded. */
public class DatabaseNavigatorTree {

    private final TreeViewer viewer;
    private DBNNode model;
    private Predicate<DBNNode> filter = node -> true;
    private Predicate<DBNNode> leaf = node -> false;
    private Function<DBNNode, String> toolTipProvider = DBNNode::getNodeDescription;

    public DatabaseNavigatorTree(Composite parent, DBNNode root, int style) {
        viewer = new TreeViewer(parent, style);
        viewer.setUseHashlookup(true);
        viewer.setContentProvider(new NodeContentProvider());
        viewer.setLabelProvider(new NodeLabelProvider());
        ColumnViewerToolTipSupport.enableFor(viewer);
        reloadTree(root);
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    /** The root node shown. */
    public DBNNode getModel() {
        return model;
    }

    public void reloadTree(DBNNode root) {
        model = root;
        viewer.setInput(root);
    }

    /** Nodes shown (filter) and nodes whose children are not shown (leaf). */
    public void setFilters(Predicate<DBNNode> filter, Predicate<DBNNode> leaf) {
        this.filter = filter == null ? node -> true : filter;
        this.leaf = leaf == null ? node -> false : leaf;
    }

    public void setToolTipProvider(Function<DBNNode, String> toolTipProvider) {
        this.toolTipProvider = toolTipProvider;
    }

    private class NodeContentProvider implements ITreeContentProvider {
        @Override
        public Object[] getElements(Object input) {
            return getChildren(input);
        }

        @Override
        public Object[] getChildren(Object parent) {
            if (!(parent instanceof DBNNode node) || leaf.test(node)) {
                return new Object[0];
            }
            DBNNode[][] result = { new DBNNode[0] };
            BusyIndicator.showWhile(viewer.getControl().getDisplay(), () -> {
                try {
                    result[0] = node.getChildren(new VoidProgressMonitor());
                } catch (DBException | RuntimeException e) {
                    // Shown later: a modal dialog inside the tree's expansion would re-enter it
                    viewer.getControl().getDisplay().asyncExec(() -> DBWorkbench.getPlatformUI().showError(
                        "Navigator", "Cannot load the children of " + node.getNodeDisplayName(), e));
                }
            });
            return result[0] == null ? new Object[0] : Arrays.stream(result[0]).filter(filter).toArray();
        }

        @Override
        public Object getParent(Object element) {
            return element instanceof DBNNode node && node != model ? node.getParentNode() : null;
        }

        @Override
        public boolean hasChildren(Object element) {
            return element instanceof DBNNode node && !leaf.test(node) && node.hasChildren(true);
        }
    }

    private class NodeLabelProvider extends ColumnLabelProvider {
        @Override
        public String getText(Object element) {
            return element instanceof DBNNode node ? node.getNodeDisplayName() : String.valueOf(element);
        }

        @Override
        public Image getImage(Object element) {
            return element instanceof DBNNode node ? DBeaverIcons.getImage(node.getNodeIcon()) : null;
        }

        @Override
        public String getToolTipText(Object element) {
            return element instanceof DBNNode node && toolTipProvider != null ? toolTipProvider.apply(node) : null;
        }
    }
}
