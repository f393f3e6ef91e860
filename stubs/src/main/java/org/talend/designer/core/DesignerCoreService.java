// Stand-in for the host's designer service: loads the job of an item into the stand-in designer model.
package org.talend.designer.core;

import org.talend.core.model.process.IProcess;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.JobletProcessItem;
import org.talend.core.model.properties.ProcessItem;
import org.talend.designer.core.ui.editor.process.Process;

public class DesignerCoreService implements IDesignerCoreService {

    @Override
    public IProcess getProcessFromItem(Item item) {
        if (!(item instanceof ProcessItem) && !(item instanceof JobletProcessItem)) {
            return null;
        }
        Process process = new Process(item.getProperty());
        process.loadXmlFile();
        return process;
    }
}
