// Stand-in for the host AI assistant's activation rule: the agents of the rule that any detector names.
package org.talend.studio.ai.assistant.extension.activation;

import java.util.ArrayList;
import java.util.List;

import org.talend.studio.ai.assistant.extension.model.IFocusedItems;

public class ActivationDetectorDefinition implements IActivationDetectorDefinition {

    private final String id;

    private final List<String> agentIds;

    private final List<? extends AbsActivationDetector> detectors;

    public ActivationDetectorDefinition(String id, List<String> agentIds, List<? extends AbsActivationDetector> detectors) {
        this.id = id;
        this.agentIds = agentIds;
        this.detectors = detectors;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public List<String> getAgentIds() {
        return agentIds;
    }

    @Override
    public List<String> activate(IFocusedItems focusedItems) {
        List<String> active = new ArrayList<String>();
        for (AbsActivationDetector detector : detectors) {
            for (String agent : detector.detect(focusedItems)) {
                if (agentIds.contains(agent) && !active.contains(agent)) {
                    active.add(agent);
                }
            }
        }
        return active;
    }
}
