/*
 * Picks conflict-resolution advisers for merge conflicts, keyed either by repository object type
 * or by a branding string, as contributed through the conflictItemResolveAdviser extension point.
 * The single instance from getInstance fills both lookup maps in one load, triggered by the first
 * call to either getAdviser overload, and reuses them afterwards. A lookup with no match returns
 * the shared general adviser, which getDefaultAdviser also returns directly.
 */
package org.talend.repository.gitmerge.ui.managers;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Priority;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.advisers.AbstractConflictItemResolveAdviser;
import org.talend.repository.gitmerge.ui.advisers.GeneralConflictResolveAdviser;

public class ConflictItemResolveAdvisersManager {

    private static ConflictItemResolveAdvisersManager advisersManager;

    /**
     * Both maps are filled in the same load, so whichever overload runs first also prepares the
     * other.
     */
    private Map<ERepositoryObjectType, AbstractConflictItemResolveAdviser> advisersTypeMap;

    /**
     * An adviser lands here only if its element also declared at least one valid repository object
     * type.
     */
    private Map<String, AbstractConflictItemResolveAdviser> advisersBrandingMap;

    private GeneralConflictResolveAdviser generalAdviser = new GeneralConflictResolveAdviser();

    private ConflictItemResolveAdvisersManager() {

    }

    public static ConflictItemResolveAdvisersManager getInstance() {
        if (advisersManager == null) {
            advisersManager = new ConflictItemResolveAdvisersManager();
        }
        return advisersManager;
    }

    /**
     * A branding that no element registered yields the general adviser rather than null.
     */
    public synchronized AbstractConflictItemResolveAdviser getAdviser(String branding) {
        if (advisersBrandingMap == null) {
            loadAdviserConfigurations();
        }
        AbstractConflictItemResolveAdviser adviser = advisersBrandingMap.get(branding);
        if (adviser == null) {
            adviser = generalAdviser;
        }
        return adviser;
    }

    /**
     * Synchronized on this instance, like the branding overload, so the two overloads never load
     * at the same time.
     */
    public synchronized AbstractConflictItemResolveAdviser getAdviser(ERepositoryObjectType type) {
        if (advisersTypeMap == null) {
            loadAdviserConfigurations();
        }
        AbstractConflictItemResolveAdviser adviser = advisersTypeMap.get(type);
        if (adviser == null) {
            adviser = generalAdviser;
        }
        return adviser;
    }

    /**
     * Returns the fallback instance without triggering a registry load.
     */
    public GeneralConflictResolveAdviser getDefaultAdviser() {
        return generalAdviser;
    }

    protected void loadAdviserConfigurations() {
        advisersTypeMap = new HashMap<>();
        advisersBrandingMap = new HashMap<>();
        IConfigurationElement[] adviserElements = Platform.getExtensionRegistry()
                .getConfigurationElementsFor("org.talend.repository.gitmerge.conflictItemResolveAdviser");
        if (adviserElements == null || adviserElements.length <= 0) {
            return;
        }
        for (IConfigurationElement adviserElem : adviserElements) {
            String repositoryObjectTypes = adviserElem.getAttribute("ERepositoryObjectType");
            // Type names are required even for elements that only serve brandings, because a
            // skipped element never reaches its branding attribute.
            if (repositoryObjectTypes == null || repositoryObjectTypes.isEmpty()) {
                ExceptionHandler.process(new Exception("Bad configuration: " + adviserElem.toString()));
                continue;
            }
            AbstractConflictItemResolveAdviser adviser = null;
            try {
                // A failed or null creation skips the whole element, so neither its types nor its
                // brandings are registered.
                adviser = (AbstractConflictItemResolveAdviser) adviserElem.createExecutableExtension("adviserClazz");
                if (adviser == null) {
                    throw new Exception("Can't initialize adviser: " + adviserElem.toString());
                }
            } catch (Exception e) {
                ExceptionHandler.process(e);
                continue;
            }

            for (String repoType : repositoryObjectTypes.split(",")) {
                repoType = repoType.trim();
                // A name that resolves to null is only logged as a warning, and the remaining
                // names are still processed.
                ERepositoryObjectType eRepoObjectType = ERepositoryObjectType.valueOf(repoType);
                if (eRepoObjectType == null) {
                    ExceptionHandler.process(new Exception("Can't find ERepositoryObjectType: " + repoType), Priority.WARN);
                    continue;
                }
                // The first registration wins, but a duplicate type does not stop this element's
                // other types or brandings from being registered.
                if (advisersTypeMap.containsKey(eRepoObjectType)) {
                    ExceptionHandler.process(new Exception("ERepositoryObjectType(" + repoType + ") is already registed."));
                    continue;
                }
                advisersTypeMap.put(eRepoObjectType, adviser);
            }

            String brandings = adviserElem.getAttribute("branding");
            // Brandings are optional; "x, y" registers "x" and "y" after trimming.
            if (brandings != null && !brandings.isEmpty()) {
                for (String branding : brandings.split(",")) {
                    branding = branding.trim();
                    // As with types, the first element to claim a branding keeps it.
                    if (advisersBrandingMap.containsKey(branding)) {
                        ExceptionHandler.process(new Exception("Branding(" + branding + ") is already registed."));
                        continue;
                    }
                    advisersBrandingMap.put(branding, adviser);
                }
            }
        }
    }

}
