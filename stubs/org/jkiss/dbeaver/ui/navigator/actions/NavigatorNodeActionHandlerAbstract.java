/* Stand-in for the host workbench's navigator node action: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.navigator.actions;

import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.navigator.DBNNode;

/** An action that a plug-in registers for a node type; the database navigator shows its icon and tooltip beside enabled nodes. */
public abstract class NavigatorNodeActionHandlerAbstract {

    public abstract boolean isEnabledFor(DBNNode node);

    public abstract DBPImage getNodeActionIcon(DBNNode node);

    public abstract String getNodeActionToolTip(DBNNode node);

    public abstract void handleNodeAction(DBNNode node, boolean defaultAction);
}
