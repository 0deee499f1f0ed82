/* Host workbench stand-in. */
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.sql.SQLDialect;

public interface DBPDataSource {
    DBPDataSourceContainer getContainer();
    SQLDialect getSQLDialect();
}
