/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.app;

public interface DBPProjectListener {
    void handleActiveProjectChange(DBPProject oldValue, DBPProject newValue);
}
