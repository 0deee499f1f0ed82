/* Stand-in for the host workbench's DBPImage: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model;

public interface DBPImage {

    String getLocation();
}
