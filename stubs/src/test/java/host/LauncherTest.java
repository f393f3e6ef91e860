/*
 * Logs on once, before any test runs, into a temporary workspace that every test shares. The tests
 * then check the host start-up: extension points and registered services, the part (bundle) found
 * for a class, including a second part chosen by package prefix, and messages looked up in the
 * part of a plugin id. They also check that the migration task ran on jobs at logon and that a
 * contextual action saves an item when run on an item node but not on a folder. Saved items stay
 * in the shared workspace, so later tests see those changes.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ListResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.i18n.MessagesCore;
import org.talend.core.GlobalServiceRegister;
import org.talend.core.IService;
import org.talend.core.model.migration.AbstractItemMigrationTask;
import org.talend.core.model.properties.Item;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.repository.model.IRepositoryNode.ENodeType;
import org.talend.repository.model.RepositoryNode;
import org.talend.repository.ui.actions.AContextualAction;

/** The start: registry, services, bundles, messages per part, logon with migration tasks, listing, --action. */
class LauncherTest {

    @TempDir
    static Path workspace;

    @BeforeAll
    static void logon() throws Exception {
        Launcher.logon(workspace.toFile(), "Demo", "tester@local", true);
    }

    @Test
    void registryServesContributionsAndServiceRegisterFindsServices() {
        assertNotNull(Platform.getExtensionRegistry().getExtensionPoint("org.talend.core.migrationTask"));
        assertNotNull(Platform.getExtensionRegistry().getExtensionPoint("org.eclipse.ui.views"));
        assertTrue(GlobalServiceRegister.getDefault().isServiceRegistered(IGreetingService.class));
        assertEquals("hello", GlobalServiceRegister.getDefault().getService(IGreetingService.class).greet());
        assertFalse(GlobalServiceRegister.getDefault().isServiceRegistered(Runnable.class));
    }

    @Test
    void frameworkUtilAnswersThePartHoldingTheClass() {
        Bundle test = FrameworkUtil.getBundle(LauncherTest.class);
        assertEquals("org.talend.host.test", test.getSymbolicName());
        assertNotNull(test.getEntry("plugin.xml"));
        assertEquals("org.talend.core", FrameworkUtil.getBundle(GlobalServiceRegister.class).getSymbolicName());
        test.getBundleContext().registerService(Runnable.class, () -> {
        }, null);
        assertNotNull(FrameworkUtil.getBundle(GlobalServiceRegister.class).getBundleContext().getServiceReference(Runnable.class));
        // a second part on the same class-path root, by package prefix
        Bundle sub = FrameworkUtil.getBundle(host.sub.SubPart.class);
        assertEquals("org.talend.host.test.sub", sub.getSymbolicName());
        assertNotNull(sub.getEntry("messages.properties"));
        assertEquals(null, sub.getEntry("plugin.xml"));
    }

    @Test
    void messagesAreResolvedInThePartOfThePluginId() {
        ListResourceBundle firstOnClassPath = new ListResourceBundle() {

            @Override
            protected Object[][] getContents() {
                return new Object[][] { { "greeting", "another part's text" }, { "only.there", "fallback {0}" } };
            }
        };
        assertEquals("Hello from the test part", MessagesCore.getString("greeting", "org.talend.host.test", firstOnClassPath));
        assertEquals("another part's text", MessagesCore.getString("greeting", "org.talend.core", firstOnClassPath));
        assertEquals("Hello from the second part",
                MessagesCore.getString("greeting", "org.talend.host.test.sub", firstOnClassPath));
        assertEquals("fallback x", MessagesCore.getString("only.there", "org.talend.host.test", firstOnClassPath, "x"));
    }

    @Test
    void logonListsTheItemsAndRanTheMigrationTaskOnEach() throws PersistenceException {
        assertTrue(Launcher.listTree().contains("Job Designs/samples/sample_job_in_folder"));
        assertTrue(Launcher.listTree().contains("Routines/sample_routine"));
        RepositoryNode job = Launcher.findNode("Job Designs/sample_job");
        String id = job.getObject().getId();
        ProxyRepositoryFactory.getInstance().unloadResources();
        assertEquals("migrated", ProxyRepositoryFactory.getInstance().getLastVersion(id).getProperty().getPurpose());
        assertEquals("host.test.purpose", ProxyRepositoryFactory.getInstance().getRepositoryContext().getProject()
                .getEmfProject().getMigrationTask().get(0).getId());
    }

    @Test
    void actionRunsOnAnItemNodeAndNotOnAFolder() throws PersistenceException {
        assertTrue(HostWindow.runAction("host.test.describe", "Job Designs/sample_job"));
        String id = Launcher.findNode("Job Designs/sample_job").getObject().getId();
        ProxyRepositoryFactory.getInstance().unloadResources();
        assertEquals("described", ProxyRepositoryFactory.getInstance().getLastVersion(id).getProperty().getDescription());
        assertFalse(HostWindow.runAction("host.test.describe", "Job Designs/samples"));
        assertFalse(HostWindow.runAction("host.test.describe", "Job Designs/no_such_job"));
        assertTrue(new File(workspace.toFile(), "DEMO/process/sample_job_0.1.properties").isFile());
    }

    public interface IGreetingService extends IService {

        String greet();
    }

    public static class GreetingService implements IGreetingService {

        @Override
        public String greet() {
            return "hello";
        }
    }

    /** Enabled on one item; describes it and saves it. */
    public static class DescribeAction extends AContextualAction {

        @Override
        public void init(TreeViewer viewer, IStructuredSelection selection) {
            Object o = selection.getFirstElement();
            setEnabled(selection.size() == 1 && o instanceof RepositoryNode
                    && ((RepositoryNode) o).getType() == ENodeType.REPOSITORY_ELEMENT);
        }

        @Override
        protected void doRun() {
            Item item = ((RepositoryNode) getCurrentRepositoryNode()).getObject().getProperty().getItem();
            item.getProperty().setDescription("described");
            try {
                ProxyRepositoryFactory.getInstance().save(item);
            } catch (PersistenceException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Sets the purpose of every job. */
    public static class PurposeTask extends AbstractItemMigrationTask {

        @Override
        public Date getOrder() {
            return new GregorianCalendar(2024, 0, 1).getTime();
        }

        @Override
        public ExecutionResult execute(Item item) {
            if (!(item instanceof org.talend.core.model.properties.ProcessItem)) {
                return ExecutionResult.NOTHING_TO_DO;
            }
            item.getProperty().setPurpose("migrated");
            try {
                ProxyRepositoryFactory.getInstance().save(item, true);
            } catch (PersistenceException e) {
                return ExecutionResult.FAILURE;
            }
            return ExecutionResult.SUCCESS_NO_ALERT;
        }
    }
}
