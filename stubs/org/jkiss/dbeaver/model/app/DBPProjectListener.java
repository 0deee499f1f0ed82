/* Stand-in for the host workbench's project listener: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.app;

public interface DBPProjectListener {

    void handleActiveProjectChange(DBPProject oldValue, DBPProject newValue);
}
