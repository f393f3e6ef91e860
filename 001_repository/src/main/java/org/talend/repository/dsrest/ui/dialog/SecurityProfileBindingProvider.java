/*
 * Supplies a dialog with a string-to-string map of profile bindings; every other member has a
 * default: an empty profile list, no configuration support, and configuration calls that do
 * nothing.
 */
package org.talend.repository.dsrest.ui.dialog;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.talend.designer.core.apifirst.security.RuntimeSecurityProfile;

public interface SecurityProfileBindingProvider {

    Map<String, String> getProfileBindings();

    default List<RuntimeSecurityProfile> getRuntimeSecurityProfiles() {
        return List.of();
    }

    default boolean canConfigureProfiles() {
        return false;
    }

    default void configureProfiles(Shell parentShell) {
        // No-op by default. Providers can override to expose profile management.
    }

    /**
     * Drops the scheme name and delegates, so overriding only the one-argument form covers both.
     */
    default void configureProfiles(Shell parentShell, String initialSchemeName) {
        configureProfiles(parentShell);
    }
}
