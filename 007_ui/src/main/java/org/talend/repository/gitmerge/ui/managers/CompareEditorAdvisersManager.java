/*
 * Maps repository object types to compare-editor advisers that are contributed through the
 * compareEditorAdviser extension point. A type with no adviser of its own gets a shared general
 * adviser. The single instance from getInstance reads the extension registry only on the first
 * getAdviser call and then keeps the map it built for later lookups.
 */
package org.talend.repository.gitmerge.ui.managers;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Priority;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.advisers.AbstractCompareEditorAdviser;
import org.talend.repository.gitmerge.ui.advisers.GeneralCompareEditorAdviser;

public class CompareEditorAdvisersManager {

    private static CompareEditorAdvisersManager advisersManager;

    /**
     * Stays null until the first lookup; a null value here is what makes getAdviser build it.
     */
    private Map<ERepositoryObjectType, AbstractCompareEditorAdviser> advisersTypeMap;

    /**
     * Returned for any type that has no registered adviser, so getAdviser never returns null.
     */
    private GeneralCompareEditorAdviser generalAdviser = new GeneralCompareEditorAdviser();

    private CompareEditorAdvisersManager() {

    }

    public static CompareEditorAdvisersManager getInstance() {
        if (advisersManager == null) {
            advisersManager = new CompareEditorAdvisersManager();
        }
        return advisersManager;
    }

    /**
     * Synchronized, so concurrent callers on this instance cannot both see a null map and load it
     * twice.
     */
    public synchronized AbstractCompareEditorAdviser getAdviser(ERepositoryObjectType type) {
        if (advisersTypeMap == null) {
            loadAdviserConfigurations();
        }
        AbstractCompareEditorAdviser adviser = advisersTypeMap.get(type);
        if (adviser == null) {
            adviser = generalAdviser;
        }
        return adviser;
    }

    protected void loadAdviserConfigurations() {
        // The map is created before the registry is read, so when nothing is contributed it stays
        // empty and every lookup falls back to the general adviser.
        advisersTypeMap = new HashMap<>();
        IConfigurationElement[] adviserElements = Platform.getExtensionRegistry()
                .getConfigurationElementsFor("org.talend.repository.gitmerge.compareEditorAdviser");
        if (adviserElements == null || adviserElements.length <= 0) {
            return;
        }
        for (IConfigurationElement adviserElem : adviserElements) {
            // Holds a comma-separated list of type names; an element without it is reported and
            // skipped before any adviser class is created.
            String repositoryObjectTypes = adviserElem.getAttribute("ERepositoryObjectType");
            if (repositoryObjectTypes == null || repositoryObjectTypes.isEmpty()) {
                ExceptionHandler.process(new Exception("Bad configuration: " + adviserElem.toString()));
                continue;
            }
            AbstractCompareEditorAdviser adviser = null;
            try {
                // One adviser instance is created for each element and shared by every type that
                // element lists; a failed creation is reported and the element is skipped.
                adviser = (AbstractCompareEditorAdviser) adviserElem.createExecutableExtension("adviserClazz");
                if (adviser == null) {
                    throw new Exception("Can't initialize adviser: " + adviserElem.toString());
                }
            } catch (Exception e) {
                ExceptionHandler.process(e);
                continue;
            }

            // For example, "A, B" splits into "A" and " B", and trimming the second gives "B", so
            // both keys map to the same adviser.
            for (String repoType : repositoryObjectTypes.split(",")) {
                repoType = repoType.trim();
                ERepositoryObjectType eRepoObjectType = ERepositoryObjectType.valueOf(repoType);
                if (eRepoObjectType == null) {
                    ExceptionHandler.process(new Exception("Can't find ERepositoryObjectType: " + repoType), Priority.WARN);
                    continue;
                }
                // The first element to register a type keeps it and later duplicates are reported
                // and ignored, so the result depends on the order in which the registry returns
                // elements.
                if (advisersTypeMap.containsKey(eRepoObjectType)) {
                    ExceptionHandler.process(new Exception("ERepositoryObjectType(" + repoType + ") is already registed."));
                    continue;
                }
                advisersTypeMap.put(eRepoObjectType, adviser);
            }
        }
    }

}
