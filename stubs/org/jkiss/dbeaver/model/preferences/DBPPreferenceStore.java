/* Stand-in for the host workbench's preference store: plain replacement so the plug-in runs outside the host (a properties file, saved on every change). */
package org.jkiss.dbeaver.model.preferences;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.jkiss.dbeaver.Log;
import org.jkiss.utils.CommonUtils;

public class DBPPreferenceStore {

    private static final Log log = Log.getLog(DBPPreferenceStore.class);

    private final Path file;
    private final Properties values = new Properties();

    public DBPPreferenceStore(Path file) {
        this.file = file;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                values.load(reader);
            } catch (IOException e) {
                log.error("Cannot read preferences " + file, e);
            }
        }
    }

    public synchronized String getString(String name) {
        return values.getProperty(name, "");
    }

    public boolean getBoolean(String name) {
        return CommonUtils.toBoolean(getString(name));
    }

    public synchronized boolean contains(String name) {
        return values.containsKey(name);
    }

    public synchronized void setValue(String name, String value) {
        if (value == null) {
            values.remove(name);
        } else {
            values.setProperty(name, value);
        }
        save();
    }

    public void setValue(String name, boolean value) {
        setValue(name, String.valueOf(value));
    }

    public synchronized void setToDefault(String name) {
        values.remove(name);
        save();
    }

    public synchronized void save() {
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                values.store(writer, null);
            }
        } catch (IOException e) {
            log.error("Cannot save preferences " + file, e);
        }
    }
}
