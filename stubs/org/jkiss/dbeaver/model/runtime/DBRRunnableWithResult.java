/* Stand-in for the host workbench's DBRRunnableWithResult: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.runtime;

import org.jkiss.dbeaver.DBException;

public interface DBRRunnableWithResult<T> {

    T run(DBRProgressMonitor monitor) throws DBException;
}
