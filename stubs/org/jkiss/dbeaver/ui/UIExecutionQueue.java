/* Stand-in for the host workbench's UIExecutionQueue. */
package org.jkiss.dbeaver.ui;

public class UIExecutionQueue {

    public static void queueExec(Runnable runnable) {
        UIUtils.asyncExec(runnable);
    }
}
