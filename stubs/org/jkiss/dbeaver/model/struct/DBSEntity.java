/* Stand-in for the host workbench's DBSEntity (a table): plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.struct;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSEntity extends DBSObject {

    List<? extends DBSEntityAttribute> getAttributes(DBRProgressMonitor monitor) throws DBException;
}
