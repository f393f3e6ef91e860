// Stand-in for the host's reader of EMF resource factories: keeps the loading options set while items are read.
package org.talend.commons.runtime.model.emf.provider;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class EmfResourcesFactoryReader {

    public static final EmfResourcesFactoryReader INSTANCE = new EmfResourcesFactoryReader();

    private final Set<ResourceOption> options = new CopyOnWriteArraySet<>();

    public void addOption(ResourceOption option) {
        options.add(option);
    }

    public void removOption(ResourceOption option) {
        options.remove(option);
    }

    public boolean hasOption(ResourceOption option) {
        return options.contains(option);
    }
}
