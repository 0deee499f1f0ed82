/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.runtime;

import org.jkiss.dbeaver.DBException;

public interface DBRRunnableWithResult<T> {
    T run(DBRProgressMonitor monitor) throws DBException;
}
