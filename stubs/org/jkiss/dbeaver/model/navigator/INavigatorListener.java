/* Stand-in for the host workbench's navigator listener: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.navigator;

public interface INavigatorListener {

    void nodeChanged(DBNEvent event);
}
