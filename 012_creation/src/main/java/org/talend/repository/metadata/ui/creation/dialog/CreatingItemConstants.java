package org.talend.repository.metadata.ui.creation.dialog;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Shared by the creating item dialog: the JSON mapper of the page data.
 */
public class CreatingItemConstants {

    static ObjectMapper objMapper = new ObjectMapper();

}
