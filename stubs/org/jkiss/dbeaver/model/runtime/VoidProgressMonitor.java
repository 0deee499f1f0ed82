/* Stand-in for the host workbench's VoidProgressMonitor: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.NullProgressMonitor;

public class VoidProgressMonitor extends DefaultProgressMonitor {

    public VoidProgressMonitor() {
        super(new NullProgressMonitor());
    }
}
