/* Stand-in for the host workbench's UI execution queue: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui;

public class UIExecutionQueue {

    public static void queueExec(Runnable runnable) {
        UIUtils.asyncExec(runnable);
    }
}
