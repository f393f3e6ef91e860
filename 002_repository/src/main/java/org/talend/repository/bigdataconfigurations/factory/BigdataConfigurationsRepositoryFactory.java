/*
 * Lazily created single facade over the registry reader, answering which types are registered and
 * which wizard page or drag-and-drop provider belongs to a type.
 */
package org.talend.repository.bigdataconfigurations.factory;

import java.util.List;

import org.talend.repository.bigdataconfigurations.ui.dnd.IDNDProvider;
import org.talend.repository.bigdataconfigurations.ui.provider.IWizardPageProvider;

public class BigdataConfigurationsRepositoryFactory {

    private static BigdataConfigurationsRepositoryFactory factory;

    /**
     * Fetching the reader here means the extension registry is read when this factory is first
     * created, if not already.
     */
    private BigdataConfigurationsFactoryRegistryReader factoryRegistryReader = BigdataConfigurationsFactoryRegistryReader
            .getInstance();

    private BigdataConfigurationsRepositoryFactory() {
    }

    public static BigdataConfigurationsRepositoryFactory getInstance() {
        if (factory == null) {
            factory = new BigdataConfigurationsRepositoryFactory();
        }
        return factory;
    }

    public List<String> getAllRegisteredTypes() {
        return factoryRegistryReader.getAllTypes();
    }

    /**
     * Returns null for a type that has no registered provider.
     */
    public IWizardPageProvider getWizardPageProvider(String type) {
        return factoryRegistryReader.getWizPageProviderMap().get(type);
    }

    public IDNDProvider getDNDProvider(String type) {
        return factoryRegistryReader.getDndProviderMap().get(type);
    }
}
