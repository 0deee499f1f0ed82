/* Stand-in for the host workbench's DBRRunnableContext: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.model.runtime;

import java.lang.reflect.InvocationTargetException;

public interface DBRRunnableContext {

    void run(boolean fork, boolean cancelable, DBRRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException;
}
