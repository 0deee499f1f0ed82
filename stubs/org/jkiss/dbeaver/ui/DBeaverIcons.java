/* Stand-in for the host workbench's icons: 16x16 squares coloured by location, drawn in code and cached. */
package org.jkiss.dbeaver.ui;

import java.util.*;

import org.eclipse.swt.graphics.*;
import org.eclipse.swt.widgets.Display;
import org.jkiss.dbeaver.model.DBPImage;

public class DBeaverIcons {

    private static final Map<String, Image> CACHE = new HashMap<>();

    public static synchronized Image getImage(DBPImage icon) {
        return icon == null ? null : CACHE.computeIfAbsent(icon.getLocation(), location -> new Image(Display.getDefault(),
            new ImageData(16, 16, 1, new PaletteData(new RGB((location.hashCode() & 0x7fffffff) % 360, 0.6f, 0.75f)))));
    }
}
