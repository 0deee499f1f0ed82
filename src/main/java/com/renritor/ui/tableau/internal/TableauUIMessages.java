/*
 * Holds the localized UI strings for the Tableau integration as public static fields that Eclipse
 * NLS fills in. On first class initialization, the static block loads the properties bundle named
 * by BUNDLE_NAME. It gives each field the value whose key matches the field name exactly, so
 * renaming a field means renaming its key in every locale file. Callers read the fields directly;
 * for example, the custom query editor uses change_association as a job name.
 */
package com.renritor.ui.tableau.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Messages
 */
public class TableauUIMessages extends NLS {
    /**
     * Base name of the properties bundle. It must match that file's package path and base name, or
     * none of the fields get bundle values.
     */
    private static final String BUNDLE_NAME = "com.renritor.ui.tableau.internal.TableauUIMessages"; //$NON-NLS-1$

    /**
     * Fields are grouped by the UI area they serve: settings and profiles, server configuration
     * and authentication, associations, object information, revisions, and editor errors. The
     * grouping and order have no effect on loading.
     */
    public static String settings;
    
    /**
     * Fields must stay public, static and non-final, because NLS assigns them by reflection at
     * load time and could not set a final field.
     */
    public static String integration_enabled;
    public static String integration_enabled_tip;
    public static String profiles;
    public static String profile_name;
    public static String site_url;
    public static String profile_add;
    public static String profile_remove;
    public static String profile_edit;
    public static String profile_create;
    public static String profile_delete_title;
    public static String profile_delete_confirm;
    public static String test_connection;
    public static String connection_success;
    public static String connection_success_message;
    public static String error_title;
    public static String error_profile_save;
    public static String error_profile_load;
    public static String error_connection;
    public static String error_view;
    
    public static String configuration;
    public static String auto_associate;
    public static String auto_associate_tip;
    public static String show_sites;
    public static String site_id;
    public static String trust_certificate;
    public static String trust_certificate_tip;
    public static String server_configuration;
    public static String authentication;
    public static String type;
    public static String user_password;
    public static String personal_token;
    public static String user_name;
    public static String password;
    public static String token_name;
    public static String token_value;

    public static String profile;
    public static String associated_connections;
    public static String site;
    public static String data_source;
    public static String connection;
    public static String link_connection;
    public static String unlink_connection;
    public static String select_connection;
    public static String unlink_confirm;
    public static String error_unlink;
    public static String error_link;
    public static String error_site_load;
    
    public static String tableau_connection;
    public static String database_connections;
    public static String link_database_connection;
    public static String edit_connection;
    public static String properties;
    public static String data_source_edit;
    
    public static String information;
    public static String information_tip;
    public static String id;
    public static String name;
    public static String description;
    public static String created_at;
    public static String updated_at;
    public static String project;
    public static String web_page;
    
    public static String revisions;
    public static String number;
    public static String time;
    public static String publisher;
    public static String size;
    public static String not_available;
    public static String error_revisions;
    
    public static String association;
    public static String error_details;
    public static String error_workbook_source;
    public static String error_workbook_editor;
    public static String unsupported_connection;
    public static String new_connection_name;
    public static String error_connection_create;
    public static String change_association;
    public static String error_query_editor;
    public static String table_finder;
    public static String excel_table_finder;
    public static String error_excel_file;
    public static String error_excel_driver;
    public static String error_excel_sheet;
    public static String error_excel_node;
    public static String error_table;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, TableauUIMessages.class);
    }

    /**
     * Private constructor, because the class is only a holder for static fields and is never
     * instantiated.
     */
    private TableauUIMessages() {
    }

}
