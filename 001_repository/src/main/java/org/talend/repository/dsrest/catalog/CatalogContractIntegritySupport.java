/*
 * Stores and checks the Catalog contract kept beside a REST metadata item. On import,
 * storeImportedContract confirms that the contract file on disk equals the connection's content.
 * It then builds provenance metadata from the publication through
 * CatalogContractIntegrity.createMetadata, writes it as a sidecar file next to the contract, and
 * registers the sidecar extension on the item. Finally it marks JSON files as binary in the
 * storage folder's Git attributes. The verify methods later read both files back and have
 * CatalogContractIntegrity check the contract, and the connection content, against that metadata.
 * Failures surface as CatalogContractIntegrityException with advice to re-import.
 */
package org.talend.repository.dsrest.catalog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.talend.apifirst.core.contract.CatalogContractIntegrity;
import org.talend.apifirst.core.contract.CatalogContractIntegrityException;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.ReferenceFileItem;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.dsrest.node.RESTDsmRepositoryNodeType;
import org.talend.repository.dsrest.util.FileUtils;
import org.talend.repository.model.api.CatalogPublication;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnectionItem;

/**
 * Studio-side bridge for the verified Qlik Catalog REST descriptor and provenance metadata.
 */
public final class CatalogContractIntegritySupport {

    /**
     * Sidecar extension: for a contract file orders.json the metadata file is
     * orders.catalog.metadata.json in the same folder.
     */
    public static final String METADATA_EXTENSION = "catalog.metadata.json";
    /**
     * Rule written into the Catalog storage folder's .gitattributes so Git treats JSON files there
     * as binary and does not convert their line endings.
     */
    private static final String GIT_ATTRIBUTES_RULE = "*.json binary";

    private CatalogContractIntegritySupport() {
    }

    /**
     * Must run after the contract file and its json reference are saved, because the file is read
     * back and compared byte for byte with the connection content. The metadata write, the
     * reference registration and the attributes update then run in that order, and a failure part
     * way leaves the earlier steps in place.
     */
    public static void storeImportedContract(DataServiceRESTMetadataFileConnectionItem item,
            CatalogPublication publication, IProgressMonitor monitor) throws CoreException {
        if (item == null || publication == null
                || !(item.getConnection() instanceof DataServiceRESTMetadataFileConnection)) {
            throw new IllegalArgumentException("Catalog contract import data is required");
        }
        DataServiceRESTMetadataFileConnection connection =
                (DataServiceRESTMetadataFileConnection) item.getConnection();
        byte[] contractBytes = readContractFile(item);
        if (!Arrays.equals(contractBytes, connection.getFileContent())) {
            throw error("the converted JSON contract was not stored consistently", null);
        }

        // Falls back to the connection's name when the publication name is null or only
        // whitespace.
        String importedTitle = firstNotBlank(publication.getName(), connection.getName());
        // Kept as the date's toString form, or null when the publication has no date.
        String publicationDate = publication.getPublicationDate() == null
                ? null : publication.getPublicationDate().toString();
        CatalogContractIntegrity.PublicationDetails publishedDetails =
                new CatalogContractIntegrity.PublicationDetails(publication.getPublicationId(),
                        publication.getSpaceId(), publication.getSpace(), importedTitle,
                        publication.getVersion(), publication.getRepositoryName(),
                        publication.getFolderPath(), publicationDate, publication.getPublicationComment(),
                        publication.getPublisher(), publication.getVersionId(), publication.getApiId());
        // Metadata is derived from the bytes read from disk, which the check above has shown to
        // equal the connection content.
        byte[] metadataBytes = CatalogContractIntegrity.createMetadata(contractBytes, publishedDetails);
        writeReferenceFile(item, METADATA_EXTENSION, metadataBytes, monitor);
        // Registering the extension is what lets readReferenceFile find the sidecar later; an
        // existing registration is left alone.
        ensureReference(item, METADATA_EXTENSION);
        ensureGitAttributes(item, monitor);
    }

    /**
     * Checks both the file bytes and the connection's in-memory content against the sidecar
     * metadata, so either an edited file or a differing model fails. The returned Resources holds
     * copies of the file bytes, not of the connection content.
     */
    public static Resources verify(DataServiceRESTMetadataFileConnectionItem item) {
        if (item == null || !(item.getConnection() instanceof DataServiceRESTMetadataFileConnection)) {
            throw error("the Catalog metadata item is unavailable", null);
        }
        DataServiceRESTMetadataFileConnection connection =
                (DataServiceRESTMetadataFileConnection) item.getConnection();
        byte[] contractBytes = readContractFile(item);
        byte[] metadataBytes = readReferenceFile(item, METADATA_EXTENSION);
        CatalogContractIntegrity.verify(contractBytes, metadataBytes);
        CatalogContractIntegrity.verify(connection.getFileContent(), metadataBytes);
        return new Resources(contractBytes, metadataBytes);
    }

