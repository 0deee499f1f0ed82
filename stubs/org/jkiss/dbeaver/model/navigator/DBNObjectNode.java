/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.navigator;

public interface DBNObjectNode {
    Object getNodeObject();
}
