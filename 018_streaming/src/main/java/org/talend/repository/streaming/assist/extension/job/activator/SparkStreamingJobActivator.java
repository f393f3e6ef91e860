/*
 * Chooses which assistant agents to activate for the focused item. It returns the Spark streaming
 * supervisor agent when the item's input is text containing a spark streaming job path, and an
 * empty list otherwise.
 */
package org.talend.repository.streaming.assist.extension.job.activator;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.talend.studio.ai.assistant.extension.activation.AbsActivationDetector;
import org.talend.studio.ai.assistant.extension.model.IFocusedItems;

public class SparkStreamingJobActivator extends AbsActivationDetector {

    @Override
    protected List<String> detectAgents(IFocusedItems focusedItems) {
        final var agents = new HashSet<String>();
        
        if (focusedItems.getInput() instanceof String input) {
            // Lowercasing first makes the match case-insensitive, so an input such as
            // "/SparkStreamingJob/x" also matches.
            if (input.toLowerCase().contains("/sparkstreamingjob")) {
                agents.add("supervisor_sparkstreaming_job"); //$NON-NLS-1$
            }
        }
        
        return new LinkedList<>(agents);
    }



}
