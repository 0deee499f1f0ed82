/* Host workbench stand-in. */
package org.jkiss.dbeaver.runtime.ui;

public interface DBPPlatformUI {
    void showError(String title, String message, Throwable error);
    default void showError(String title, String message) { showError(title, message, null); }
    /**
     * Only prints to standard error here and ignores error; DBeaver shows a message box.
     */
    default void showMessageBox(String title, String message, boolean error) { System.err.println(title + ": " + message); }
}
