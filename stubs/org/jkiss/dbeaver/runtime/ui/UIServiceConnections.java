/* Stand-in for the host workbench's connection UI service (HostApplication implements it). */
package org.jkiss.dbeaver.runtime.ui;

import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressListener;

public interface UIServiceConnections {

    void connectDataSource(DBPDataSourceContainer dataSource, DBRProgressListener onFinish);

    void openConnectionEditor(DBPDataSourceContainer dataSource, String defaultPageId);
}
