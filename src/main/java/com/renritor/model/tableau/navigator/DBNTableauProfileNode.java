/*
 * Node for one sign-in profile. Its only child is a site node loaded through the profile's
 * session, and it reloads that child when the profile's session changes.
 */
package com.renritor.model.tableau.navigator;

import com.renritor.model.tableau.TBIcon;
import com.renritor.model.tableau.TBSession;
import com.renritor.model.tableau.TBSite;
import com.renritor.model.tableau.auth.TBAuthProfile;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A sign-in profile; its child is its site, loaded again when the profile signed in anew (e.g. after an edit).
 */
public class DBNTableauProfileNode extends DBNTableauAbstractNode<TBAuthProfile> {

    /**
     * The session the current site node was loaded with; null until the children are first loaded.
     */
    private TBSession session;

    public DBNTableauProfileNode(DBNTableauRootNode parentNode, TBAuthProfile profile) {
        super(parentNode, profile, TBIcon.PROFILE);
    }

    @Override
    public synchronized DBNTableauAbstractNode<?>[] getChildren(DBRProgressMonitor monitor) throws DBException {
        // Compared by identity: when the profile holds a newer session, for example after saving
        // reset the old one, the cached site is dropped and loaded again with the new session.
        if (session != null && session != getNodeObject().getSession(monitor)) {
            refreshNode(monitor);
        }
        return super.getChildren(monitor);
    }

    @Override
    protected List<DBNTableauSiteNode> loadChildren(DBRProgressMonitor monitor) throws DBException {
        session = getNodeObject().getSession(monitor);
        return List.of(new DBNTableauSiteNode(this, TBSite.load(session)));
    }
}
