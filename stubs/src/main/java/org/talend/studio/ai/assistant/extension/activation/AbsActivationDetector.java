// Stand-in for the host AI assistant's activation detector: names the agents the focused items call for.
package org.talend.studio.ai.assistant.extension.activation;

import java.util.List;

import org.talend.studio.ai.assistant.extension.model.IFocusedItems;

public abstract class AbsActivationDetector {

    protected abstract List<String> detectAgents(IFocusedItems focusedItems);

    public List<String> detect(IFocusedItems focusedItems) {
        return detectAgents(focusedItems);
    }
}
