/*
 * Tests the remote view's contributions in a workspace where the project Main refers to the
 * project Library. The @BeforeAll logs on to Library and then to Main in one temporary workspace,
 * adds to Main a ProjectReference to Library on branch master, and only then calls cleanup on the
 * ProjectRepositoryNode singleton. The content-provider test reads the Referenced projects node
 * from the view's root. The tester test turns property names into enablement expressions and
 * evaluates them. The toolbar test fills one ToolBarManager twice. noMerge puts the merge
 * preference back after each test, because one test switches it on.
 */
package org.talend.repository.view.remote;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.Expression;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ProjectReference;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.model.repository.RepositoryManager;
import org.talend.core.repository.model.ProjectRepositoryNode;
import org.talend.repository.gitprovider.actions.GitSwitchBranchAction;
import org.talend.repository.model.IRepositoryNode;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.navigator.TalendRepositoryRoot;
import org.talend.repository.view.remote.content.RefProjectContentProvider;

import host.Launcher;
import host.Registry;

/**
 * The remote view's part of the repository view, as its plugin.xml gives it to the host: the property testers the
 * enablement expressions ask, the Referenced projects node under the project, and the switch-branch button.
 */
public class RemoteViewTest {

    /**
     * Main, the project logged on last; it is kept so that the reference to Library can be added
     * to its EMF project.
     */
    private static Project main;

    @BeforeAll
    static void logon() throws Exception {
        // Both logons share this one temporary folder as their workspace.
        File workspace = Files.createTempDirectory("remoteview").toFile(); //$NON-NLS-1$
        Project library = Launcher.logon(workspace, "Library", "admin@company.com", true); //$NON-NLS-1$ //$NON-NLS-2$
        main = Launcher.logon(workspace, "Main", "admin@company.com", true); //$NON-NLS-1$ //$NON-NLS-2$
        // The reference is built by hand on Main's EMF project, pointing at Library's EMF project
        // on branch master; the content-provider test expects Library to be the only project it
        // finds.
        ProjectReference reference = PropertiesFactory.eINSTANCE.createProjectReference();
        reference.setReferencedProject(library.getEmfProject());
        reference.setReferencedBranch("master"); //$NON-NLS-1$
        main.getEmfProject().getReferencedProjects().add(reference);
        // Called after the reference is in place, so that the repository nodes the tests read are
        // taken from the project once it has the reference.
        ProjectRepositoryNode.getInstance().cleanup();
    }

    @AfterEach
    void noMerge() {
        // Runs after every test. referencedProjectsNodeShowsTheProjectsReferenced ends with
        // merging switched on, which empties the Referenced projects node for any test that runs
        // after it.
        RepositoryManager.getRepositoryPreferenceStore().setValue("Merge_Reference_Project", false); //$NON-NLS-1$
    }

    @Test
    void referencedProjectsNodeShowsTheProjectsReferenced() {
        RefProjectContentProvider content = new RefProjectContentProvider();
        // the root of the repository view shows the node directly, as a child of its own
        Object[] top = content.getChildren(new TalendRepositoryRoot());
        // The root yields exactly one child, the node whose content type is REFERENCED_PROJECTS.
        assertEquals(1, top.length);
        RepositoryNode refNode = (RepositoryNode) top[0];
        assertEquals(ERepositoryObjectType.REFERENCED_PROJECTS, refNode.getContentType());
        // The node's children are the referenced projects: one child, labelled Library after the
        // reference that logon made.
        Object[] projects = content.getChildren(refNode);
        assertEquals(1, projects.length);
        assertEquals("Library", ((IRepositoryNode) projects[0]).getLabel()); //$NON-NLS-1$

        // merged into the main tree, the node shows nothing
        RepositoryManager.getRepositoryPreferenceStore().setValue("Merge_Reference_Project", true); //$NON-NLS-1$
        // The same node is asked again once the preference is true, and now it answers an empty
        // array.
        assertArrayEquals(new Object[0], content.getChildren(refNode));
    }

