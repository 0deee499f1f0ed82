/* Stand-in for the host workbench's DBSObject: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPNamedObject;
import org.jkiss.dbeaver.model.DBPObject;

public interface DBSObject extends DBPNamedObject, DBPObject {

    DBSObject getParentObject();

    DBPDataSource getDataSource();

    String getDescription();
}
