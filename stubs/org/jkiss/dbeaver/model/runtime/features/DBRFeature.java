/* Stand-in for the host workbench's DBRFeature: plain replacement so the plug-in runs outside the host (counts uses). */
package org.jkiss.dbeaver.model.runtime.features;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jkiss.dbeaver.Log;

public class DBRFeature {

    private static final Log log = Log.getLog(DBRFeature.class);
    private static final Map<String, Integer> useCounts = new ConcurrentHashMap<>();

    private final String id;

    public DBRFeature(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void use() {
        useCounts.merge(id, 1, Integer::sum);
        log.info("Feature used: " + id);
    }

    public static int getUseCount(String id) {
        return useCounts.getOrDefault(id, 0);
    }
}
