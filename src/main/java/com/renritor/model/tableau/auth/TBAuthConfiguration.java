package com.renritor.model.tableau.auth;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.utils.CommonUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The global (workspace) sign-in profiles. Every change is saved at once: the profiles without
 * secrets to {@code .metadata/tableau-profiles.xml}, the password and token value of each profile
 * apart to {@code .metadata/tableau-credentials.properties}, keyed by profile id.
 */
public class TBAuthConfiguration {

    private static final Log log = Log.getLog(TBAuthConfiguration.class);

    private static final String PROFILES_FILE = "tableau-profiles.xml";
    private static final String CREDENTIALS_FILE = "tableau-credentials.properties";
    private static final String KEY_PASSWORD = ".password";
    private static final String KEY_TOKEN = ".token";

    private static TBAuthConfiguration instance;

    private final Path folder;
    private final List<TBAuthProfile> profiles = new ArrayList<>();

    private TBAuthConfiguration(@NotNull Path folder) {
        this.folder = folder;
        loadProfiles();
    }

    /**
     * The configuration of the current workspace.
     */
    @NotNull
    public static synchronized TBAuthConfiguration getConfiguration() {
        Path folder = DBWorkbench.getPlatform().getWorkspace().getAbsolutePath().resolve(".metadata");
        if (instance == null || !instance.folder.equals(folder)) {
            instance = new TBAuthConfiguration(folder);
        }
        return instance;
    }

    /**
     * A copy of the profile list (the profiles themselves are shared).
     */
    @NotNull
    public synchronized List<TBAuthProfile> getGlobalProfiles() {
        return new ArrayList<>(profiles);
    }

    @Nullable
    public synchronized TBAuthProfile getProfile(String id) {
        for (TBAuthProfile profile : profiles) {
            if (profile.getId().equals(id)) {
                return profile;
            }
        }
        return null;
    }

    public synchronized void addProfile(@NotNull TBAuthProfile profile) throws DBException {
        int index = profiles.indexOf(profile);
        if (index >= 0) {
            profiles.set(index, profile);
        } else {
            profiles.add(profile);
        }
        save(null);
    }

    /**
     * Saves the changed profile and drops its signed-in session.
     */
    public synchronized void updateProfile(@NotNull TBAuthProfile profile) throws DBException {
        int index = profiles.indexOf(profile);
        if (index >= 0) {
            profiles.set(index, profile).resetSession();
        } else {
            profiles.add(profile);
        }
        profile.resetSession();
        save(null);
    }

    public synchronized void deleteProfile(@NotNull TBAuthProfile profile) throws DBException {
        int index = profiles.indexOf(profile);
        if (index >= 0) {
            profiles.remove(index).resetSession();
        }
        profile.resetSession();
        save(profile.getId());
    }

    /**
     * Reads the saved profiles again; the profiles in memory and their sessions are dropped.
     */
    public synchronized void reload() {
        profiles.forEach(TBAuthProfile::resetSession);
        profiles.clear();
        loadProfiles();
    }

    /**
     * The stored {password, token value} of a profile, or null when none are stored.
     */
    @Nullable
    synchronized String[] readCredentials(@NotNull String profileId) throws DBException {
        Properties credentials = loadCredentials();
        String password = credentials.getProperty(profileId + KEY_PASSWORD);
        String token = credentials.getProperty(profileId + KEY_TOKEN);
        if (password == null && token == null) {
            return null;
        }
        return new String[] { password, token };
    }

