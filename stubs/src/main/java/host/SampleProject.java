// The sample local project the start makes when asked (--create): a job at the root of Job Designs, a job in a
// folder, and a routine.
package host;

import org.eclipse.core.runtime.Path;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.ItemState;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.model.properties.RoutineItem;
import org.talend.core.model.properties.User;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;

public final class SampleProject {

    private SampleProject() {
    }

    public static Project create(String label, User author) throws Exception {
        ProxyRepositoryFactory factory = ProxyRepositoryFactory.getInstance();
        Project project = new Project(label);
        project.setAuthor(author);
        project.setLanguage("java"); //$NON-NLS-1$
        project.setDescription("Sample project"); //$NON-NLS-1$
        factory.createProject(project);
        factory.getRepositoryContext().setProject(project);
        factory.create(project, job("sample_job"), Path.EMPTY); //$NON-NLS-1$
        factory.create(project, job("sample_job_in_folder"), new Path("samples")); //$NON-NLS-1$ //$NON-NLS-2$
        RoutineItem routine = PropertiesFactory.eINSTANCE.createRoutineItem();
        routine.setProperty(property("sample_routine")); //$NON-NLS-1$
        routine.setState(PropertiesFactory.eINSTANCE.createItemState());
        routine.setName("sample_routine"); //$NON-NLS-1$
        routine.setExtension("java"); //$NON-NLS-1$
        routine.setContent("public class sample_routine {\n}\n".getBytes("UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
        factory.create(project, routine, Path.EMPTY);
        factory.getRepositoryContext().setProject(null);
        return project;
    }

    private static ProcessItem job(String label) {
        ProcessItem item = PropertiesFactory.eINSTANCE.createProcessItem();
        item.setProperty(property(label));
        ItemState state = PropertiesFactory.eINSTANCE.createItemState();
        item.setState(state);
        item.setProcess(TalendFileFactory.eINSTANCE.createProcessType());
        item.getProcess().setParameters(TalendFileFactory.eINSTANCE.createParametersType());
        return item;
    }

    private static Property property(String label) {
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId(ProxyRepositoryFactory.getInstance().getNextId());
        property.setLabel(label);
        property.setVersion("0.1"); //$NON-NLS-1$
        return property;
    }
}
