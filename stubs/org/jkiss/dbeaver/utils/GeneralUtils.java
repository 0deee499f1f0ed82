/* Stand-in for the host workbench's GeneralUtils: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class GeneralUtils {

    public static IStatus makeExceptionStatus(Throwable error) {
        Throwable cause = error;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        String message = cause.getMessage() != null ? cause.getMessage() : cause.toString();
        return new Status(IStatus.ERROR, "host", message, error);
    }
}
