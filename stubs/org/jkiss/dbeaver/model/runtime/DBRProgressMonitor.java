/* Stand-in for the host workbench's progress monitor: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IProgressMonitor;

public interface DBRProgressMonitor {

    IProgressMonitor getNestedMonitor();

    void beginTask(String name, int totalWork);

    void done();

    void subTask(String name);

    void worked(int work);

    boolean isCanceled();
}