    private void loadProfiles() {
        Path file = folder.resolve(PROFILES_FILE);
        if (!Files.exists(file)) {
            return;
        }
        try (InputStream in = Files.newInputStream(file)) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
            for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (!(node instanceof Element element) || !"profile".equals(element.getTagName())
                    || CommonUtils.isEmpty(element.getAttribute("id"))) {
                    continue;
                }
                TBAuthProfile profile = new TBAuthProfile(element.getAttribute("id"));
                profile.setName(element.getAttribute("name"));
                profile.setSiteURL(element.getAttribute("siteURL"));
                profile.setSiteId(element.getAttribute("siteId"));
                profile.setTrustServerCertificate(CommonUtils.toBoolean(element.getAttribute("trustServerCertificate")));
                try {
                    profile.setAuthType(TBAuthType.valueOf(element.getAttribute("authType")));
                } catch (IllegalArgumentException e) {
                    profile.setAuthType(TBAuthType.USER_PASSWORD);
                }
                profile.setUserName(element.getAttribute("userName"));
                profile.setUserTokenName(element.getAttribute("userTokenName"));
                profiles.add(profile);
            }
        } catch (Exception e) {
            log.error("Cannot read Tableau profiles from " + file, e);
        }
    }

    private Properties loadCredentials() throws DBException {
        Properties credentials = new Properties();
        Path file = folder.resolve(CREDENTIALS_FILE);
        if (Files.exists(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                credentials.load(in);
            } catch (IOException e) {
                throw new DBException("Cannot read Tableau credentials from " + file, e);
            }
        }
        return credentials;
    }

    /**
     * Writes both files. Credentials are written only for profiles whose credentials are loaded;
     * the others keep what is stored.
     */
    private void save(@Nullable String removedId) throws DBException {
        try {
            Files.createDirectories(folder);
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("profiles");
            document.appendChild(root);
            for (TBAuthProfile profile : profiles) {
                Element element = document.createElement("profile");
                element.setAttribute("id", profile.getId());
                element.setAttribute("name", CommonUtils.notEmpty(profile.getName()));
                element.setAttribute("siteURL", CommonUtils.notEmpty(profile.getSiteURL()));
                element.setAttribute("siteId", CommonUtils.notEmpty(profile.getSiteId()));
                element.setAttribute("trustServerCertificate", String.valueOf(profile.isTrustServerCertificate()));
                element.setAttribute("authType", (profile.getAuthType() == null ? TBAuthType.USER_PASSWORD : profile.getAuthType()).name());
                element.setAttribute("userName", CommonUtils.notEmpty(profile.getUserName()));
                element.setAttribute("userTokenName", CommonUtils.notEmpty(profile.getUserTokenName()));
                root.appendChild(element);
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            Path profilesTemp = folder.resolve(PROFILES_FILE + ".tmp");
            try (OutputStream out = Files.newOutputStream(profilesTemp)) {
                transformer.transform(new DOMSource(document), new StreamResult(out));
            }
            replace(profilesTemp, folder.resolve(PROFILES_FILE));

            Properties credentials = loadCredentials();
            if (removedId != null) {
                credentials.remove(removedId + KEY_PASSWORD);
                credentials.remove(removedId + KEY_TOKEN);
            }
            for (TBAuthProfile profile : profiles) {
                if (profile.isCredentialsResolved()) {
                    credentials.setProperty(profile.getId() + KEY_PASSWORD, CommonUtils.notEmpty(profile.getUserPassword()));
                    credentials.setProperty(profile.getId() + KEY_TOKEN, CommonUtils.notEmpty(profile.getUserTokenValue()));
                }
            }
            Path credentialsTemp = folder.resolve(CREDENTIALS_FILE + ".tmp");
            Files.deleteIfExists(credentialsTemp);
            try {
                Files.createFile(credentialsTemp, PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------")));
            } catch (UnsupportedOperationException e) {
                // Not a POSIX file system
            }
            try (OutputStream out = Files.newOutputStream(credentialsTemp)) {
                credentials.store(out, "Tableau profile credentials");
            }
            replace(credentialsTemp, folder.resolve(CREDENTIALS_FILE));
        } catch (DBException e) {
            throw e;
        } catch (Exception e) {
            throw new DBException("Cannot save Tableau profiles in " + folder + ": " + e.getMessage(), e);
        }
    }

    private static void replace(Path source, Path target) throws IOException {
        try {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(source, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
