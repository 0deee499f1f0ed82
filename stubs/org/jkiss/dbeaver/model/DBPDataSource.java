/* Stand-in for the host workbench's DBPDataSource: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.sql.SQLDialect;

public interface DBPDataSource {

    DBPDataSourceContainer getContainer();

    SQLDialect getSQLDialect();
}
