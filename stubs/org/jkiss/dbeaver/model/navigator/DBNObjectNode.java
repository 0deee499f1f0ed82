/* Stand-in for the host workbench's DBNObjectNode: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.navigator;

public interface DBNObjectNode {

    Object getNodeObject();
}
