/* Stand-in for the host workbench's icon renderer: plain replacement so the plug-in runs outside the host (icons drawn in code). */
package org.jkiss.dbeaver.ui;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.jkiss.dbeaver.model.DBPImage;

/**
 * Every image location becomes a 16x16 rounded square in a colour taken from the location's hash,
 * with the first letter of its last path segment. Images are cached per location until the display ends.
 */
public class DBeaverIcons {

    private static final RGB KEY = new RGB(255, 0, 255);
    private static final Map<String, Image> CACHE = new HashMap<>();
    private static Display cacheDisplay;

    public static synchronized Image getImage(DBPImage image) {
        if (image == null || image.getLocation() == null) {
            return null;
        }
        Display display = Display.getDefault();
        if (display != cacheDisplay) {
            CACHE.clear();
            cacheDisplay = display;
            display.disposeExec(() -> {
                synchronized (DBeaverIcons.class) {
                    CACHE.clear();
                }
            });
        }
        return CACHE.computeIfAbsent(image.getLocation(), location -> draw(display, location));
    }

    private static Image draw(Display display, String location) {
        Image canvas = new Image(display, 16, 16);
        Color key = new Color(display, KEY);
        Color fill = new Color(display, new RGB((location.hashCode() & 0x7fffffff) % 360, 0.6f, 0.75f));
        GC gc = new GC(canvas);
        gc.setAntialias(SWT.OFF);
        gc.setBackground(key);
        gc.fillRectangle(0, 0, 16, 16);
        gc.setBackground(fill);
        gc.fillRoundRectangle(0, 0, 16, 16, 6, 6);
        String name = location.substring(location.lastIndexOf('/') + 1);
        if (!name.isEmpty()) {
            String letter = name.substring(0, 1).toUpperCase(Locale.ROOT);
            gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
            Point extent = gc.textExtent(letter);
            gc.drawString(letter, (16 - extent.x) / 2, (16 - extent.y) / 2, true);
        }
        gc.dispose();
        ImageData data = canvas.getImageData();
        data.transparentPixel = data.palette.getPixel(KEY);
        canvas.dispose();
        key.dispose();
        fill.dispose();
        return new Image(display, data);
    }
}
