/* Stand-in for the host workbench's navigator node action. */
package org.jkiss.dbeaver.ui.navigator.actions;

import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.navigator.DBNNode;

public abstract class NavigatorNodeActionHandlerAbstract {

    public abstract boolean isEnabledFor(DBNNode node);

    public abstract DBPImage getNodeActionIcon(DBNNode node);

    public abstract String getNodeActionToolTip(DBNNode node);

    public abstract void handleNodeAction(DBNNode node, boolean defaultAction);
}
