/*
 * Logs on to a fresh local project, stores BRMS connection items and checks how the registered
 * BRMS extensions treat them. The content provider places the BRMS root under the rules folder and
 * the item under that root. The seeker finds the item by id, and the property tester answers
 * isBRMS and isRules, also through an enablement expression built from XML. The import handler
 * reads a stored item into a second project. Extensions are built from the registry, so each test
 * also proves the class is registered on its point.
 */
package org.talend.repository.brms.ui.viewer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;
import org.talend.core.model.properties.BRMSConnectionItem;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.IRepositoryViewObject;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.core.repository.seeker.AbstractJobRepoViewSeeker;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.ProjectManager;
import org.talend.repository.brms.BrmsFixture;
import org.talend.repository.brms.ui.viewer.content.BRMSContentProvider;
import org.talend.repository.items.importexport.handlers.imports.ImportRepTypeHandler;
import org.talend.repository.items.importexport.handlers.model.ImportItem;
import org.talend.repository.items.importexport.manager.ResourcesManager;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.IRepositoryNode.EProperties;
import org.talend.repository.model.RepositoryNode;

import host.Launcher;
import host.Registry;

/** BRMS connections in the repository tree, found by the seeker and brought in by the import handler. */
class BRMSRepositoryTest {

    /**
     * Builds the extension whose class attribute matches exactly, as the platform would, and the
     * first match wins. An unregistered class fails at once with IllegalStateException instead of
     * a later null cast.
     */
    private static Object create(String point, String className) throws Exception {
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor(point)) {
            if (className.equals(e.getAttribute("class"))) { //$NON-NLS-1$
                return e.createExecutableExtension("class"); //$NON-NLS-1$
            }
        }
        throw new IllegalStateException(className + " is not registered on " + point); //$NON-NLS-1$
    }

    @Test
    void aBrmsConnectionShowsUnderTheRulesAndIsFoundAndTested() throws Exception {
        BrmsFixture.logon();
        BRMSConnectionItem item = BrmsFixture.store("loans"); //$NON-NLS-1$
        // The node comes from the freshly rebuilt tree, which is the node that the provider and
        // seeker are expected to return below.
        RepositoryNode element = BrmsFixture.elementNode(item);

        // A system folder node with the rules content type, built directly so the provider can be
        // asked for its children.
        RepositoryNode rules = new RepositoryNode(null, ProjectRepositoryNode.getInstance(), ENodeType.SYSTEM_FOLDER);
        rules.setProperties(EProperties.CONTENT_TYPE, ERepositoryObjectType.METADATA_FILE_RULES);
        RepositoryNode brms = ProjectRepositoryNode.getInstance().getRootRepositoryNode(ERepositoryObjectType.METADATA_FILE_BRMS);
        // Under the rules folder the provider yields only the BRMS root, and under that root only
        // the stored item.
        assertArrayEquals(new Object[] { brms }, new BRMSContentProvider().getChildren(rules));
        assertArrayEquals(new Object[] { element }, new BRMSContentProvider().getChildren(brms));

        AbstractJobRepoViewSeeker seeker = (AbstractJobRepoViewSeeker) create("org.talend.core.repository.repository_seeker", //$NON-NLS-1$
                "org.talend.repository.brms.ui.viewer.seeker.BRMSRepositorySeeker"); //$NON-NLS-1$
        // The search starts at the project root and looks up the node by property id, not by
        // label.
        assertEquals(element, seeker.searchNode(ProjectRepositoryNode.getInstance(), item.getProperty().getId()));

        org.eclipse.core.expressions.PropertyTester tester = (org.eclipse.core.expressions.PropertyTester) create(
                "org.eclipse.core.expressions.propertyTesters", //$NON-NLS-1$
                "org.talend.repository.brms.ui.viewer.tester.BRMSRulesMetadataNodeTester"); //$NON-NLS-1$
        // isBRMS holds on both the item and the BRMS root but not on the rules folder, and isRules
        // is false on a BRMS item.
        assertTrue(tester.test(element, "isBRMS", null, null)); //$NON-NLS-1$
        assertTrue(tester.test(brms, "isBRMS", null, null)); //$NON-NLS-1$
        assertFalse(tester.test(rules, "isBRMS", null, null)); //$NON-NLS-1$
        assertFalse(tester.test(element, "isRules", null, null)); //$NON-NLS-1$
    }

    /** An enablement testing isBRMS, evaluated by the expression framework as a menu or content does. */
    @Test
    void anEnablementTestingIsBrmsHoldsOnABrmsItemAndNotOnAJob() throws Exception {
        BrmsFixture.logon();
        RepositoryNode brms = BrmsFixture.elementNode(BrmsFixture.store("loans")); //$NON-NLS-1$
        RepositoryNode job = Launcher.findNode(ERepositoryObjectType.PROCESS.getLabel() + "/sample_job"); //$NON-NLS-1$
        // The test element has no receiver, so it is evaluated against the default variable of the
        // context set below, first the BRMS node and then the job.
        String xml = "<enablement><test property=\"org.talend.repository.node.metadata.isBRMS\"/></enablement>"; //$NON-NLS-1$
        Expression enablement = ExpressionConverter.getDefault().perform(DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
        assertEquals(EvaluationResult.TRUE, enablement.evaluate(new EvaluationContext(null, brms)));
        assertEquals(EvaluationResult.FALSE, enablement.evaluate(new EvaluationContext(null, job)));
    }

    @Test
    void anExportedBrmsConnectionIsImported() throws Exception {
        BrmsFixture.logon();
        BRMSConnectionItem item = BrmsFixture.store("loans"); //$NON-NLS-1$
        // Points at the BRMS folder of the first project on disk, so the stored item's files play
        // the part of an export.
        ResourcesManager manager = new ResourcesManager(new File(XmiResourceManager.getProjectFolder(
                ProjectManager.getInstance().getCurrentProject()), ERepositoryObjectType.METADATA_FILE_BRMS.getFolder()));

        // Each fixture logon opens a new numbered project, so the import lands in a project with
        // no BRMS item yet.
        BrmsFixture.logon();
        ImportRepTypeHandler handler = (ImportRepTypeHandler) create("org.talend.core.repository.import_handler", //$NON-NLS-1$
                "org.talend.repository.brms.ui.viewer.handler.BrmsImportHandler"); //$NON-NLS-1$
        // The file name is relative to the manager's folder and joins the stored item's label and
        // version.
        ImportItem imported = handler.readItem(manager, new Path("loans_0.1.properties")); //$NON-NLS-1$
        assertTrue(handler.valid(imported));
        handler.importItemRecord(manager, imported);
        List<IRepositoryViewObject> brms = ProxyRepositoryFactory.getInstance().getAll(ERepositoryObjectType.METADATA_FILE_BRMS);
        // Exactly one BRMS item after import, and it keeps the original id.
        assertEquals(1, brms.size());
        assertEquals(item.getProperty().getId(), brms.get(0).getId());
        assertTrue(brms.get(0).getProperty().getItem() instanceof BRMSConnectionItem);
    }
}
