/* Stand-in for the host workbench's DBPNamedObject: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model;

public interface DBPNamedObject {

    String getName();
}
