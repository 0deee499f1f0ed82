/* Stand-in for the host workbench's database navigator: the active project's connections. */
package org.jkiss.dbeaver.ui.navigator.database;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.jkiss.dbeaver.model.app.*;
import org.jkiss.dbeaver.model.navigator.DBNNode;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.ui.*;
import org.jkiss.dbeaver.ui.app.PluginRegistry;
import org.jkiss.dbeaver.ui.navigator.actions.NavigatorNodeActionHandlerAbstract;

public class DatabaseNavigatorView extends NavigatorViewBase implements DBPProjectListener {

    public static final String VIEW_ID = DatabaseNavigatorView.class.getName();

    private static DBPWorkspace workspace() { return DBWorkbench.getPlatform().getWorkspace(); }

    @Override
    public DBNNode getRootNode() { return getGlobalNavigatorModel().getProjectNode(workspace().getActiveProject()); }

    public List<NavigatorNodeActionHandlerAbstract> getEnabledActions(DBNNode node) {
        return PluginRegistry.getInstance().getNodeActions(node).stream().filter(action -> action.isEnabledFor(node)).toList();
    }

    /** The node actions' icons beside the label, their tooltips. */
    @Override
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        getNavigatorTree().setToolTipProvider(node -> getEnabledActions(node).stream().map(action -> action.getNodeActionToolTip(node))
            .reduce(node.getNodeDescription(), (tip, more) -> tip == null ? more : tip + "\n" + more));
        Tree tree = getNavigatorViewer().getTree();
        tree.addListener(SWT.PaintItem, e -> {
            TreeItem item = (TreeItem) e.item;
            DBNNode node = (DBNNode) item.getData();
            int x = item.getTextBounds(0).x + e.gc.textExtent(item.getText()).x;
            for (NavigatorNodeActionHandlerAbstract action : getEnabledActions(node)) {
                e.gc.drawImage(DBeaverIcons.getImage(action.getNodeActionIcon(node)), x += 4, e.y + (e.height - 16) / 2);
                x += 16;
            }
        });
        workspace().addProjectListener(this);
        handleActiveProjectChange(null, null);
    }

    @Override
    protected void openNode(DBNNode node) {
        getEnabledActions(node).stream().findFirst().ifPresentOrElse(action -> action.handleNodeAction(node, true), () -> super.openNode(node));
    }

    @Override
    public void handleActiveProjectChange(DBPProject oldValue, DBPProject newValue) {
        getNavigatorTree().reloadTree(getRootNode());
        setPartName("Database Navigator (" + workspace().getActiveProject().getName() + ")");
    }

    @Override
    public void dispose() {
        workspace().removeProjectListener(this);
        super.dispose();
    }
}
