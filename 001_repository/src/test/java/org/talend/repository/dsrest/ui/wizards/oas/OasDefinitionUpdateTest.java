/*
 * Checks that OasValidator.getOASManager respects the version flag. The same Swagger 2.0 file gets
 * an ERROR translation status when true is passed and SUCCESS when false is passed.
 */
package org.talend.repository.dsrest.ui.wizards.oas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.designer.oas.external.IOASDecoder;

/**
 * The validation of an OpenAPI file as the version the user chose.
 */
class OasDefinitionUpdateTest {

    @Test
    void swagger2FileIsRefusedAsOpenApi3(@TempDir Path dir) throws Exception {
        // A minimal Swagger 2.0 document with an empty paths object, enough to be read as that
        // older version.
        Path file = Files.writeString(dir.resolve("old.json"),
                "{\"swagger\":\"2.0\",\"info\":{\"title\":\"Old\",\"version\":\"1\"},\"paths\":{}}");
        assertEquals(IOASDecoder.ETranslationStatus.ERROR,
                OasValidator.getInstance().getOASManager(file, true, null).getTranslationStatus());
        assertEquals(IOASDecoder.ETranslationStatus.SUCCESS,
                OasValidator.getInstance().getOASManager(file, false, null).getTranslationStatus());
    }
}
