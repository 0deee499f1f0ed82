/*
 * Keeps the workspace's sign-in profiles in memory in list order and writes both files through
 * save() after each add, update or delete. The constructor rebuilds profiles from the numbered
 * keys of the profiles file. save() renumbers them from 0 and keys credentials by profile id,
 * first reading the stored credentials for profiles that never loaded theirs. getConfiguration()
 * hands out one instance per workspace folder, and access to the list is synchronized on that
 * instance.
 */
package com.renritor.model.tableau.auth;

import com.renritor.model.tableau.TBUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.navigator.DBNEvent;
import org.jkiss.dbeaver.model.navigator.DBNModel;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.utils.CommonUtils;

/**
 * The workspace's sign-in profiles, saved at once on every change: the profiles in
 * {@code .metadata/tableau-profiles.xml}, their passwords and token values apart in
 * {@code .metadata/tableau-credentials.properties}. The Tableau tree is refreshed after each change.
 */
public class TBAuthConfiguration {

    private static final Log log = Log.getLog(TBAuthConfiguration.class);
    private static final String PROFILES = "tableau-profiles.xml";
    private static final String CREDENTIALS = "tableau-credentials.properties";

    private static TBAuthConfiguration instance;

    /**
     * The workspace's .metadata folder; both files are resolved in it, and getConfiguration()
     * compares it to tell which workspace this instance serves.
     */
    private final Path folder;
    private final List<TBAuthProfile> profiles = new ArrayList<>();

    private TBAuthConfiguration(Path folder) {
        this.folder = folder;
        try {
            Properties p = read(PROFILES);
            // Reads entries numbered 0, 1, 2 and so on, and stops at the first index without an
            // id; for example, keys 0.id, 0.name and 1.id give two profiles.
            for (int i = 0; p.getProperty(i + ".id") != null; i++) {
                String k = i + ".";
                TBAuthProfile profile = new TBAuthProfile(p.getProperty(k + "id"));
                // Copies each key with this prefix, the id included, into settings with the prefix
                // cut off, so 0.siteURL becomes siteURL; the prefix ends in a dot, so 1. does not
                // match 10.name.
                p.stringPropertyNames().stream().filter(key -> key.startsWith(k)).forEach(key -> profile.settings.setProperty(key.substring(k.length()), p.getProperty(key)));
                profiles.add(profile);
            }
        } catch (Exception e) {
            // A profiles file that cannot be read is logged rather than thrown, which leaves this
            // configuration with no profiles.
            log.error("Cannot read Tableau profiles from " + folder, e);
        }
    }

    /** The configuration of the current workspace. */
    public static synchronized TBAuthConfiguration getConfiguration() {
        Path folder = DBWorkbench.getPlatform().getWorkspace().getAbsolutePath().resolve(".metadata");
        // Comparing folders makes a workspace switch load that workspace's profiles instead of
        // returning the old instance.
        if (instance == null || !instance.folder.equals(folder)) {
            instance = new TBAuthConfiguration(folder);
        }
        return instance;
    }

    public synchronized List<TBAuthProfile> getGlobalProfiles() {
        // Returns a copy, so callers can iterate while profiles are added or removed.
        return new ArrayList<>(profiles);
    }

    public synchronized void addProfile(TBAuthProfile profile) throws DBException {
        // A profile already in the list keeps its place. In both cases its session is dropped, so
        // the next getSession signs in with the new settings, and the whole list is written.
        if (!profiles.contains(profile)) {
            profiles.add(profile);
        }
        profile.resetSession();
        save();
    }

    /** Saves the changed profile and drops its signed-in session. */
    public void updateProfile(TBAuthProfile profile) throws DBException {
        addProfile(profile);
    }

    public synchronized void deleteProfile(TBAuthProfile profile) throws DBException {
        int index = profiles.indexOf(profile);
        profiles.remove(profile);
        try {
            save();
        } catch (DBException e) {
            // Puts the profile back at its former index when writing fails, so the list in memory
            // matches the files.
            profiles.add(index, profile);
            throw e;
        }
    }

    synchronized Properties readCredentials() throws DBException {
        return read(CREDENTIALS);
    }

    private Properties read(String fileName) throws DBException {
        Properties properties = new Properties();
        Path file = folder.resolve(fileName);
        // A missing file gives empty properties rather than an error. The .xml suffix selects the
        // XML format; any other name uses the plain properties format.
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                if (fileName.endsWith(".xml")) {
                    properties.loadFromXML(in);
                } else {
                    properties.load(in);
                }
            } catch (Exception e) {
                throw new DBException("Cannot read " + file + ": " + e.getMessage(), e);
            }
        }
        return properties;
    }

    private void save() throws DBException {
        // Read before the loop, so that profiles whose credentials were never loaded keep their
        // stored password and token instead of being written without them.
        Properties storedCredentials = readCredentials();
        Properties p = new Properties();
        Properties credentials = new Properties();
        for (int i = 0; i < profiles.size(); i++) {
            TBAuthProfile profile = profiles.get(i);
            // Indexes follow list order from 0, so after a delete the file has no gap that would
            // stop the constructor's loop early.
            String k = i + ".";
            if (!profile.credentialsResolved) {
                profile.readCredentials(storedCredentials);
            }
            profile.settings.forEach((key, value) -> p.put(k + key, value));
            p.setProperty(k + "id", profile.getId());
            // Credentials are keyed by id, not index, so they stay with their profile when indexes
            // shift.
            credentials.setProperty(profile.getId() + ".password", CommonUtils.notEmpty(profile.getUserPassword()));
            credentials.setProperty(profile.getId() + ".token", CommonUtils.notEmpty(profile.getUserTokenValue()));
        }
        File credentialsFile = folder.resolve(CREDENTIALS).toFile();
        try {
            Files.createDirectories(folder);
            try (OutputStream out = Files.newOutputStream(folder.resolve(PROFILES))) {
                p.storeToXML(out, "Tableau sign-in profiles");
            }
            credentialsFile.createNewFile();
            // Clears read permission for everyone, then grants it to the owner only, before any
            // values are written into the file.
            credentialsFile.setReadable(false, false);
            credentialsFile.setReadable(true, true);
            try (OutputStream out = new FileOutputStream(credentialsFile)) {
                credentials.store(out, "Tableau profile credentials");
            }
        } catch (Exception e) {
            throw new DBException("Cannot save Tableau profiles in " + folder + ": " + e.getMessage(), e);
        }
        DBNModel model = DBWorkbench.getPlatform().getNavigatorModel();
        // Fires a REFRESH on the node that TBUtils.getTableauProjectNode returns, so the tree
        // picks up the changed list.
        model.fireNodeUpdate(this, TBUtils.getTableauProjectNode(model), DBNEvent.NodeChange.REFRESH);
    }
}

