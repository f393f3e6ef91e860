// Stand-in for the host's service that shows, in an open job designer, a "Changes" tab comparing the job with another
// version of its process (a part that compares jobs registers it).
package org.talend.core.service;

import org.talend.core.IService;
import org.talend.designer.core.model.utils.emf.talendfile.ProcessType;

public interface IProcessCompareUiService extends IService {

    /**
     * Opens the compare tab in the editor of the item, comparing its job with the process given; answers the handler
     * of the tab.
     */
    CompareEditorHandler openProcessCompare(String itemId, ProcessType compareProcess, boolean bringToTop) throws Throwable;

    /**
     * The handle of an open compare tab: shows another process, or closes the tab.
     */
    abstract class CompareEditorHandler {

        private boolean activated = true;

        public boolean isActivated() {
            return activated;
        }

        public void setActivated(boolean activated) {
            this.activated = activated;
        }

        /** Compares with the process given instead. */
        public abstract void refresh(ProcessType changedProcess);

        /** Closes the compare tab. */
        public abstract void close();
    }
}
