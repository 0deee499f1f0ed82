/* Stand-in for the host workbench's DBPObject marker: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model;

public interface DBPObject {
}
