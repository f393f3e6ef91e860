package org.talend.repository.streaming;

import java.io.File;

import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.talend.core.model.properties.ItemState;
import org.talend.core.model.properties.PropertiesFactory;
import org.talend.core.model.properties.Property;
import org.talend.core.repository.model.ProxyRepositoryFactory;
import org.talend.designer.core.model.utils.emf.talendfile.TalendFileFactory;
import org.talend.repository.streaming.stormProperties.StormProcessItem;
import org.talend.repository.streaming.stormProperties.StormPropertiesFactory;

import host.Launcher;

/** A local project logged on as the host does, with streaming jobs made the way the new-job wizard makes them. */
public final class StreamingProjects {

    private StreamingProjects() {
    }

    /** Logs on to a new sample project (standard jobs sample_job and samples/sample_job_in_folder) in the folder. */
    public static void logon(File workspace) throws Exception {
        Launcher.logon(workspace, "Streaming", "tester@local", true); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /** Creates a streaming job of that framework (null: none) in the repository. */
    public static StormProcessItem createStreamingJob(String label, String framework) throws Exception {
        return createStreamingJob(label, framework, Path.EMPTY);
    }

    /** Creates a streaming job of that framework (null: none) in that folder of the streaming jobs. */
    public static StormProcessItem createStreamingJob(String label, String framework, Path folder) throws Exception {
        StormProcessItem item = StormPropertiesFactory.eINSTANCE.createStormProcessItem();
        Property property = PropertiesFactory.eINSTANCE.createProperty();
        property.setId(ProxyRepositoryFactory.getInstance().getNextId());
        property.setLabel(label);
        property.setVersion("0.1"); //$NON-NLS-1$
        if (framework != null) {
            property.getAdditionalProperties().put("FRAMEWORK", framework); //$NON-NLS-1$
        }
        item.setProperty(property);
        ItemState state = PropertiesFactory.eINSTANCE.createItemState();
        item.setState(state);
        item.setProcess(TalendFileFactory.eINSTANCE.createProcessType());
        ProxyRepositoryFactory.getInstance().create(item, folder);
        return item;
    }

    public static Shell shell() {
        return new Shell(Display.getDefault());
    }
}
