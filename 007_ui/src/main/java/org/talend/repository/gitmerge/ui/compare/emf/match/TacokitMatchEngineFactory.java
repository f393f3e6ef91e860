/*
 * Supplies an EMF Compare match engine factory that takes a comparison when either side's resource
 * set holds a connection item whose repository type GitMergeUtils.isTacokit accepts. The engine it
 * holds is a TacokitMatchEngine over a TacokitEObjectMatcher, which wraps an
 * IdentifierEObjectMatcher keyed by a path-like ID built from each object's containment chain.
 * Objects with no usable ID go to the default EMF Compare matcher. getInstance lazily builds one
 * shared factory with identifiers disabled, ranks it one above a root rank constant and registers
 * it in the EMF Compare RCP match engine factory registry.
 */
package org.talend.repository.gitmerge.ui.compare.emf.match;

import com.google.common.base.Function;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.compare.match.DefaultComparisonFactory;
import org.eclipse.emf.compare.match.DefaultEqualityHelperFactory;
import org.eclipse.emf.compare.match.DefaultMatchEngine;
import org.eclipse.emf.compare.match.IComparisonFactory;
import org.eclipse.emf.compare.match.eobject.EqualityHelperExtensionProvider;
import org.eclipse.emf.compare.match.eobject.EqualityHelperExtensionProviderDescriptorRegistryImpl;
import org.eclipse.emf.compare.match.eobject.IEObjectMatcher;
import org.eclipse.emf.compare.match.eobject.IdentifierEObjectMatcher;
import org.eclipse.emf.compare.match.eobject.WeightProvider;
import org.eclipse.emf.compare.match.eobject.WeightProviderDescriptorRegistryImpl;
import org.eclipse.emf.compare.match.impl.MatchEngineFactoryImpl;
import org.eclipse.emf.compare.rcp.EMFCompareRCPPlugin;
import org.eclipse.emf.compare.scope.IComparisonScope;
import org.eclipse.emf.compare.utils.UseIdentifiers;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.talend.commons.exception.ExceptionHandler;
import org.talend.core.model.metadata.builder.connection.MetadataColumn;
import org.talend.core.model.metadata.builder.connection.MetadataTable;
import org.talend.core.model.properties.ConnectionItem;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.repository.gitmerge.ui.compare.emf.EmfCompareConsts;
import org.talend.repository.gitmerge.ui.utils.GitMergeUtils;

import orgomg.cwm.objectmodel.core.Expression;
import orgomg.cwm.objectmodel.core.TaggedValue;

public class TacokitMatchEngineFactory extends MatchEngineFactoryImpl implements ITalendEmfMatchEngineFactory {

    /** This implementation is a singleton. */
    private static volatile TacokitMatchEngineFactory instance;

    /**
     * Used to ensure proper synchronization on our singleton.
     */
    private static Object instanceLock = new Object();

    /**
     * Creates a match engine factory.
     */
    public TacokitMatchEngineFactory(UseIdentifiers useIDs, WeightProvider.Descriptor.Registry weightProviderRegistry,
            EqualityHelperExtensionProvider.Descriptor.Registry equalityHelperExtensionProviderRegistry) {
        // The matchEngine field is reassigned at the end of this constructor, so the engine this
        // factory hands out is the one built here.
        super(useIDs, weightProviderRegistry, equalityHelperExtensionProviderRegistry);
        final IComparisonFactory comparisonFactory = new DefaultComparisonFactory(new DefaultEqualityHelperFactory());

        // The fallback matcher receives every object for which the ID function below returns null.
        final IEObjectMatcher fallBackMatcher = DefaultMatchEngine.createDefaultEObjectMatcher(useIDs, weightProviderRegistry,
                equalityHelperExtensionProviderRegistry);
        // A Guava Function adapts getId to the form IdentifierEObjectMatcher expects.
        Function<EObject, String> idFunction = new Function<EObject, String>() {

            public String apply(EObject input) {
                return getId(input);
            }
        };
        final IEObjectMatcher customIDMatcher = new IdentifierEObjectMatcher(fallBackMatcher, idFunction);
        matchEngine = new TacokitMatchEngine(new TacokitEObjectMatcher(customIDMatcher), comparisonFactory);
    }

