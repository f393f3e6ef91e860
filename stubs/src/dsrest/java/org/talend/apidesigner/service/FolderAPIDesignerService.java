// Stand-in for the host's API Designer and Catalog cloud services: the service answers from a folder named by the
// setting host.apiDesigner.folder instead of the cloud. Without the setting it refuses as the cloud service does
// without its configuration; a folder that is not there is a server that cannot be reached.
// <folder>/designer/<id>.json|yaml: the API definitions of the designer (name: the id; owner and last
// modification: those of the file). <folder>/catalog/<publicationId>.properties: a Catalog publication (spaceId,
// space, name, version, repositoryName, folderPath, publicationDate as 2024-05-01T10:15:30, publicationComment,
// publisher, versionId, apiId, projectId, published), its contract beside it as <publicationId>.json|yaml.
package org.talend.apidesigner.service;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import org.eclipse.jface.wizard.IWizardContainer;
import org.talend.repository.model.api.APIDefinition;
import org.talend.repository.model.api.CatalogContract;
import org.talend.repository.model.api.CatalogPublication;
import org.talend.repository.model.api.IAPIDesignerService;
import org.talend.repository.model.api.exceptions.APIDesignerException;
import org.talend.repository.model.api.exceptions.MissingCloudConfigurationException;
import org.talend.repository.model.api.exceptions.NetworkException;

public class FolderAPIDesignerService implements IAPIDesignerService {

    public static final String FOLDER_SETTING = "host.apiDesigner.folder"; //$NON-NLS-1$

    private static final String[] EXTENSIONS = { ".json", ".yaml", ".yml" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    @Override
    public List<APIDefinition> getAPIList(IWizardContainer monitor) {
        List<APIDefinition> definitions = new ArrayList<>();
        Path designer = folder().resolve("designer"); //$NON-NLS-1$
        if (!Files.isDirectory(designer)) {
            return definitions;
        }
        try (Stream<Path> files = Files.list(designer)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                String id = idOf(file);
                if (id != null) {
                    definitions.add(new APIDefinition(id, id, "designer/" + file.getFileName(), //$NON-NLS-1$
                            new APIDefinition.Owner(Files.getOwner(file).getName()),
                            ZonedDateTime.ofInstant(Files.getLastModifiedTime(file).toInstant(), ZoneOffset.UTC)));
                }
            }
        } catch (IOException e) {
            throw new NetworkException(e.getMessage());
        }
        return definitions;
    }

    /** Downloads the definition: a copy in a temporary file. */
    @Override
    public Path getAPIFromId(String definitionId, IWizardContainer monitor) {
        Path definition = find(folder().resolve("designer"), definitionId); //$NON-NLS-1$
        try {
            Path copy = Files.createTempFile(definitionId + "-", extensionOf(definition)); //$NON-NLS-1$
            return Files.copy(definition, copy, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new NetworkException(e.getMessage());
        }
    }

    @Override
    public String getAPIDocumentationURLFromId(String definitionId) {
        return find(folder().resolve("designer"), definitionId).toUri().toString(); //$NON-NLS-1$
    }

    @Override
    public String getAPIDesignerURLFromId(String definitionId) {
        return find(folder().resolve("designer"), definitionId).toUri().toString(); //$NON-NLS-1$
    }

    @Override
    public String getAPITesterURLFromId(String definitionId, String importCodeToTest) {
        return getAPIDesignerURLFromId(definitionId) + "?import=" + importCodeToTest; //$NON-NLS-1$
    }

    @Override
    public CatalogPublication getCatalogPublication(String publicationId, IWizardContainer monitor) {
        Properties p = publication(publicationId);
        String date = p.getProperty("publicationDate"); //$NON-NLS-1$
        return new CatalogPublication(publicationId, p.getProperty("spaceId"), p.getProperty("space"), //$NON-NLS-1$ //$NON-NLS-2$
                p.getProperty("name"), p.getProperty("version"), p.getProperty("repositoryName"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                p.getProperty("folderPath"), date == null ? null : LocalDateTime.parse(date), //$NON-NLS-1$
                p.getProperty("publicationComment"), p.getProperty("publisher"), p.getProperty("versionId"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                p.getProperty("apiId")); //$NON-NLS-1$
    }

    @Override
    public CatalogContract getCatalogContract(String publicationId, IWizardContainer monitor) {
        Properties p = publication(publicationId);
        Path contract = find(folder().resolve("catalog"), publicationId); //$NON-NLS-1$
        try {
            return new CatalogContract(p.getProperty("projectId"), p.getProperty("apiId"), p.getProperty("name"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    Boolean.parseBoolean(p.getProperty("published", "true")), //$NON-NLS-1$ //$NON-NLS-2$
                    new String(Files.readAllBytes(contract), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new NetworkException(e.getMessage());
        }
    }

    /** The contract content in a temporary file: JSON when it reads as a JSON object, else YAML. */
    @Override
    public Path convertCatalogContract(CatalogContract contract) {
        if (contract == null || contract.getContent() == null) {
            throw new APIDesignerException("The Catalog contract has no content"); //$NON-NLS-1$
        }
        String extension = contract.getContent().stripLeading().startsWith("{") ? ".json" : ".yaml"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        try {
            Path file = Files.createTempFile("catalog-" + contract.getApiId() + "-", extension); //$NON-NLS-1$ //$NON-NLS-2$
            return Files.write(file, contract.getContent().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new APIDesignerException(e.getMessage());
        }
    }

    private static Path folder() {
        String setting = System.getProperty(FOLDER_SETTING);
        if (setting == null || setting.isBlank()) {
            throw new MissingCloudConfigurationException("No API service configured (" + FOLDER_SETTING + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        Path folder = Paths.get(setting);
        if (!Files.isDirectory(folder)) {
            throw new NetworkException("The API service cannot be reached: " + folder); //$NON-NLS-1$
        }
        return folder;
    }

    private static Properties publication(String publicationId) {
        Path file = folder().resolve("catalog").resolve(publicationId + ".properties"); //$NON-NLS-1$ //$NON-NLS-2$
        if (!Files.isRegularFile(file)) {
            throw new APIDesignerException("No Catalog publication " + publicationId); //$NON-NLS-1$
        }
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            p.load(in);
        } catch (IOException e) {
            throw new NetworkException(e.getMessage());
        }
        return p;
    }

    /** The file of that id (its name less a definition extension) in the folder. */
    private static Path find(Path folder, String id) {
        for (String extension : EXTENSIONS) {
            Path file = folder.resolve(id + extension);
            if (Files.isRegularFile(file)) {
                return file;
            }
        }
        throw new APIDesignerException("No API definition " + id); //$NON-NLS-1$
    }

    private static String idOf(Path file) {
        String name = file.getFileName().toString();
        String extension = extensionOf(file);
        return Files.isRegularFile(file) && !extension.isEmpty() ? name.substring(0, name.length() - extension.length())
                : null;
    }

    private static String extensionOf(Path file) {
        String name = file.getFileName().toString();
        for (String extension : EXTENSIONS) {
            if (name.endsWith(extension)) {
                return extension;
            }
        }
        return ""; //$NON-NLS-1$
    }
}
