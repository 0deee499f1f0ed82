/* Stand-in for the host workbench's workspace: plain replacement so the plug-in runs outside the host (a folder whose sub-folders are the projects). */
package org.jkiss.dbeaver.model.app;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

public class DBPWorkspace {

    public static final String PREF_ACTIVE_PROJECT = "host.activeProject";
    public static final String DEFAULT_PROJECT = "General";

    private final Path folder;
    private final DBPPreferenceStore preferences;
    private final Map<String, DBPProject> projects = new LinkedHashMap<>();
    private final List<DBPProjectListener> listeners = new CopyOnWriteArrayList<>();

    DBPWorkspace(Path folder, DBPPreferenceStore preferences) {
        this.folder = folder;
        this.preferences = preferences;
    }

    public Path getAbsolutePath() {
        return folder;
    }

    public synchronized List<DBPProject> getProjects() {
        try {
            Files.createDirectories(folder);
            List<Path> dirs;
            try (Stream<Path> list = Files.list(folder)) {
                dirs = list.filter(Files::isDirectory)
                    .filter(p -> !p.getFileName().toString().startsWith("."))
                    .sorted()
                    .toList();
            }
            for (Path dir : dirs) {
                projects.computeIfAbsent(dir.getFileName().toString(), name -> new DBPProject(this, name, dir));
            }
            projects.values().removeIf(p -> !Files.isDirectory(p.getAbsolutePath()));
            if (projects.isEmpty()) {
                createProject(DEFAULT_PROJECT);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new ArrayList<>(projects.values());
    }

    public synchronized DBPProject getProject(String name) {
        return getProjects().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    public synchronized DBPProject createProject(String name) {
        DBPProject project = projects.get(name);
        if (project == null) {
            Path dir = folder.resolve(name);
            try {
                Files.createDirectories(dir);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            project = new DBPProject(this, name, dir);
            projects.put(name, project);
        }
        return project;
    }

    public DBPProject getActiveProject() {
        List<DBPProject> list = getProjects();
        DBPProject active = getProject(preferences.getString(PREF_ACTIVE_PROJECT));
        if (active == null) {
            active = list.stream().filter(p -> p.getName().equals(DEFAULT_PROJECT)).findFirst().orElse(list.getFirst());
        }
        return active;
    }

    public void setActiveProject(DBPProject project) {
        DBPProject oldValue = getActiveProject();
        preferences.setValue(PREF_ACTIVE_PROJECT, project.getName());
        if (oldValue != project) {
            for (DBPProjectListener listener : listeners) {
                listener.handleActiveProjectChange(oldValue, project);
            }
        }
    }

    public boolean hasRealmPermission(String permission) {
        return true;
    }

    public void addProjectListener(DBPProjectListener listener) {
        listeners.add(listener);
    }

    public void removeProjectListener(DBPProjectListener listener) {
        listeners.remove(listener);
    }
}
