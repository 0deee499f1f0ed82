/* Stand-in for the host workbench's base of navigator command handlers. */
package org.jkiss.dbeaver.ui.navigator.actions;

import org.eclipse.core.commands.AbstractHandler;

public abstract class NavigatorHandlerObjectBase extends AbstractHandler {
}
