/* Stand-in for the host workbench's ShellUtils. */
package org.jkiss.dbeaver.ui;

import java.awt.Desktop;
import java.net.URI;

public class ShellUtils {

    /** Prints the path and, on another thread, opens it in the desktop's browser where supported; never throws. */
    public static void launchProgram(String path) {
        System.out.println("Launching program: " + path);
        Thread.ofVirtual().start(() -> {
            try {
                if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                    Desktop.getDesktop().browse(new URI(path));
                }
            } catch (Throwable e) {
                System.err.println("Cannot open " + path + ": " + e);
            }
        });
    }
}
