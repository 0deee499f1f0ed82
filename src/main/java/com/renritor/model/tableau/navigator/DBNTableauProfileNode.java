package com.renritor.model.tableau.navigator;

import com.renritor.model.tableau.TBIcon;
import com.renritor.model.tableau.TBSession;
import com.renritor.model.tableau.TBSite;
import com.renritor.model.tableau.auth.TBAuthProfile;

import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.navigator.DBNObjectNode;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A sign-in profile; its child is the site it signs in to.
 */
public class DBNTableauProfileNode extends DBNTableauAbstractNode implements DBNObjectNode {

    private final TBAuthProfile profile;
    private TBSession session;

    public DBNTableauProfileNode(DBNTableauRootNode parentNode, TBAuthProfile profile) {
        super(parentNode);
        this.profile = profile;
    }

    @Override
    public TBAuthProfile getNodeObject() {
        return profile;
    }

    @Override
    public String getNodeDisplayName() {
        return profile.getName();
    }

    @Override
    public DBPImage getNodeIcon() {
        return TBIcon.PROFILE;
    }

    /**
     * Loads the site again when the profile has signed in anew since (e.g. after it was edited).
     */
    @Override
    public synchronized DBNTableauAbstractNode[] getChildren(DBRProgressMonitor monitor) throws DBException {
        if (session != null && session != profile.getSession(monitor)) {
            refreshNode(monitor);
        }
        return super.getChildren(monitor);
    }

    @Override
    protected List<DBNTableauSiteNode> loadChildren(DBRProgressMonitor monitor) throws DBException {
        session = profile.getSession(monitor);
        return List.of(new DBNTableauSiteNode(this, TBSite.load(monitor, session)));
    }
}
