/*
 * Provides INavigatorObjectManager adapters for TDSObject instances. The platform learns from
 * getAdapterList which class this factory serves, then calls getAdapter. That call returns a
 * TDSObjectManager only for that adapter type and a TDSObject; every other request returns null.
 */
package com.renritor.ui.tableau.actions;

import com.renritor.model.tableau.tds.TDSObject;

import org.eclipse.core.runtime.IAdapterFactory;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ui.navigator.INavigatorObjectManager;

/**
 * TDSObject adapter factory.
 * Adds object manager for TDSObject
 */
public class TDSNavigatorAdapterFactory implements IAdapterFactory {

    private static final Log log = Log.getLog(TDSNavigatorAdapterFactory.class);

    /**
     * The shared array is returned directly by getAdapterList and must not be modified.
     */
    private static final Class<?>[] CLASSES = new Class[] {
        TDSObject.class
    };

    @Override
    public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
        if (adapterType == INavigatorObjectManager.class && adaptableObject instanceof TDSObject) {
            // Creates a new manager on each request; no instance is cached or shared.
            return adapterType.cast(new TDSObjectManager());
        }

        return null;
    }

    @Override
    public Class<?>[] getAdapterList() {
        return CLASSES;
    }
}