    /**
     * Resolves the item by id and runs the item check, then also checks the given connection,
     * whose content may differ from the stored item's. The owner is verified before a null
     * connection is reported.
     */
    public static Resources verify(String repositoryId, DataServiceRESTMetadataFileConnection connection) {
        DataServiceRESTMetadataFileConnectionItem owner = findOwner(repositoryId);
        if (owner == null) {
            throw error("the Catalog metadata item cannot be resolved", null);
        }
        Resources resources = verify(owner);
        if (connection == null) {
            throw error("the Catalog connection is unavailable", null);
        }
        CatalogContractIntegrity.verify(connection.getFileContent(), resources.getMetadataBytes());
        return resources;
    }

    private static DataServiceRESTMetadataFileConnectionItem findOwner(String repositoryId) {
        // Null or blank ids resolve to nothing, which the caller turns into an integrity error.
        if (repositoryId == null || repositoryId.trim().isEmpty()) {
            return null;
        }
        try {
            IRepositoryViewObject object = ProxyRepositoryFactory.getInstance().getLastVersion(repositoryId);
            if (object == null || object.getProperty() == null
                    || !(object.getProperty().getItem() instanceof DataServiceRESTMetadataFileConnectionItem)) {
                return null;
            }
            return (DataServiceRESTMetadataFileConnectionItem) object.getProperty().getItem();
        } catch (Exception exception) {
            throw error("the Catalog metadata item '" + repositoryId + "' cannot be resolved", exception);
        }
    }

    /**
     * Both the registration on the item and the file on disk are required; either one missing is
     * an integrity error, as is a read failure.
     */
    private static byte[] readReferenceFile(DataServiceRESTMetadataFileConnectionItem item,
            String extension) {
        if (!hasReference(item, extension)) {
            throw error("required sidecar file *.'" + extension + "' is not registered", null);
        }
        IFile file = getReferenceFile(item, extension);
        if (file == null || !file.exists()) {
            String fileName = file == null ? extension : file.getName();
            throw error("required sidecar file '" + fileName + "' is missing", null);
        }
        // With force set to true, the read goes ahead even when the workspace is out of sync with
        // the file system.
        try (InputStream input = file.getContents(true)) {
            return input.readAllBytes();
        } catch (CoreException | IOException exception) {
            throw error("required sidecar file '" + file.getName() + "' cannot be read",
                    exception);
        }
    }

    private static byte[] readContractFile(DataServiceRESTMetadataFileConnectionItem item) {
        if (!hasReference(item, "json")) {
            throw error("the converted JSON contract is not registered", null);
        }
        IFile file = FileUtils.getProjectFile(item);
        if (file == null || !file.exists()) {
            String fileName = file == null ? "json" : file.getName();
            throw error("the converted JSON contract file '" + fileName + "' is missing", null);
        }
        try (InputStream input = file.getContents(true)) {
            return input.readAllBytes();
        } catch (CoreException | IOException exception) {
            throw error("the converted JSON contract file '" + file.getName() + "' cannot be read",
                    exception);
        }
    }

    /**
     * Overwrites an existing sidecar without keeping local history, or creates it; the force flag
     * lets the write proceed even if the workspace is out of sync.
     */
    private static void writeReferenceFile(DataServiceRESTMetadataFileConnectionItem item,
            String extension, byte[] content, IProgressMonitor monitor) throws CoreException {
        IFile file = getReferenceFile(item, extension);
        ByteArrayInputStream input = new ByteArrayInputStream(content);
        if (file.exists()) {
            file.setContents(input, true, false, monitor);
        } else {
            file.create(input, true, monitor);
        }
    }

    private static IFile getReferenceFile(DataServiceRESTMetadataFileConnectionItem item,
            String extension) {
        IFile definitionFile = FileUtils.getProjectFile(item);
        String definitionName = definitionFile.getName();
        // Strips only the last extension: orders.v2.json gives orders.v2, so the sidecar is
        // orders.v2.catalog.metadata.json. A name whose only dot is at index 0 keeps the whole
        // name as its base.
        int dot = definitionName.lastIndexOf('.');
        String baseName = dot > 0 ? definitionName.substring(0, dot) : definitionName;
        return definitionFile.getParent().getFile(new Path(baseName + '.' + extension));
    }

