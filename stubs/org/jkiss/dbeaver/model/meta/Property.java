/* Host workbench stand-in. */
package org.jkiss.dbeaver.model.meta;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
    String name() default "";
    int order() default 0;
}
