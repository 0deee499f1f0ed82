/* Stand-in for the host workbench's DBRProgressListener: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IStatus;

public interface DBRProgressListener {

    void onTaskFinished(IStatus status);
}
