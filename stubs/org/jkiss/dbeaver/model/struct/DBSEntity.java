/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.struct;

import java.util.List;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSEntity extends DBSObject {
    List<? extends DBSEntityAttribute> getAttributes(DBRProgressMonitor monitor) throws DBException;
}
