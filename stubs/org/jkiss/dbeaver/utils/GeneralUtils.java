/* Host workbench stand-in. */
package org.jkiss.dbeaver.utils;

import org.eclipse.core.runtime.*;

public class GeneralUtils {
    public static IStatus makeExceptionStatus(Throwable error) {
        Throwable cause = error;
        while (cause.getMessage() == null && cause.getCause() != null) cause = cause.getCause();
        // The plugin id here is the fixed string "host", not one of the workbench's own plugins.
        return new Status(IStatus.ERROR, "host", cause.getMessage() != null ? cause.getMessage() : cause.toString(), error);
    }
}
