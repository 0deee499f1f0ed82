/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.runtime;

public interface DBRProgressMonitor {
    void beginTask(String name, int totalWork);
    void done();
    boolean isCanceled();
}
