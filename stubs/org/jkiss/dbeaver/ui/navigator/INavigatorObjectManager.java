/* Stand-in for the host workbench's navigator object manager: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.navigator;

import org.eclipse.ui.IWorkbenchWindow;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;

/** Opens a navigator object; found by adapting the node's object through the Eclipse adapter manager. */
public interface INavigatorObjectManager {

    int getSupportedFeatures();

    void openObjectEditor(IWorkbenchWindow window, DBNObjectNode node) throws DBException;
}
