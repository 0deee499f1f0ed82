/* Stand-in for the host workbench's DBRRunnableWithProgress: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.runtime;

import java.lang.reflect.InvocationTargetException;

public interface DBRRunnableWithProgress {

    void run(DBRProgressMonitor monitor) throws InvocationTargetException, InterruptedException;
}
