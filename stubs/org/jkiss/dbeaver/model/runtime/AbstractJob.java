/* Host workbench stand-in: a daemon thread, errors shown by the platform UI. */
package org.jkiss.dbeaver.model.runtime;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import org.eclipse.core.runtime.IStatus;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.utils.GeneralUtils;

public abstract class AbstractJob {
    private static final AtomicInteger running = new AtomicInteger();
    private final String name;

    protected AbstractJob(String name) { this.name = name; }
    protected abstract IStatus run(DBRProgressMonitor monitor);
    /**
     * Ignored in this stub; an Eclipse job uses it to mark a user-started job whose progress is
     * shown to the user.
     */
    public void setUser(boolean user) { }

    public void schedule() {
        running.incrementAndGet();
        Thread.ofPlatform().daemon().name(name).start(() -> {
            IStatus status;
            try {
                status = run(new VoidProgressMonitor());
            } catch (Throwable e) {
                status = GeneralUtils.makeExceptionStatus(e);
            }
            if (!status.isOK() && status.getSeverity() != IStatus.CANCEL) DBWorkbench.getPlatformUI().showError(name, status.getMessage(), status.getException());
            running.decrementAndGet();
        });
    }

    public static boolean joinAll(long millis) {
        for (long end = System.currentTimeMillis() + millis; running.get() > 0 && System.currentTimeMillis() < end; ) LockSupport.parkNanos(10_000_000);
        return running.get() == 0;
    }
}
