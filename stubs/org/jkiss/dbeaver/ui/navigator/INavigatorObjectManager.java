/* Stand-in for the host workbench's navigator object manager. */
package org.jkiss.dbeaver.ui.navigator;

import org.eclipse.ui.IWorkbenchWindow;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;

public interface INavigatorObjectManager {

    int getSupportedFeatures();

    void openObjectEditor(IWorkbenchWindow window, DBNObjectNode node) throws DBException;
}
