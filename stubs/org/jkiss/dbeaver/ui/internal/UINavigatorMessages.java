/* Stand-in for the host workbench's UINavigatorMessages. */
package org.jkiss.dbeaver.ui.internal;

public class UINavigatorMessages {

    public static String navigator_project_explorer_columns_name_text = "Name";
    public static String navigator_project_explorer_columns_name_description = "Object name";
}
