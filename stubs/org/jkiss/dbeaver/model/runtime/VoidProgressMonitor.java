/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.runtime;

public class VoidProgressMonitor extends DefaultProgressMonitor {
    public VoidProgressMonitor() { super(new org.eclipse.core.runtime.NullProgressMonitor()); }
}