    /**
     * Adds a reference only when none with this extension exists, so repeated imports do not
     * duplicate it.
     */
    private static void ensureReference(Item item, String extension) {
        if (hasReference(item, extension)) {
            return;
        }
        ReferenceFileItem reference = PropertiesFactory.eINSTANCE.createReferenceFileItem();
        reference.setExtension(extension);
        item.getReferenceResources().add(reference);
    }

    private static boolean hasReference(Item item, String extension) {
        for (Object resource : item.getReferenceResources()) {
            if (resource instanceof ReferenceFileItem
                    && extension.equals(((ReferenceFileItem) resource).getExtension())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The attributes file sits in the Catalog storage root under the REST metadata folder. It is
     * left untouched when any trimmed line already equals the rule; otherwise the rule is appended
     * on its own line.
     */
    private static void ensureGitAttributes(DataServiceRESTMetadataFileConnectionItem item,
            IProgressMonitor monitor) throws CoreException {
        IProject project = FileUtils.getProjectFile(item).getProject();
        IPath attributesPath = new Path(RESTDsmRepositoryNodeType.METADATA_DATASERVICES_REST.getFolder())
                .append(CatalogFolderSupport.getStorageRootPath()).append(".gitattributes");
        IFile attributes = project.getFile(attributesPath);
        // Stays empty when the file does not exist yet, so the new file holds just the rule and a
        // line separator.
        byte[] existing = new byte[0];
        if (attributes.exists()) {
            try (InputStream input = attributes.getContents(true)) {
                existing = input.readAllBytes();
            } catch (IOException exception) {
                throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.dsrest",
                        "Unable to read Catalog .gitattributes", exception));
            }
            if (Arrays.stream(new String(existing, StandardCharsets.UTF_8).split("\\R"))
                    .map(String::trim).anyMatch(GIT_ATTRIBUTES_RULE::equals)) {
                return;
            }
        }

        // The capacity is only a starting size; the stream grows if the line separators need more
        // than the two spare bytes.
        ByteArrayOutputStream updated = new ByteArrayOutputStream(
                existing.length + GIT_ATTRIBUTES_RULE.length() + 2);
        try {
            updated.write(existing);
            // Starts a new line when the content does not end in a line break: existing "*.txt
            // text" with no newline becomes "*.txt text", separator, "*.json binary", separator.
            if (existing.length > 0 && existing[existing.length - 1] != '\n'
                    && existing[existing.length - 1] != '\r') {
                updated.write(System.lineSeparator().getBytes(StandardCharsets.US_ASCII));
            }
            updated.write(GIT_ATTRIBUTES_RULE.getBytes(StandardCharsets.US_ASCII));
            updated.write(System.lineSeparator().getBytes(StandardCharsets.US_ASCII));
        } catch (IOException exception) {
            throw new CoreException(new Status(IStatus.ERROR, "org.talend.repository.dsrest",
                    "Unable to update Catalog .gitattributes", exception));
        }
        ByteArrayInputStream input = new ByteArrayInputStream(updated.toByteArray());
        if (attributes.exists()) {
            attributes.setContents(input, true, false, monitor);
        } else {
            attributes.create(input, true, monitor);
        }
    }

    private static String firstNotBlank(String first, String second) {
        return first == null || first.trim().isEmpty() ? second : first;
    }

    /**
     * Every failure message carries the detail and ends with the same advice to re-import the
     * contract.
     */
    private static CatalogContractIntegrityException error(String detail, Throwable cause) {
        String message = "Catalog API contract integrity verification failed: " + detail
                + ". Re-import the published contract from Qlik Catalog.";
        return cause == null ? new CatalogContractIntegrityException(message)
                : new CatalogContractIntegrityException(message, cause);
    }

    /**
     * Arrays are copied on construction and on each getter call, so callers cannot change the
     * bytes that were verified.
     */
    public static final class Resources {

        private final byte[] contractBytes;

        private final byte[] metadataBytes;

        private Resources(byte[] contractBytes, byte[] metadataBytes) {
            this.contractBytes = Arrays.copyOf(contractBytes, contractBytes.length);
            this.metadataBytes = Arrays.copyOf(metadataBytes, metadataBytes.length);
        }

        public byte[] getContractBytes() {
            return Arrays.copyOf(contractBytes, contractBytes.length);
        }

        public byte[] getMetadataBytes() {
            return Arrays.copyOf(metadataBytes, metadataBytes.length);
        }
    }
}
