/* Stand-in for the host workbench's navigator UI messages: plain replacement so the plug-in runs outside the host. */
package org.jkiss.dbeaver.ui.internal;

public class UINavigatorMessages {

    public static String navigator_project_explorer_columns_name_text = "Name";
    public static String navigator_project_explorer_columns_name_description = "Object name";
}
