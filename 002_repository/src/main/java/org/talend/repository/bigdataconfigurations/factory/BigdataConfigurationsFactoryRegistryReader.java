/*
 * Reads the factory elements of this bundle's extension point and indexes them by their type
 * attribute. The constructor calls readRegistry, which hands elements to readElement; each factory
 * element adds its type to a list and instantiates its wizard page and drag-and-drop providers
 * into maps keyed by that type. getInstance creates the single reader lazily, and the repository
 * factory queries its list and maps.
 */
package org.talend.repository.bigdataconfigurations.factory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.SafeRunner;
import org.osgi.framework.FrameworkUtil;
import org.talend.commons.runtime.extension.ExtensionRegistryReader;
import org.talend.core.utils.RegistryReader;
import org.talend.repository.bigdataconfigurations.ui.dnd.IDNDProvider;
import org.talend.repository.bigdataconfigurations.ui.provider.IWizardPageProvider;

/**
 * Reads the factory extensions and registers their types and providers.
 */
public class BigdataConfigurationsFactoryRegistryReader extends RegistryReader {

    private final static String BIGDATACONFIGURATIONS_FACTORY_EXTENSION_POINT = "bigdataconfigurations_factory"; //$NON-NLS-1$

    /**
     * Created on the first getInstance call and reused afterwards, so the registry is read once.
     */
    private static BigdataConfigurationsFactoryRegistryReader factoryReader = null;

    private static final String FACTORY_ELEMENT_NAME = "factory"; //$NON-NLS-1$

    private static final String TYPE_ELEMENT_NAME = "type"; //$NON-NLS-1$

    private static final String WIZPAGE_PROVIDER_ELEMENT_NAME = "wizPageProvider"; //$NON-NLS-1$

    private static final String DND_PROVIDER_ELEMENT_NAME = "dNDProvider"; //$NON-NLS-1$

    /**
     * Distinct type names in registration order until getAllTypes sorts them; the two maps below
     * use the same keys.
     */
    private List<String> types = new ArrayList<String>();

    private Map<String, IWizardPageProvider> wizPageProviderMap = new HashMap<String, IWizardPageProvider>();

    private Map<String, IDNDProvider> dndProviderMap = new HashMap<String, IDNDProvider>();

    private BigdataConfigurationsFactoryRegistryReader() {
        super(FrameworkUtil.getBundle(BigdataConfigurationsFactoryRegistryReader.class).getSymbolicName(),
                BIGDATACONFIGURATIONS_FACTORY_EXTENSION_POINT);
        // Runs after the field initialisers, so the list and maps that readElement fills already
        // exist.
        readRegistry();
    }

    public static BigdataConfigurationsFactoryRegistryReader getInstance() {
        if (factoryReader == null) {
            factoryReader = new BigdataConfigurationsFactoryRegistryReader();
        }
        return factoryReader;
    }

    public List<String> getAllTypes() {
        // Sorts the shared list in place and returns it, so callers see, and could change, the
        // reader's own state.
        Collections.sort(types);
        return types;
    }

    public Map<String, IWizardPageProvider> getWizPageProviderMap() {
        return this.wizPageProviderMap;
    }

    public Map<String, IDNDProvider> getDndProviderMap() {
        return this.dndProviderMap;
    }

    @Override
    protected boolean readElement(final IConfigurationElement element) {
        if (FACTORY_ELEMENT_NAME.equals(element.getName())) {
            // SafeRunner catches exceptions from the body, so one failing contribution, such as a
            // provider class that cannot be created, does not stop other elements being read.
            SafeRunner.run(new ExtensionRegistryReader.RegistrySafeRunnable(this) {

                @Override
                public void run() throws Exception {
                    String type = element.getAttribute(TYPE_ELEMENT_NAME);
                    // Elements without a non-blank type register nothing.
                    if (StringUtils.isBlank(type)) {
                        return;
                    }
                    // A duplicate type is listed once, but a later element's providers replace the
                    // earlier ones in the maps.
                    if (!types.contains(type)) {
                        types.add(type);
                    }

                    IWizardPageProvider wizPageProvider = (IWizardPageProvider) element
                            .createExecutableExtension(WIZPAGE_PROVIDER_ELEMENT_NAME);
                    if (wizPageProvider != null) {
                        wizPageProviderMap.put(type, wizPageProvider);
                    }

                    // If creating the wizard page provider throws, this line is not reached and
                    // the type stays listed with neither provider.
                    IDNDProvider dndProvider = (IDNDProvider) element.createExecutableExtension(DND_PROVIDER_ELEMENT_NAME);
                    if (dndProvider != null) {
                        dndProviderMap.put(type, dndProvider);
                    }
                }
            });
            // True marks the element as handled even when its body was skipped or failed.
            return true;
        }
        return false;
    }

}
