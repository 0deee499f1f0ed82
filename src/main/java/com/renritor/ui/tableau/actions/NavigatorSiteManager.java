/*
 * Object manager for site nodes. openObjectEditor casts the node object to TBSite, which throws
 * ClassCastException for any other type, and performs no further action.
 */
package com.renritor.ui.tableau.actions;

import com.renritor.model.tableau.TBSite;

import org.eclipse.ui.IWorkbenchWindow;
import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;
import org.jkiss.dbeaver.ui.navigator.INavigatorObjectManager;

/**
 * Navigator object manager
 */
public class NavigatorSiteManager implements INavigatorObjectManager {

    @Override
    public int getSupportedFeatures() {
        return 1;
    }

    @Override
    public void openObjectEditor(@NotNull IWorkbenchWindow window, @NotNull DBNObjectNode node) throws DBException {
        TBSite site = (TBSite) node.getNodeObject();
    }

}
