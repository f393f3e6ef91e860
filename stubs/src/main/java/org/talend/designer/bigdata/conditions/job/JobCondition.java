// Stand-in for the host's job-level dataset condition: the Dataset API needs Spark 2 or later, read from the
// job's SPARK_VERSION parameter (no such parameter: no restriction).
package org.talend.designer.bigdata.conditions.job;

import org.talend.core.model.components.IComponent;
import org.talend.core.model.process.IElementParameter;
import org.talend.core.model.process.IProcess;
import org.talend.hadoop.distribution.ESparkVersion;
import org.talend.hadoop.distribution.spark.SparkVersionUtil;

public class JobCondition {

    private final IComponent component;

    public JobCondition(IComponent component) {
        this.component = component;
    }

    public IComponent getComponent() {
        return component;
    }

    public boolean isValid(IProcess process) {
        if (process == null) {
            return false;
        }
        IElementParameter version = process.getElementParameter("SPARK_VERSION"); //$NON-NLS-1$
        if (version == null || version.getValue() == null) {
            return true;
        }
        ESparkVersion sparkVersion = SparkVersionUtil.getSparkVersion(String.valueOf(version.getValue()));
        return sparkVersion == null || sparkVersion.compareTo(ESparkVersion.SPARK_2_0) >= 0;
    }
}
