/* Stand-in for the host workbench's DBPDriver: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.connection;

import org.jkiss.dbeaver.model.DBPImage;

public interface DBPDriver {

    String getId();

    String getFullId();

    String getName();

    String getProviderId();

    DBPImage getIcon();
}
