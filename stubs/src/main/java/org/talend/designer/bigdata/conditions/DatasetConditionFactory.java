// Stand-in for the host's dataset conditions: which components and jobs may run on the Dataset API.
package org.talend.designer.bigdata.conditions;

import java.util.Arrays;
import java.util.List;

import org.talend.core.model.components.IComponent;
import org.talend.designer.bigdata.conditions.job.JobCondition;

public class DatasetConditionFactory {

    /** Components that exist on the Dataset API only. */
    public static final List<String> DATASET_ONLY_COMPONENT_LIST = Arrays.asList("tDeltaLakeInput", //$NON-NLS-1$
            "tDeltaLakeOutput"); //$NON-NLS-1$

    public JobCondition getJobCondition(IComponent component) {
        return new JobCondition(component);
    }
}
