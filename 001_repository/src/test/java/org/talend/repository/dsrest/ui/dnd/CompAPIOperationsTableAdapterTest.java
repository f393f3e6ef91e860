/*
 * Drives CompAPIOperationsTableAdapter.updateNodeSettings on a tAPIContract node that contractNode
 * builds inside a job of the logged-on project. Each test registers a callback with
 * DsRestFixture.whenOpen before calling updateNodeSettings, because the mapping dialog opens
 * during that call and is answered by the callback. The tests then read back what the adapter
 * wrote on the node: where the contract came from, the scheme table shown in the dialog, the
 * definition file copied into the job, and one tAPIOperation component per operation.
 */
package org.talend.repository.dsrest.ui.dnd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talend.core.model.components.BasicComponent;
import org.talend.core.model.process.INode;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.utils.JobUtil;
import org.talend.designer.core.apifirst.ApiContractNodeResolver;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.ui.editor.nodecontainer.NodeContainer;
import org.talend.designer.core.ui.editor.nodes.Node;
import org.talend.designer.core.ui.editor.process.Process;
import org.talend.repository.dsrest.DsRestFixture;
import org.talend.repository.model.ESourceType;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnection;
import org.talend.repository.model.dsrest.DataServiceRESTMetadataFileConnectionItem;

/** A contract node of a job refreshed from an OpenAPI file, through the operations mapping dialog. */
class CompAPIOperationsTableAdapterTest {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards, so contract files
     * written here do not carry over between tests.
     */
    @TempDir
    Path files;

