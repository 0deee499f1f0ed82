/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.runtime.features;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import org.jkiss.dbeaver.Log;

public class DBRFeature {
    private static final Map<String, Integer> useCounts = new ConcurrentHashMap<>();
    private final String id;

    public DBRFeature(String id) { this.id = id; }
    public static int getUseCount(String id) { return useCounts.getOrDefault(id, 0); }

    public void use() {
        useCounts.merge(id, 1, Integer::sum);
        Log.getLog(DBRFeature.class).info("Feature used: " + id);
    }
}