    /**
     * Blank IDs become null, so IdentifierEObjectMatcher treats the object as unidentified and
     * passes it to the fallback matcher instead of matching on an empty key.
     */
    private String getId(EObject input) {
        String id = getId(input, new HashSet<>());
        if (StringUtils.isNotBlank(id)) {
            return id;
        } else {
            return null;
        }
    }

    /**
     * Builds "parentId#segment" by recursing up eContainer, so an ID is unique only as far as its
     * path is. For example, a MetadataColumn named "id" in a MetadataTable named "users" under a
     * root of EClass "X" gets "X#users#id". A null name or tag is appended as the literal "null".
     * The visited set stops containment cycles; an object reached again contributes null, so its
     * part of the path is dropped.
     */
    private String getId(EObject input, Set<Object> visited) {
        if (visited.contains(input)) {
            return null;
        }
        visited.add(input);
        EObject parent = input.eContainer();
        StringBuilder str = new StringBuilder();
        if (parent != null) {
            String id = getId(parent, visited);
            if (StringUtils.isNotBlank(id)) {
                str.append(id).append('#');
            }
        }
        if (input instanceof MetadataTable) {
            str.append(((MetadataTable) input).getName());
        } else if (input instanceof TaggedValue) {
            str.append(((TaggedValue) input).getTag());
        } else if (input instanceof MetadataColumn) {
            str.append(((MetadataColumn) input).getName());
        } else if (input instanceof Expression) {
            // Every Expression contributes the same segment, so two Expressions directly under one
            // parent get equal IDs.
            str.append("initialValue");
        } else {
            str.append(input.eClass().getName());
        }
        return str.toString();
    }

    /**
     * Only one side has to qualify; a plain EMF scope whose sides are not ResourceSets is never
     * taken.
     */
    public boolean isMatchEngineFactoryFor(final IComparisonScope scope) {
        if (!isTacokit(scope.getLeft()) && !isTacokit(scope.getRight())) {
            return false;
        }
        return true;
    }

    private boolean isTacokit(Notifier notifier) {
        try {
            if (!(notifier instanceof ResourceSet)) {
                return false;
            }
            // Walks the whole resource set tree, so the cost grows with model size;
            // getObjectByType then takes the first ConnectionItem found.
            List<Notifier> allContents = new LinkedList<>();
            ((ResourceSet) notifier).getAllContents().forEachRemaining(c -> allContents.add(c));
            ConnectionItem item = (ConnectionItem) EcoreUtil.getObjectByType(allContents,PropertiesPackage.eINSTANCE.getConnectionItem());
            ERepositoryObjectType itemType = ERepositoryObjectType.getItemType(item);
            if (itemType == null) {
                return false;
            }
            return GitMergeUtils.isTacokit(itemType);
        } catch (Throwable e) {
            // Any Throwable raised while finding or typing the item is reported and counted as not
            // Tacokit, so a bad model never blocks selection of another factory.
            ExceptionHandler.process(e);
            return false;
        }
    }

    /**
     * Returns the singleton instance of this configuration class.
     *
     * @return The singleton instance of this configuration class.
     */
    public static TacokitMatchEngineFactory getInstance() {
        // Double-checked locking; the volatile field makes the fully built and registered factory
        // visible to threads that skip the lock.
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    TacokitMatchEngineFactory factory = new TacokitMatchEngineFactory(UseIdentifiers.NEVER,
                            WeightProviderDescriptorRegistryImpl.createStandaloneInstance(),
                            EqualityHelperExtensionProviderDescriptorRegistryImpl.createStandaloneInstance());
                    // EMF Compare picks the highest-ranked factory that accepts a scope, so one
                    // above the root rank lets this factory take precedence over it.
                    factory.setRanking(EmfCompareConsts.RANK_MATCH_ENGINE_FACTORY_ROOT + 1);
                    // Registration happens once, inside the lock and before the instance is
                    // published, so the registry never holds two copies.
                    EMFCompareRCPPlugin.getDefault().getMatchEngineFactoryRegistry().add(factory);
                    instance = factory;
                }
            }
        }
        return instance;
    }
}
