/* Stand-in for the host workbench's AbstractJob: plain replacement so the plug-in runs outside the host (a daemon thread, not an Eclipse Job). */
package org.jkiss.dbeaver.model.runtime;

import org.eclipse.core.runtime.IStatus;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.utils.GeneralUtils;

public abstract class AbstractJob {

    private static final Object LOCK = new Object();
    private static int running;

    private final String name;
    private boolean user;
    private Thread thread;

    protected AbstractJob(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUser(boolean user) {
        this.user = user;
    }

    public boolean isUser() {
        return user;
    }

    protected abstract IStatus run(DBRProgressMonitor monitor);

    public void schedule() {
        synchronized (LOCK) {
            running++;
        }
        thread = new Thread(this::execute, "Job: " + name);
        thread.setDaemon(true);
        thread.start();
    }

    private void execute() {
        try {
            IStatus status;
            try {
                status = run(new VoidProgressMonitor());
            } catch (Throwable e) {
                status = GeneralUtils.makeExceptionStatus(e);
            }
            if (status != null && !status.isOK() && status.getSeverity() != IStatus.CANCEL) {
                DBWorkbench.getPlatformUI().showError(name, status.getMessage(), status.getException());
            }
        } finally {
            synchronized (LOCK) {
                running--;
                LOCK.notifyAll();
            }
        }
    }

    /** Waits up to millis for the end of this job; true when it has ended (or never started). */
    public boolean join(long millis) {
        Thread t = thread;
        if (t == null) {
            return true;
        }
        try {
            t.join(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return !t.isAlive();
    }

    /** Waits up to millis until no job runs; true when none runs. */
    public static boolean joinAll(long millis) {
        long end = System.currentTimeMillis() + millis;
        synchronized (LOCK) {
            while (running > 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    LOCK.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
        return true;
    }
}
