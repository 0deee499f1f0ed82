/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IProgressMonitor;

public class DefaultProgressMonitor implements DBRProgressMonitor {
    private final IProgressMonitor nested;

    public DefaultProgressMonitor(IProgressMonitor nested) { this.nested = nested; }
    public void beginTask(String name, int totalWork) { nested.beginTask(name, totalWork); }
    public void done() { nested.done(); }
    public boolean isCanceled() { return nested.isCanceled(); }
}
