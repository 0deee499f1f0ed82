/* Host workbench stand-in: the projects are its sub-folders (General when none). */
package org.jkiss.dbeaver.model.app;

import java.io.File;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

public class DBPWorkspace {
    private final Path folder;
    private final DBPPreferenceStore preferences;
    private final Map<String, DBPProject> projects = new TreeMap<>();
    private final List<DBPProjectListener> listeners = new CopyOnWriteArrayList<>();

    DBPWorkspace(Path folder, DBPPreferenceStore preferences) { this.folder = folder; this.preferences = preferences; }

    public Path getAbsolutePath() { return folder; }
    public boolean hasRealmPermission(String permission) { return true; }
    public void addProjectListener(DBPProjectListener listener) { listeners.add(listener); }
    public void removeProjectListener(DBPProjectListener listener) { listeners.remove(listener); }

    public synchronized List<DBPProject> getProjects() {
        folder.toFile().mkdirs();
        for (File dir : folder.toFile().listFiles(dir -> dir.isDirectory() && !dir.isHidden())) createProject(dir.getName());
        if (projects.isEmpty()) createProject("General");
        return new ArrayList<>(projects.values());
    }

    public synchronized DBPProject createProject(String name) {
        folder.resolve(name).toFile().mkdirs();
        return projects.computeIfAbsent(name, n -> new DBPProject(name, folder.resolve(name)));
    }

    public synchronized DBPProject getActiveProject() {
        DBPProject first = getProjects().getFirst();
        return projects.getOrDefault(preferences.getString("host.activeProject"), projects.getOrDefault("General", first));
    }

    public void setActiveProject(DBPProject project) {
        DBPProject oldValue = getActiveProject();
        preferences.setValue("host.activeProject", project.getName());
        if (oldValue != project) listeners.forEach(listener -> listener.handleActiveProjectChange(oldValue, project));
    }
}
