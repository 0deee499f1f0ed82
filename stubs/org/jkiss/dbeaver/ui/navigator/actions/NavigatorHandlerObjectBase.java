/* Stand-in for the host workbench's base of navigator command handlers: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.navigator.actions;

import org.eclipse.core.commands.AbstractHandler;

public abstract class NavigatorHandlerObjectBase extends AbstractHandler {
}