    /** A tAPIContract node in a job of a new project, as the job designer holds it. */
    private static Node contractNode() throws Exception {
        // Logon has to come first because the job is built from the property of the first stored
        // process; get(0) assumes the logged-on project holds at least one process.
        DsRestFixture.logon();
        Process job = new Process(ProxyRepositoryFactory.getInstance().getAll(ERepositoryObjectType.PROCESS).get(0).getProperty());
        BasicComponent contract = new BasicComponent("tAPIContract", "DI"); //$NON-NLS-1$ //$NON-NLS-2$
        // The parameters the tests read back are declared here with empty values, so the node has
        // them before the adapter fills them in.
        for (String name : new String[] { "API_DEFINITION_FILE", "API_CONTRACT_DIGEST", "API_CONTRACT_VERSION", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                "SERVER_PORT", "API_BASE_PATH", "REST_ENDPOINT", "API_CONTRACT_SOURCE_TYPE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "API_CONTRACT_REPOSITORY_VERSION", "API_ID", ApiContractNodeResolver.REPOSITORY_ID_PARAMETER }) { //$NON-NLS-1$ //$NON-NLS-2$
            contract.addParameter(name, ""); //$NON-NLS-1$
        }
        // The operations table is a list of row maps that starts empty; after a confirmed refresh
        // the last test expects one row per operation.
        contract.addParameter("API_OPERATIONS_TABLE", new ArrayList<Map<String, Object>>()); //$NON-NLS-1$
        Node node = new Node(contract, job);
        // Wrapping the node in a container puts it among job.getGraphicalNodes(), which the last
        // test filters to find the components the adapter creates.
        job.addNodeContainer(new NodeContainer(node));
        return node;
    }

    /** A contract taken from a stored REST API definition: the node records its source, version and API id. */
    @Test
    void aContractFromTheRepositoryRecordsWhereItCameFrom() throws Exception {
        Node node = contractNode();
        // The assertions below expect this stored item to report source API_DESIGNER, version 0.1
        // and API id pets-id.
        DataServiceRESTMetadataFileConnectionItem item = DsRestFixture.store("pets", DsRestFixture.PETS, //$NON-NLS-1$
                ESourceType.API_DESIGNER, org.eclipse.core.runtime.Path.EMPTY);
        // The repository id links the node to the stored item, and the node takes its source,
        // version and id from that item.
        node.setPropertyValue(ApiContractNodeResolver.REPOSITORY_ID_PARAMETER, item.getProperty().getId());

        // The dialog is accepted as shown, with no change to the mapping.
        DsRestFixture.whenOpen("OK", DsRestFixture::click); //$NON-NLS-1$
        assertTrue(new CompAPIOperationsTableAdapter(node, (DataServiceRESTMetadataFileConnection) item.getConnection(), null)
                .updateNodeSettings(null).isOK());
        assertEquals(List.of("API_DESIGNER", "0.1", "pets-id"), List.of(node.getPropertyValue("API_CONTRACT_SOURCE_TYPE"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                node.getPropertyValue("API_CONTRACT_REPOSITORY_VERSION"), node.getPropertyValue("API_ID"))); //$NON-NLS-1$ //$NON-NLS-2$
        // The adapter chooses the path of the copied definition, so only its .yaml suffix is
        // checked.
        assertTrue(((String) node.getPropertyValue("API_DEFINITION_FILE")).endsWith(".yaml")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** The Security tab of the dialog lists each scheme of the contract with the operations that use it. */
    @Test
    void theSecurityTabListsTheSchemesOfTheContract() throws Exception {
        Node node = contractNode();
        // An empty security list on listPets overrides the top-level bearer requirement for that
        // operation alone. With three operations in the definition, bearer is used by 3 - 1 = 2 of
        // them, which is the "2" expected in column 2 below.
        Path file = Files.writeString(files.resolve("secured.yaml"), DsRestFixture.PETS //$NON-NLS-1$
                .replace("get: {operationId: listPets,", "get: {operationId: listPets, security: [],") //$NON-NLS-1$ //$NON-NLS-2$
                + "components:\n  securitySchemes:\n    bearer: {type: http, scheme: bearer, bearerFormat: JWT}\n" //$NON-NLS-1$
                + "security: [{bearer: []}]\n"); //$NON-NLS-1$
        // The values are copied out while the dialog is open, because its widgets are gone once it
        // closes.
        List<String> row = new ArrayList<>();
        DsRestFixture.whenOpen("OK", ok -> { //$NON-NLS-1$
            try {
                Group schemes = DsRestFixture.find(ok.getShell(), Group.class).stream()
                        .filter(g -> "Security schemes".equals(g.getText())).findFirst().get(); //$NON-NLS-1$
                // The first row of the first table in the "Security schemes" group holds the only
                // scheme; column 0 is its name and column 2 the number of operations that use it.
                TableItem scheme = DsRestFixture.find(schemes, Table.class).get(0).getItem(0);
                row.addAll(List.of(scheme.getText(0), scheme.getText(2)));
            } finally {
                DsRestFixture.click(ok);
            }
        });
        // This constructor takes a plain file path instead of a stored connection.
        assertTrue(new CompAPIOperationsTableAdapter(node, file.toString()).updateNodeSettings(null).isOK());
        assertEquals(List.of("bearer", "2"), row); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * After a confirmed refresh, the contract file is copied into the job and its version,
     * endpoint and digest are set on the node. Each operation also gets a new tAPIOperation node,
     * named in its row of the operations table.
     */
    @Test
    void aConfirmedContractIsCopiedToTheJobAndEachOperationGetsItsComponent() throws Exception {
        Node node = contractNode();
        Process job = (Process) node.getProcess();
        Path file = Files.writeString(files.resolve("pets.yaml"), DsRestFixture.PETS); //$NON-NLS-1$

        DsRestFixture.whenOpen("OK", DsRestFixture::click); //$NON-NLS-1$
        IStatus status = new CompAPIOperationsTableAdapter(node, file.toString()).updateNodeSettings(null);

        // On failure, the status message becomes the assertion message.
        assertTrue(status.isOK(), status.getMessage());
        String definition = (String) node.getPropertyValue("API_DEFINITION_FILE"); //$NON-NLS-1$
        // The node stores the definition path relative to the job. Resolving it through
        // JobUtil.getJobRootBased must give a file whose text matches the source exactly.
        assertEquals(DsRestFixture.PETS, Files.readString(new File(JobUtil.getJobRootBased(job, definition)).toPath()));
        assertEquals("1", node.getPropertyValue("API_CONTRACT_VERSION")); //$NON-NLS-1$ //$NON-NLS-2$
        // The endpoint is stored as a quoted string expression, not as a bare path.
        assertEquals("\"/v1\"", node.getPropertyValue("REST_ENDPOINT")); //$NON-NLS-1$ //$NON-NLS-2$
        // Only the length of the digest is checked, because its value depends on the file content.
        assertEquals(64, ((String) node.getPropertyValue("API_CONTRACT_DIGEST")).length()); //$NON-NLS-1$

        // Every graphical node except the contract is one the adapter added.
        List<String> operations = job.getGraphicalNodes().stream().filter(n -> n != node).map(INode::getUniqueName)
                .collect(Collectors.toList());
        // Unique names are numbered from 1, in creation order.
        assertEquals(List.of("tAPIOperation_1", "tAPIOperation_2", "tAPIOperation_3"), operations); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        List<?> rows = (List<?>) node.getPropertyValue("API_OPERATIONS_TABLE"); //$NON-NLS-1$
        assertEquals(3, rows.size());
        // Each row's COMPONENT value must be the unique name of one of the created nodes.
        assertTrue(rows.stream().allMatch(r -> operations.contains(((Map<?, ?>) r).get("COMPONENT")))); //$NON-NLS-1$
    }
}
