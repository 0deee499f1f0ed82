/* Stand-in for the host workbench's NotNull annotation: plain replacement so the plug-in runs outside the host. */
package org.jkiss.code;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface NotNull {
}
