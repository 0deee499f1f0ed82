/* Stand-in for the host workbench's navigator tree control. */
package org.jkiss.dbeaver.ui.navigator.database;

import java.util.function.Function;

import org.eclipse.jface.viewers.*;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.*;

public class DatabaseNavigatorTree implements ITreeContentProvider {

    private final TreeViewer viewer;
    private DBNNode model;
    private Function<DBNNode, String> toolTipProvider = DBNNode::getNodeDescription;

    public DatabaseNavigatorTree(Composite parent, DBNNode root, int style) {
        viewer = new TreeViewer(parent, style);
        viewer.setContentProvider(this);
        viewer.setLabelProvider(new ColumnLabelProvider() {
            @Override public String getText(Object element) { return ((DBNNode) element).getNodeDisplayName(); }
            @Override public Image getImage(Object element) { return DBeaverIcons.getImage(((DBNNode) element).getNodeIcon()); }
            @Override public String getToolTipText(Object element) { return toolTipProvider.apply((DBNNode) element); }
        });
        ColumnViewerToolTipSupport.enableFor(viewer);
        reloadTree(root);
    }

    public TreeViewer getViewer() { return viewer; }
    public DBNNode getModel() { return model; }
    public void setToolTipProvider(Function<DBNNode, String> provider) { toolTipProvider = provider; }

    public void reloadTree(DBNNode root) {
        model = root;
        viewer.setInput(root);
    }

    @Override public Object[] getElements(Object input) { return getChildren(input); }
    @Override public Object getParent(Object element) { return ((DBNNode) element).getParentNode(); }
    @Override public boolean hasChildren(Object element) { return ((DBNNode) element).hasChildren(true); }

    @Override
    public Object[] getChildren(Object parent) {
        try {
            // Children load synchronously on the UI thread with a no-op monitor, whereas the real
            // navigator tree loads them in a background job.
            return ((DBNNode) parent).getChildren(new VoidProgressMonitor());
        } catch (Exception e) {
            UIUtils.asyncExec(() -> DBWorkbench.getPlatformUI().showError("Navigator", "Cannot load " + ((DBNNode) parent).getNodeDisplayName(), e));
            return null;
        }
    }
}
