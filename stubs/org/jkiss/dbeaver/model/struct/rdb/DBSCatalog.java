/* Stand-in for the host workbench's DBSCatalog marker: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.model.struct.DBSObjectContainer;

public interface DBSCatalog extends DBSObjectContainer {
}