    @Test
    void testersAnswerTheExpressionsOfTheView() throws Exception {
        // refNode is the project's Referenced projects root. jobs is built by hand as a system
        // folder with content type PROCESS, so that the same tester can be asked about a node that
        // is not the referenced top.
        RepositoryNode refNode = ProjectRepositoryNode.getInstance().getRootRepositoryNode(ERepositoryObjectType.REFERENCED_PROJECTS);
        RepositoryNode jobs = new RepositoryNode(null, ProjectRepositoryNode.getInstance(), IRepositoryNode.ENodeType.SYSTEM_FOLDER);
        jobs.setProperties(IRepositoryNode.EProperties.CONTENT_TYPE, ERepositoryObjectType.PROCESS);
        // Each property is evaluated through the expression framework, which uses the tester
        // registered for it, as the view's enablement XML does.
        Expression isRefTopNode = test("isRefTopNode"); //$NON-NLS-1$
        assertEquals(EvaluationResult.TRUE, isRefTopNode.evaluate(new EvaluationContext(null, refNode)));
        assertEquals(EvaluationResult.FALSE, isRefTopNode.evaluate(new EvaluationContext(null, jobs)));
        // a local project: no git repository and no reference of the remote server
        assertEquals(EvaluationResult.FALSE, test("isGitRepository").evaluate(new EvaluationContext(null, refNode))); //$NON-NLS-1$
        assertEquals(EvaluationResult.FALSE, test("projectHasReferences").evaluate(new EvaluationContext(null, refNode))); //$NON-NLS-1$
        // a property a tester does not know is a wiring fault
        PropertyTester gitTester = (PropertyTester) tester("org.talend.repository.view.remote.tester.GitTester") //$NON-NLS-1$
                .createExecutableExtension("class"); //$NON-NLS-1$
        // The tester is created from the registry's class attribute rather than by new, so this is
        // the same class that the extension declares.
        assertThrows(AssertionFailedException.class, () -> gitTester.test(refNode, "isSvnRepository", null, null)); //$NON-NLS-1$
    }

    @Test
    void switchBranchButtonIsAddedOnceToTheToolBar() throws Exception {
        // fillToolBar is called twice on one manager. Two items are expected, talend.group and
        // then the switch-branch action, so the second call must not add another group or a second
        // button.
        GitSwitchBranchActionProvider provider = new GitSwitchBranchActionProvider();
        ToolBarManager toolBar = new ToolBarManager();
        provider.fillToolBar(toolBar);
        provider.fillToolBar(toolBar);
        IContributionItem[] items = toolBar.getItems();
        assertEquals(2, items.length);
        assertEquals("talend.group", items[0].getId()); //$NON-NLS-1$
        assertEquals(GitSwitchBranchAction.ACTION_ID, items[1].getId());
    }

    /**
     * Builds, for example, <enablement><test
     * property="org.talend.repository.view.remote.isRefTopNode"/></enablement> and parses it with
     * the JDK DOM parser. ExpressionConverter turns the element into an Expression, as it does for
     * expressions declared in plugin.xml.
     */
    private static Expression test(String property) throws Exception {
        String xml = "<enablement><test property=\"org.talend.repository.view.remote." + property + "\"/></enablement>"; //$NON-NLS-1$ //$NON-NLS-2$
        org.w3c.dom.Element element = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new java.io.ByteArrayInputStream(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8)))
                .getDocumentElement();
        return ExpressionConverter.getDefault().perform(element);
    }

    /**
     * Searches the propertyTesters extension point for the element whose id attribute matches. If
     * none matches, it throws an AssertionError that names the id, so a missing registration shows
     * up with that message.
     */
    private static IConfigurationElement tester(String id) {
        for (IConfigurationElement e : Registry.get().getConfigurationElementsFor("org.eclipse.core.expressions.propertyTesters")) { //$NON-NLS-1$
            if (id.equals(e.getAttribute("id"))) { //$NON-NLS-1$
                return e;
            }
        }
        throw new AssertionError(id + " is not registered"); //$NON-NLS-1$
    }
}
