package com.renritor.model.tableau.auth;

import com.renritor.model.tableau.TBObject;
import com.renritor.model.tableau.TBSession;

import java.util.UUID;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;
import org.w3c.dom.Element;

/**
 * A Tableau sign-in profile: server, site and credentials. The password and the token value are
 * stored apart from the profile list and loaded by {@link #resolveCredentials()}.
 */
public class TBAuthProfile implements TBObject {

    private final String id;
    private String name;
    private String siteURL;
    private String siteId;
    private boolean trustServerCertificate;
    private TBAuthType authType = TBAuthType.USER_PASSWORD;
    private String userName;
    private String userPassword;
    private String userTokenName;
    private String userTokenValue;

    private volatile boolean credentialsResolved;
    private volatile TBSession session;

    /**
     * A new profile, with its own id and nothing stored yet.
     */
    public TBAuthProfile() {
        this(UUID.randomUUID().toString());
        this.credentialsResolved = true;
    }

    TBAuthProfile(@NotNull String id) {
        this.id = id;
    }

    @NotNull
    public String getId() {
        return id;
    }

    @Property(name = "Name", order = 1)
    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Property(name = "Site URL", order = 2)
    public String getSiteURL() {
        return siteURL;
    }

    public void setSiteURL(String siteURL) {
        this.siteURL = siteURL;
    }

    /** The site's content URL; empty for the default site */
    @Property(name = "Site ID", order = 3)
    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public boolean isTrustServerCertificate() {
        return trustServerCertificate;
    }

    public void setTrustServerCertificate(boolean trustServerCertificate) {
        this.trustServerCertificate = trustServerCertificate;
    }

    @Property(name = "Authentication", order = 4)
    public TBAuthType getAuthType() {
        return authType;
    }

    public void setAuthType(TBAuthType authType) {
        this.authType = authType;
    }

    @Property(name = "User name", order = 5)
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getUserTokenName() {
        return userTokenName;
    }

    public void setUserTokenName(String userTokenName) {
        this.userTokenName = userTokenName;
    }

    public String getUserTokenValue() {
        return userTokenValue;
    }

    public void setUserTokenValue(String userTokenValue) {
        this.userTokenValue = userTokenValue;
    }

    boolean isCredentialsResolved() {
        return credentialsResolved;
    }

    /**
     * Reads the stored password and token value of this profile back into it.
     */
    public void resolveCredentials() throws DBException {
        String[] credentials = TBAuthConfiguration.getConfiguration().readCredentials(id);
        if (credentials != null) {
            userPassword = credentials[0];
            userTokenValue = credentials[1];
        }
        credentialsResolved = true;
    }

    /**
     * Signs in with the current settings and returns the site's name.
     */
    @NotNull
    public String testConnection(@Nullable DBRProgressMonitor monitor) throws DBException {
        if (!credentialsResolved) {
            resolveCredentials();
        }
        TBSession testSession = TBSession.signIn(monitor, this);
        Element site = TBSession.getChild(testSession.getXML(monitor, null), "site");
        if (site == null) {
            throw new DBException("No site in the response of " + testSession.getServerURL());
        }
        String siteName = site.getAttribute("name");
        return CommonUtils.isEmpty(siteName) ? testSession.getSiteContentUrl() : siteName;
    }

    /**
     * The profile's signed-in session; signs in when there is none yet.
     */
    @NotNull
    public synchronized TBSession getSession(@Nullable DBRProgressMonitor monitor) throws DBException {
        if (session == null) {
            if (!credentialsResolved) {
                resolveCredentials();
            }
            session = TBSession.signIn(monitor, this);
        }
        return session;
    }

    void resetSession() {
        session = null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TBAuthProfile other && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return CommonUtils.notEmpty(name);
    }
}
