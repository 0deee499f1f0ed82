/* Host workbench stand-in: a properties file, saved on every change. */
package org.jkiss.dbeaver.model.preferences;

import java.io.*;
import java.nio.file.*;
import java.util.Properties;

public class DBPPreferenceStore extends Properties {
    private final Path file;

    public DBPPreferenceStore(Path file) {
        this.file = file;
        try (Reader reader = Files.newBufferedReader(file)) {
            load(reader);
        } catch (IOException e) {
            // not saved yet
        }
    }

    public String getString(String name) { return getProperty(name, ""); }
    public boolean getBoolean(String name) { return Boolean.parseBoolean(getString(name)); }
    public void setValue(String name, boolean value) { setValue(name, String.valueOf(value)); }
    public void setToDefault(String name) { setValue(name, null); }

    public synchronized void setValue(String name, String value) {
        if (value == null) remove(name);
        else setProperty(name, value);
        try (Writer writer = Files.newBufferedWriter(Files.createDirectories(file.getParent()).resolve(file.getFileName()))) {
            store(writer, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
