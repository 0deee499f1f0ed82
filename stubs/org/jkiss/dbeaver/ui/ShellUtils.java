/* Stand-in for the host workbench's shell utilities: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui;

import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.net.URI;

public class ShellUtils {

    /**
     * Prints the path and hands it to the desktop's browser on a background thread where the desktop supports it;
     * never throws.
     */
    public static void launchProgram(String path) {
        System.out.println("Launching program: " + path);
        Thread launcher = new Thread(() -> {
            try {
                if (!GraphicsEnvironment.isHeadless() && Desktop.isDesktopSupported()
                    && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                    Desktop.getDesktop().browse(new URI(path));
                }
            } catch (Throwable e) {
                System.err.println("Cannot open " + path + ": " + e.getMessage());
            }
        }, "Launch program");
        launcher.setDaemon(true);
        launcher.start();
    }
}
