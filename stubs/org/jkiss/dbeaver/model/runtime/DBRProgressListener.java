/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IStatus;

public interface DBRProgressListener {
    void onTaskFinished(IStatus status);
}
