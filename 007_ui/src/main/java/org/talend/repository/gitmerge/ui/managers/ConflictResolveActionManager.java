/*
 * Loads conflict-resolve actions from an extension point and indexes them by repository object
 * type and by branding. Both lookups trigger a single synchronized load on first use. The load
 * fills local maps and assigns them to the volatile fields only when it finishes, so a reader that
 * sees a non-null map sees it fully built. Bad or duplicate registrations are logged and skipped,
 * and the first registration for a key wins.
 */
package org.talend.repository.gitmerge.ui.managers;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Priority;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.action.AbstractConflictResolveAction;

public class ConflictResolveActionManager {

	private static ConflictResolveActionManager actionManager;

	private volatile Map<ERepositoryObjectType, AbstractConflictResolveAction> actionTypeMap;

	private volatile Map<String, AbstractConflictResolveAction> actionBrandingMap;

	private ConflictResolveActionManager() {
		super();
	}

	public static ConflictResolveActionManager getInstance() {
		if (actionManager == null) {
			actionManager = new ConflictResolveActionManager();
		}
		return actionManager;
	}

	/**
	 * Returns null when no action declares this branding.
	 */
	public AbstractConflictResolveAction getAction(String branding) {
		if (actionBrandingMap == null) {
			loadActionConfigurations();
		}
		return actionBrandingMap.get(branding);
	}

	/**
	 * Returns null when no action is registered for this type.
	 */
	public AbstractConflictResolveAction getAction(ERepositoryObjectType type) {
		if (actionTypeMap == null) {
			loadActionConfigurations();
		}
		return actionTypeMap.get(type);
	}

	/**
	 * Re-checks inside the lock, so callers that raced past the null check in getAction do not
	 * load a second time.
	 */
	private synchronized void loadActionConfigurations() {
		if (this.actionTypeMap != null && this.actionBrandingMap != null) {
			return;
		}
		final Map<ERepositoryObjectType, AbstractConflictResolveAction> actionTypeMap = new HashMap<ERepositoryObjectType, AbstractConflictResolveAction>();
		final Map<String, AbstractConflictResolveAction> actionBrandingMap = new HashMap<String, AbstractConflictResolveAction>();

		final IExtensionRegistry registry = Platform.getExtensionRegistry();
		final String extId = "org.talend.repository.gitmerge.conflictResolveAction";
		final IConfigurationElement[] actionElements = registry.getConfigurationElementsFor(extId);
		// Even with no contributions, the empty maps are assigned, so later lookups do not trigger
		// another load.
		if (actionElements == null || actionElements.length <= 0) {
			this.actionTypeMap = actionTypeMap;
			this.actionBrandingMap = actionBrandingMap;
			return;
		}
		for (IConfigurationElement actionElem : actionElements) {
			String repositoryObjectTypes = actionElem.getAttribute("ERepositoryObjectType");

			// An element without a type attribute is skipped whole, including its brandings.
			if (repositoryObjectTypes == null || repositoryObjectTypes.isEmpty()) {
				ExceptionHandler.process(new Exception("Bad configuration: " + actionElem.toString()));
				continue;
			}

			AbstractConflictResolveAction action = null;
			try {
				// The action instance comes from the "adviserClazz" attribute. If creation fails,
				// the element is skipped and nothing is registered for it.
				action = (AbstractConflictResolveAction) actionElem.createExecutableExtension("adviserClazz");
				if (action == null) {
					throw new Exception("Can't initialize adviser: " + actionElem.toString());
				}
			} catch (Exception e) {
				ExceptionHandler.process(e);
				continue;
			}

			// The type list is comma-separated and each entry is trimmed. For example, "A, B"
			// registers the same action under "A" and under "B", unless either key is already
			// taken by an earlier element.
			String[] repoTypes = repositoryObjectTypes.split(",");

			for (String repoType : repoTypes) {
				repoType = repoType.trim();
				ERepositoryObjectType eRepoObjectType = ERepositoryObjectType.valueOf(repoType);

				if (eRepoObjectType == null) {
					ExceptionHandler.process(new Exception("Can't find ERepositoryObjectType: " + repoType), Priority.WARN);
				} else if (actionTypeMap.containsKey(eRepoObjectType)) {
					ExceptionHandler.process(new Exception("ERepositoryObjectType(" + repoType + ") is already registed."));
				} else {
					actionTypeMap.put(eRepoObjectType, action);
				}
			}

			// Branding is optional. Brandings are split and trimmed like the types, and all of
			// them share the one action instance created for the element.
			String brandings = actionElem.getAttribute("branding");
			if (brandings == null || brandings.isEmpty()) {
				continue;
			}

			String[] brandingsArray = brandings.split(",");

			for (String branding : brandingsArray) {
				branding = branding.trim();
				if (actionBrandingMap.containsKey(branding)) {
					ExceptionHandler.process(new Exception("Branding(" + branding + ") is already registed."));
				} else {
					actionBrandingMap.put(branding, action);
				}
			}
		}
		this.actionTypeMap = actionTypeMap;
		this.actionBrandingMap = actionBrandingMap;
	}
}
