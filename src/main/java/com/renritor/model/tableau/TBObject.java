package com.renritor.model.tableau;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A Tableau object of the tree; objects listed without their details load them on demand.
 */
public interface TBObject extends DBPNamedObject {

    default boolean needsDetails() {
        return false;
    }

    default void loadDetails(DBRProgressMonitor monitor) throws DBException {
    }
}
