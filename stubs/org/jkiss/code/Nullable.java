/* Host workbench stand-in. */
package org.jkiss.code;

public @interface Nullable {
}
