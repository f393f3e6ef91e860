// Stand-in for the host AI assistant's activation rule: detectors that activate some agents.
package org.talend.studio.ai.assistant.extension.activation;

import java.util.List;

import org.talend.studio.ai.assistant.extension.model.IFocusedItems;

public interface IActivationDetectorDefinition {

    String getId();

    List<String> getAgentIds();

    /** The agents of this rule that its detectors find for the focused items. */
    List<String> activate(IFocusedItems focusedItems);
}
