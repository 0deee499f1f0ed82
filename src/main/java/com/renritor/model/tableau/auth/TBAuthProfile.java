/*
 * Holds a profile's plain settings in a Properties map under short keys, which TBAuthConfiguration
 * stores with an index prefix. The password and token value live in fields that are filled from
 * the credentials file. Those fields are read lazily: profiles loaded from disk start unresolved
 * and read their credentials on first sign-in or when saved. getSession() caches one signed-in
 * session until resetSession() drops it.
 */
package com.renritor.model.tableau.auth;

import com.renritor.model.tableau.TBObject;
import com.renritor.model.tableau.TBSession;
import com.renritor.model.tableau.TBSite;

import java.util.Properties;
import java.util.UUID;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A sign-in profile: server, site and credentials. The password and token value are stored apart and
 * loaded by {@link #resolveCredentials()}.
 */
public class TBAuthProfile implements TBObject {

    /**
     * Fixed for the life of the profile; credentials are stored under keys such as <id>.password.
     */
    private final String id;
    final Properties settings = new Properties();
    private String userPassword;
    private String userTokenValue;
    /**
     * False for profiles loaded from disk until their credentials are read; save() checks this
     * flag.
     */
    boolean credentialsResolved;
    private TBSession session;

    /** A new profile with a new id. */
    public TBAuthProfile() {
        this(UUID.randomUUID().toString());
        // A new profile has nothing stored, so it counts as resolved; otherwise saving would read
        // the absent entries and overwrite the password just set with null.
        credentialsResolved = true;
    }

    /**
     * Used when loading from disk; credentialsResolved stays false.
     */
    TBAuthProfile(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Property(order = 1)
    @Override
    public String getName() {
        return settings.getProperty("name");
    }

    public void setName(String name) {
        set("name", name);
    }

    @Property(name = "Site URL", order = 2)
    public String getSiteURL() {
        return settings.getProperty("siteURL");
    }

    public void setSiteURL(String siteURL) {
        set("siteURL", siteURL);
    }

    /** The site's content URL; empty for the default site */
    @Property(name = "Site ID", order = 3)
    public String getSiteId() {
        return settings.getProperty("siteId");
    }

    public void setSiteId(String siteId) {
        set("siteId", siteId);
    }

    public boolean isTrustServerCertificate() {
        // A missing setting parses as false.
        return Boolean.parseBoolean(settings.getProperty("trustServerCertificate"));
    }

    public void setTrustServerCertificate(boolean trustServerCertificate) {
        set("trustServerCertificate", trustServerCertificate);
    }

    @Property(name = "Authentication", order = 4)
    public TBAuthType getAuthType() {
        // Defaults to USER_PASSWORD when unset; a stored name that is not a constant makes valueOf
        // throw.
        return TBAuthType.valueOf(settings.getProperty("authType", TBAuthType.USER_PASSWORD.name()));
    }

    public void setAuthType(TBAuthType authType) {
        set("authType", authType);
    }

    @Property(name = "User name", order = 5)
    public String getUserName() {
        return settings.getProperty("userName");
    }

    public void setUserName(String userName) {
        set("userName", userName);
    }

    public String getUserTokenName() {
        return settings.getProperty("userTokenName");
    }

    public void setUserTokenName(String userTokenName) {
        set("userTokenName", userTokenName);
    }

    private void set(String key, Object value) {
        // Null is stored as an empty string, and other values as their text; for example, true
        // becomes "true" and USER_TOKEN becomes "USER_TOKEN".
        settings.setProperty(key, value == null ? "" : value.toString());
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        // Held only in memory until the profile is saved through the configuration.
        this.userPassword = userPassword;
    }

    public String getUserTokenValue() {
        return userTokenValue;
    }

    public void setUserTokenValue(String userTokenValue) {
        this.userTokenValue = userTokenValue;
    }

    /** Reads the stored password and token value back into the profile. */
    public void resolveCredentials() throws DBException {
        readCredentials(TBAuthConfiguration.getConfiguration().readCredentials());
    }

    void readCredentials(Properties credentials) {
        // A missing key leaves its field null.
        userPassword = credentials.getProperty(id + ".password");
        userTokenValue = credentials.getProperty(id + ".token");
        credentialsResolved = true;
    }

    /** Signs in with the current settings and returns the site's name. */
    public String testConnection(DBRProgressMonitor monitor) throws DBException {
        // Signs in directly, so the test neither uses nor replaces the cached session.
        return TBSite.load(signIn()).getName();
    }

    /** The profile's signed-in session; signs in when there is none yet. */
    public synchronized TBSession getSession(DBRProgressMonitor monitor) throws DBException {
        if (session == null) {
            session = signIn();
        }
        return session;
    }

    private TBSession signIn() throws DBException {
        // Loads the stored password and token before the first sign-in.
        if (!credentialsResolved) {
            resolveCredentials();
        }
        return TBSession.signIn(this);
    }

    /**
     * Called by TBAuthConfiguration.addProfile, so the next getSession signs in with the saved
     * settings.
     */
    synchronized void resetSession() {
        session = null;
    }

    @Override
    public String toString() {
        return getName();
    }
}
