// Stand-in for the host's reading of the repository providers (point org.talend.core.repository.repository_provider):
// the element of an id makes its repository factory, given its name, flags, login fields and buttons as the host gives them.
package host;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.events.SelectionListener;
import org.talend.core.repository.model.DynamicButtonBean;
import org.talend.core.repository.model.DynamicFieldBean;
import org.talend.core.repository.model.IRepositoryFactory;

public final class RepositoryProviders {

    public static final String POINT = "org.talend.core.repository.repository_provider"; //$NON-NLS-1$

    private RepositoryProviders() {
    }

    /** The factory of the provider of that id, or null when none is registered. */
    public static IRepositoryFactory create(String id) throws CoreException {
        for (IConfigurationElement element : Registry.get().getConfigurationElementsFor(POINT)) {
            if (!id.equals(element.getAttribute("id"))) { //$NON-NLS-1$
                continue;
            }
            IRepositoryFactory factory = (IRepositoryFactory) element.createExecutableExtension("class"); //$NON-NLS-1$
            factory.setId(id);
            factory.setName(element.getAttribute("name")); //$NON-NLS-1$
            factory.setAuthenticationNeeded(Boolean.parseBoolean(element.getAttribute("authenticationNeeded"))); //$NON-NLS-1$
            factory.setDisplayToUser(Boolean.parseBoolean(element.getAttribute("displayToUser"))); //$NON-NLS-1$
            List<DynamicFieldBean> fields = new ArrayList<>();
            for (IConfigurationElement field : element.getChildren("DynamicField")) { //$NON-NLS-1$
                fields.add(new DynamicFieldBean(field.getAttribute("id"), field.getAttribute("name"))); //$NON-NLS-1$ //$NON-NLS-2$
            }
            factory.setFields(fields);
            for (IConfigurationElement button : element.getChildren("DynamicButton")) { //$NON-NLS-1$
                factory.getButtons().add(new DynamicButtonBean(button.getAttribute("id"), button.getAttribute("name"), //$NON-NLS-1$ //$NON-NLS-2$
                        (SelectionListener) button.createExecutableExtension("class"))); //$NON-NLS-1$
            }
            return factory;
        }
        return null;
    }
}
