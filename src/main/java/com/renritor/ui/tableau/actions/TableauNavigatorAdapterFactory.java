/*
 * Supplies navigator object managers for Tableau model objects through the Eclipse adapter
 * mechanism, registered for TBObject. A request for INavigatorObjectManager picks a manager by
 * object type.
 */
package com.renritor.ui.tableau.actions;

import com.renritor.model.tableau.TBDataSource;
import com.renritor.model.tableau.TBObject;
import com.renritor.model.tableau.TBSite;
import com.renritor.model.tableau.auth.TBAuthProfile;

import org.eclipse.core.runtime.IAdapterFactory;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ui.navigator.INavigatorObjectManager;

/**
 * Provides navigator object managers for Tableau objects.
 */
public class TableauNavigatorAdapterFactory implements IAdapterFactory
{
    private static final Log log = Log.getLog(TableauNavigatorAdapterFactory.class);

    /**
     * The adaptable types this factory advertises to the adapter manager.
     */
    private static final Class<?>[] CLASSES = new Class[] {
        TBObject.class
    };

    @Nullable
    @Override
    public <T> T getAdapter(@NotNull Object adaptableObject, @NotNull Class<T> adapterType)
    {
        // Only INavigatorObjectManager is served; any other adapter type yields null.
        if (adapterType == INavigatorObjectManager.class) {
            // Types are tested in this order, and a new manager is created on every call. Anything
            // that is not a profile, site or data source falls back to NavigatorObjectManager.
            if ( adaptableObject instanceof TBAuthProfile) {
                return adapterType.cast(new NavigatorProfileManager());
            } else if (adaptableObject instanceof TBSite) {
                return adapterType.cast(new NavigatorSiteManager());
            } else if (adaptableObject instanceof TBDataSource) {
                return adapterType.cast(new NavigatorDataSourceManager());
            } else {
                return adapterType.cast(new NavigatorObjectManager());
            }
        }
        return null;
    }

    @NotNull
    @Override
    public Class<?>[] getAdapterList()
    {
        return CLASSES;
    }
}
