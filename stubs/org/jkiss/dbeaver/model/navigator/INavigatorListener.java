/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.navigator;

public interface INavigatorListener {
    void nodeChanged(DBNEvent event);
}
