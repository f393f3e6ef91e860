package org.talend.repository.dsrest.ui.wizards.oas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.apifirst.core.contract.ApiContractLoader;
import org.talend.apifirst.core.diff.ApiDiffEntry;
import org.talend.apifirst.core.diff.DiffStatus;
import org.talend.apifirst.core.diff.OpenApiDiffService;
import org.talend.apifirst.core.model.OperationKey;
import org.talend.designer.oas.external.IOASDecoder;
import org.talend.designer.oas.external.RestAPIMapping;
import org.talend.repository.dsrest.apifirst.model.ApiOperationUpdatePlan;
import org.talend.repository.dsrest.apifirst.model.OperationToComponentBind;
import org.talend.repository.dsrest.apifirst.utils.ApiOperationUpdatePlanner;
import org.talend.repository.model.APIVersion;
import org.talend.repository.model.ESourceType;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection;
import org.talend.repository.model.dsrest.DsrestFactory;

/**
 * A REST metadata connection made from an OpenAPI file, then updated from a changed file.
 */
class OasDefinitionUpdateTest {

    private static final String V1 = "openapi: 3.0.1\ninfo: {title: Pets, version: '1', description: Pet store}\n"
            + "paths:\n  /pets:\n    get: {operationId: listPets, responses: {'200': {description: ok}}}\n"
            + "    post: {operationId: addPet, responses: {'201': {description: created}}}\n"
            + "  /pets/{id}:\n    get:\n      operationId: getPet\n"
            + "      parameters: [{name: id, in: path, required: true, schema: {type: integer}}]\n"
            + "      responses: {'200': {description: ok}}\n";

    private static final String V2 = V1.replace("    post: {operationId: addPet, responses: {'201': {description: created}}}\n", "")
            + "  /owners:\n    get: {operationId: listOwners, responses: {'200': {description: ok}}}\n";

    @Test
    void connectionHoldsTheOperationsAndAnUpdateReportsAddedAndRemovedOnes(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("pets.yaml"), V1);
        IOASDecoder decoder = OasValidator.getInstance().getOASManager(file, true, null);
        assertEquals(IOASDecoder.ETranslationStatus.SUCCESS, decoder.getTranslationStatus());
        assertEquals("Pets", decoder.getName());

        DataServiceRESTMetadataFileConnection connection = DsrestFactory.eINSTANCE.createDataServiceRESTMetadataFileConnection();
        connection.setFileContent(decoder.getAsOAS3());
        connection.setVersion(APIVersion.OAS_3.getApiVersion());
        connection.setSourceType(ESourceType.LOCAL_FILE.getSourceType());
        DataServiceRESTMetadataFileConnection saved = saveAndLoad(connection, dir);
        assertArrayEquals(V1.getBytes(StandardCharsets.UTF_8), saved.getFileContent());
        assertEquals("LOCAL_FILE", saved.getSourceType());

        Path savedFile = Files.write(dir.resolve("saved.yaml"), saved.getFileContent());
        Map<String, RestAPIMapping> mappings = OasValidator.getInstance().getOASManager(savedFile, true, null).getMappings();
        assertEquals(List.of("get|pets", "post|pets", "get|pets/{id}"), new ArrayList<>(mappings.keySet()));

        ApiContractLoader loader = new ApiContractLoader();
        List<ApiDiffEntry> diff = new OpenApiDiffService().diff(
                loader.loadFromString(new String(saved.getFileContent(), StandardCharsets.UTF_8), null).getOpenApi(),
                loader.loadFromString(V2, null).getOpenApi());
        Map<DiffStatus, List<OperationKey>> byStatus = diff.stream().collect(
                Collectors.groupingBy(ApiDiffEntry::getStatus, Collectors.mapping(ApiDiffEntry::getOperationKey, Collectors.toList())));
        assertEquals(List.of(new OperationKey("/owners", "GET")), byStatus.get(DiffStatus.NEW));
        assertEquals(List.of(new OperationKey("/pets", "POST")), byStatus.get(DiffStatus.REMOVED));

        List<OperationToComponentBind> current = List.of(bind("/pets", "GET", "tAPIOperation_1"),
                bind("/pets", "POST", "tAPIOperation_2"), bind("/pets/{id}", "GET", "tAPIOperation_3"));
        List<OperationToComponentBind> updated = List.of(bind("/pets", "GET", "tAPIOperation_1"),
                bind("/pets/{id}", "GET", "tAPIOperation_3"), bind("/owners", "GET", "<NEW>"));
        ApiOperationUpdatePlan plan = ApiOperationUpdatePlanner.buildUpdatePlan(current, updated);
        assertEquals(List.of("tAPIOperation_2"), plan.getRemovedComponents());
        assertEquals(byStatus.get(DiffStatus.NEW), plan.getNewOperations());
    }

    @Test
    void swagger2FileIsRefusedAsOpenApi3(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("old.json"),
                "{\"swagger\":\"2.0\",\"info\":{\"title\":\"Old\",\"version\":\"1\"},\"paths\":{}}");
        assertEquals(IOASDecoder.ETranslationStatus.ERROR,
                OasValidator.getInstance().getOASManager(file, true, null).getTranslationStatus());
        assertEquals(IOASDecoder.ETranslationStatus.SUCCESS,
                OasValidator.getInstance().getOASManager(file, false, null).getTranslationStatus());
    }

    private static OperationToComponentBind bind(String path, String method, String component) {
        return new OperationToComponentBind(new OperationKey(path, method), null, component);
    }

    private static DataServiceRESTMetadataFileConnection saveAndLoad(DataServiceRESTMetadataFileConnection connection,
            Path dir) throws Exception {
        ResourceSetImpl set = new ResourceSetImpl();
        set.getResourceFactoryRegistry().getExtensionToFactoryMap().put("*", new XMIResourceFactoryImpl());
        URI uri = URI.createFileURI(dir.resolve("connection.item").toString());
        Resource resource = set.createResource(uri);
        resource.getContents().add(connection);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        resource.save(out, null);
        Resource loaded = new XMIResourceFactoryImpl().createResource(uri);
        loaded.load(new java.io.ByteArrayInputStream(out.toByteArray()), null);
        return (DataServiceRESTMetadataFileConnection) loaded.getContents().get(0);
    }
}
