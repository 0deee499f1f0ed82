/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.connection;

import org.jkiss.dbeaver.model.DBPImage;

public interface DBPDriver {
    String getId();
    String getFullId();
    String getName();
    DBPImage getIcon();
}
