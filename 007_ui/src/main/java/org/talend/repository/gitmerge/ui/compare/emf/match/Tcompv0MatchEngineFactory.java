/*
 * Builds and registers a match engine factory that claims any comparison where either resource set
 * holds a ConnectionItem of a Tcompv0 repository type. Its engine pairs objects by a string id
 * made from names along their containment chain and leaves the rest to the default EMF Compare
 * matcher; getInstance builds it once and adds it to the RCP registry.
 */
package org.talend.repository.gitmerge.ui.compare.emf.match;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.compare.match.DefaultComparisonFactory;
import org.eclipse.emf.compare.match.DefaultEqualityHelperFactory;
import org.eclipse.emf.compare.match.DefaultMatchEngine;
import org.eclipse.emf.compare.match.eobject.EqualityHelperExtensionProviderDescriptorRegistryImpl;
import org.eclipse.emf.compare.match.eobject.IEObjectMatcher;
import org.eclipse.emf.compare.match.eobject.IdentifierEObjectMatcher;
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

import com.google.common.base.Function;

import orgomg.cwm.objectmodel.core.Expression;
import orgomg.cwm.objectmodel.core.TaggedValue;

/**
 * The match engine factory of generic component connections: tables, columns and tagged values are matched by their
 * names through their containers, and the properties of the connection key by key (Tcompv0EObjectMatcher). It takes
 * part in the comparisons of such connections, above the default factories.
 */
public class Tcompv0MatchEngineFactory extends MatchEngineFactoryImpl implements ITalendEmfMatchEngineFactory {

    private static Tcompv0MatchEngineFactory instance;

    public Tcompv0MatchEngineFactory() {
        // NEVER here and in the fallback matcher keeps EMF identifiers out of matching, so objects
        // pair only by getId or by the fallback's similarity measure.
        super(UseIdentifiers.NEVER);
        IEObjectMatcher fallBackMatcher = DefaultMatchEngine.createDefaultEObjectMatcher(UseIdentifiers.NEVER,
                WeightProviderDescriptorRegistryImpl.createStandaloneInstance(),
                EqualityHelperExtensionProviderDescriptorRegistryImpl.createStandaloneInstance());
        Function<EObject, String> idFunction = Tcompv0MatchEngineFactory::getId;
        // Replaces the engine the superclass built: the identifier matcher pairs objects whose
        // getId strings are equal and passes those left unmatched to the fallback matcher, all
        // wrapped by Tcompv0EObjectMatcher.
        matchEngine = new Tcompv0MatchEngine(new Tcompv0EObjectMatcher(new IdentifierEObjectMatcher(fallBackMatcher,
                idFunction)), new DefaultComparisonFactory(new DefaultEqualityHelperFactory()));
    }

    /** The names of the object and of its containers, joined with '#'. */
    private static String getId(EObject input) {
        StringBuilder id = new StringBuilder();
        List<EObject> chain = new LinkedList<>();
        // Walks up the containers, inserting each object at the front so the chain runs root
        // first; the contains check stops the walk if an object repeats.
        for (EObject o = input; o != null && !chain.contains(o); o = o.eContainer()) {
            chain.add(0, o);
        }
        for (EObject o : chain) {
            if (id.length() > 0) {
                id.append('#');
            }
            // Tables and columns give their name, tagged values their tag, an expression the fixed
            // word initialValue and any other object its EClass name; e.g. a column id in a table
            // users under a root of EClass Conn yields Conn#users#id.
            if (o instanceof MetadataTable) {
                id.append(((MetadataTable) o).getName());
            } else if (o instanceof TaggedValue) {
                id.append(((TaggedValue) o).getTag());
            } else if (o instanceof MetadataColumn) {
                id.append(((MetadataColumn) o).getName());
            } else if (o instanceof Expression) {
                id.append("initialValue"); //$NON-NLS-1$
            } else {
                id.append(o.eClass().getName());
            }
        }
        return id.toString();
    }

    @Override
    public boolean isMatchEngineFactoryFor(IComparisonScope scope) {
        // Either side is enough, so a comparison where one side is missing or of another kind
        // still uses this factory when the other side qualifies.
        return isTcompv0(scope.getLeft()) || isTcompv0(scope.getRight());
    }

    private static boolean isTcompv0(Notifier notifier) {
        try {
            if (!(notifier instanceof ResourceSet)) {
                return false;
            }
            // Gathers every object of the resource set into a list so EcoreUtil can return the
            // first one that is a ConnectionItem.
            List<Object> allContents = new LinkedList<>();
            ((ResourceSet) notifier).getAllContents().forEachRemaining(allContents::add);
            ConnectionItem item = (ConnectionItem) EcoreUtil.getObjectByType(allContents,
                    PropertiesPackage.eINSTANCE.getConnectionItem());
            ERepositoryObjectType itemType = item == null ? null : ERepositoryObjectType.getItemType(item);
            return itemType != null && GitMergeUtils.isTcompv0(itemType);
        } catch (Throwable e) {
            ExceptionHandler.process(e);
            return false;
        }
    }

    /**
     * Created, ranked one above the root and added to the registry on the first call only;
     * synchronized so concurrent first calls cannot register two instances.
     */
    public static synchronized Tcompv0MatchEngineFactory getInstance() {
        if (instance == null) {
            instance = new Tcompv0MatchEngineFactory();
            instance.setRanking(EmfCompareConsts.RANK_MATCH_ENGINE_FACTORY_ROOT + 1);
            EMFCompareRCPPlugin.getDefault().getMatchEngineFactoryRegistry().add(instance);
        }
        return instance;
    }
}
