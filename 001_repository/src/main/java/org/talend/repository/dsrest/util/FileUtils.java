package org.talend.repository.dsrest.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.talend.core.model.properties.Item;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.model.APIVersion;
import org.talend.repository.model.URIHelper;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection;

/**
 * Files of the REST API metadata: the definition file of an item in the project, and the temporary files the wizards
 * and the drop handler write.
 */
public final class FileUtils {

    private static final String TEMP_FOLDER_PREFIX = "dsrest-wizard"; //$NON-NLS-1$

    private static Path tempFolder;

    private FileUtils() {
    }

    /**
     * The item's definition file: the ".json" reference file beside the item in the project.
     */
    public static IFile getProjectFile(Item item) {
        return URIHelper.getFile(new XmiResourceManager().getReferenceFileURI(item, "json")); //$NON-NLS-1$
    }

    /**
     * Writes the definition held by the connection to a new temporary file.
     */
    public static File initFileContent(DataServiceRESTMetadataFileConnection connection) throws IOException {
        boolean swagger2 = APIVersion.OAS_SWAGGER_2.getApiVersion().equals(connection.getVersion());
        Path file = Files.createTempFile(getTempFolder(), swagger2 ? "swagger" : "openapi", ".json"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        Files.write(file, connection.getFileContent());
        return file.toFile();
    }

    /**
     * Stores the content of the definition file in the connection, with its OpenAPI version.
     */
    public static void setFileContentByAPIDefinitionType(DataServiceRESTMetadataFileConnection connection, File file,
            boolean isOas3) {
        try {
            connection.setFileContent(Files.readAllBytes(file.toPath()));
            connection.setVersion(isOas3 ? APIVersion.OAS_3.getApiVersion() : APIVersion.OAS_SWAGGER_2.getApiVersion());
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to read " + file, e); //$NON-NLS-1$
        }
    }

    /**
     * Deletes the temporary files written so far.
     */
    public static synchronized void deleteWizardTempFiles() throws IOException {
        if (tempFolder == null || !Files.exists(tempFolder)) {
            return;
        }
        try (Stream<Path> files = Files.walk(tempFolder)) {
            for (Path p : (Iterable<Path>) files.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(p);
            }
        }
        tempFolder = null;
    }

    private static synchronized Path getTempFolder() throws IOException {
        if (tempFolder == null || !Files.exists(tempFolder)) {
            tempFolder = Files.createTempDirectory(TEMP_FOLDER_PREFIX);
        }
        return tempFolder;
    }
}
