/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPNamedObject;

public interface DBSObject extends DBPNamedObject {
    DBSObject getParentObject();
    DBPDataSource getDataSource();
}
