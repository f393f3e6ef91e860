// Stand-in for the host's registry of hadoop distributions: built, on each call, from the HadoopComponent
// services registered in the bundle contexts (one per distribution version), grouped by distribution.
package org.talend.hadoop.distribution.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.talend.hadoop.distribution.component.HadoopComponent;
import org.talend.hadoop.distribution.model.DistributionBean;
import org.talend.hadoop.distribution.model.DistributionVersion;

public final class HadoopDistributionsHelper {

    /** The distributions of every hadoop component. */
    public static final HadoopDistributionsHelper HADOOP = new HadoopDistributionsHelper(HadoopComponent.class);

    private final Class<? extends HadoopComponent> componentType;

    private HadoopDistributionsHelper(Class<? extends HadoopComponent> componentType) {
        this.componentType = componentType;
    }

    public DistributionBean[] getDistributions() {
        Map<String, DistributionBean> beans = new LinkedHashMap<>();
        for (HadoopComponent component : components()) {
            DistributionBean bean = beans.computeIfAbsent(component.getDistribution(),
                    key -> new DistributionBean(key, component.getDistributionName()));
            bean.addVersion(new DistributionVersion(component));
        }
        return beans.values().toArray(new DistributionBean[0]);
    }

    private List<HadoopComponent> components() {
        List<HadoopComponent> result = new ArrayList<>();
        BundleContext context = FrameworkUtil.getBundle(HadoopDistributionsHelper.class).getBundleContext();
        try {
            for (ServiceReference<? extends HadoopComponent> ref : context.getServiceReferences(componentType, null)) {
                result.add(context.getService(ref));
            }
        } catch (InvalidSyntaxException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
