// Stand-in for the host's dynamic property tab: a composite shown in a tab of the job settings view.
package org.talend.core.ui.properties.tab;

import java.util.Map;

import org.talend.core.model.process.IElement;

public interface IDynamicProperty {

    /** The element (node, connection, process) whose parameters the tab shows, or null. */
    default IElement getElement() {
        return null;
    }

    /** The controls of the tab by parameter name, or null when the tab keeps none. */
    default Map<String, Object> getHashCurControls() {
        return null;
    }
}
