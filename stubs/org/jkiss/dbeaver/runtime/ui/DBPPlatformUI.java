/* Stand-in for the host workbench's platform UI service: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.runtime.ui;

public interface DBPPlatformUI {

    void showError(String title, String message, Throwable error);

    void showError(String title, String message);

    void showMessageBox(String title, String message, boolean error);
}
