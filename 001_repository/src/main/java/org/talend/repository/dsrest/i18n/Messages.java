/*
 * Holds the translatable texts of the plug-in as public static String fields that NLS fills when
 * the class is first loaded. Each field takes the value of the property whose key is exactly the
 * field's name. A field with no matching key gets a placeholder text naming the missing key rather
 * than null, and a key with no field is ignored. Adding a text therefore needs both a field here
 * and a line with the same key in the properties file.
 */
package org.talend.repository.dsrest.i18n;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the REST API metadata plug-in, read from messages.properties beside this class.
 */
public class Messages extends NLS {

    /**
     * Base name of the bundle: the dots become path separators and ".properties" is appended.
     * Locale variants such as messages_fr.properties are tried before the default file.
     */
    private static final String BUNDLE_NAME = "org.talend.repository.dsrest.i18n.messages"; //$NON-NLS-1$

    /**
     * Fields are sorted by name and grouped by the screen or class that shows them. Renaming one
     * without its key leaves it with the placeholder text.
     */
    public static String API_file;

    public static String API_version_OAS_3;

    public static String API_version_OAS_Swagger_2;

    public static String CatalogFolder_error;

    public static String CatalogPublicationDialog_all_spaces;

    public static String CatalogPublicationDialog_api_name;

    public static String CatalogPublicationDialog_filter;

    public static String CatalogPublicationDialog_folder_path;

    public static String CatalogPublicationDialog_message;

    public static String CatalogPublicationDialog_publication_comment;

    public static String CatalogPublicationDialog_publication_date;

    public static String CatalogPublicationDialog_publisher;

    public static String CatalogPublicationDialog_repository;

    public static String CatalogPublicationDialog_space;

    public static String CatalogPublicationDialog_space_column;

    public static String CatalogPublicationDialog_title;

    public static String CatalogPublicationDialog_version;

    public static String Dialog_message_validation_problems;

    public static String Dialog_title_API_validation_problems;

    public static String Link_get_validation_details;

    public static String OASImporter_Dialog_msg_no_suitable_decoder;

    public static String OASImporter_Dialog_title_OAS_import_error;

    public static String OasValidator_Error_No_valid_decoder;

    public static String OasValidator_Waiting_message_OAS_validation;

    public static String RESTDsmDragAndDropHandler_Dialog_msg_confirm_init;

    public static String RESTDsmDragAndDropHandler_Dialog_msg_error_init;

    public static String RESTDsmDragAndDropHandler_Dialog_msg_error_init_failed;

    public static String RESTDsmDragAndDropHandler_Dialog_msg_error_no_suitable_decoder;

    public static String RESTDsmDragAndDropHandler_Dialog_title_confirm_init;

    public static String RESTDsmDragAndDropHandler_Dialog_title_error_init;

    public static String WizardDialogOAS_title;

    public static String WizardError_API_not_found;

    public static String WizardError_API_validation_error;

    public static String WizardError_cloud_conf_missing;

    public static String WizardError_cloud_conf_missing_details;

    public static String WizardError_empty_list;

    public static String WizardError_invalid_file;

    public static String WizardError_invalid_oas_file;

    public static String WizardError_license_problem;

    public static String WizardError_license_problem_details;

    public static String WizardError_network_issue;

    public static String WizardError_network_issue_details;

    public static String WizardPageAPIDefinition_description;

    public static String WizardPageAPIDefinition_title;

    public static String WizardPageCatalogProperties_description;

    public static String WizardPageCatalogProperties_title;

    public static String WizardPageOASProperties_description;

    public static String WizardPageOASProperties_title;

    /**
     * The odd suffix is part of the key and must stay identical in the properties file.
     */
    public static String WizardPageOasFileForm_0;

    public static String WizardPageOasFileForm_Error_message_OAS_validation;

    public static String WizardPageOasFileForm_Group_file_settings;

    public static String WizardPageOasTypeChoice_Group_API_List;

    public static String WizardPageOasTypeChoice_Group_Definition_source;

    public static String WizardPageOasTypeChoice_Import_from_API_Designer;

    public static String WizardPageOasTypeChoice_Import_from_file;

    public static String WizardPageOasTypeChoice_Table_column_API_Last_modified;

    public static String WizardPageOasTypeChoice_Table_column_API_Name;

    public static String WizardPageOasTypeChoice_Table_column_API_Owner;

    public static String WizardPageOasTypeChoice_Table_column_API_Path;

    static {
        // Runs once, on first use of any field, so every field is filled before code reads it. If
        // the properties file cannot be found, every field holds its placeholder text.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, so the class is only a holder of static fields and is never instantiated.
     */
    private Messages() {
    }
}
