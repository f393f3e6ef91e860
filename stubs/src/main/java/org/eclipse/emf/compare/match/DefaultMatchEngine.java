// Stand-in for EMF Compare (not served): matches the contents of the sides of a scope with an object matcher.
package org.eclipse.emf.compare.match;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.match.eobject.EqualityHelperExtensionProvider;
import org.eclipse.emf.compare.match.eobject.IEObjectMatcher;
import org.eclipse.emf.compare.match.eobject.IdentifierEObjectMatcher;
import org.eclipse.emf.compare.match.eobject.WeightProvider;
import org.eclipse.emf.compare.match.resource.IResourceMatcher;
import org.eclipse.emf.compare.scope.IComparisonScope;
import org.eclipse.emf.compare.utils.UseIdentifiers;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class DefaultMatchEngine implements IMatchEngine {

    private final IEObjectMatcher eObjectMatcher;

    private final IComparisonFactory comparisonFactory;

    public DefaultMatchEngine(IEObjectMatcher matcher, IComparisonFactory comparisonFactory) {
        this.eObjectMatcher = matcher;
        this.comparisonFactory = comparisonFactory;
    }

    /**
     * The resource matcher is ignored, so no resource matches are recorded, unlike EMF Compare.
     */
    public DefaultMatchEngine(IEObjectMatcher matcher, IResourceMatcher resourceMatcher, IComparisonFactory comparisonFactory) {
        this(matcher, comparisonFactory);
    }

    /** Objects are matched by their id. */
    public static IEObjectMatcher createDefaultEObjectMatcher(UseIdentifiers useIDs,
            WeightProvider.Descriptor.Registry weightProviderRegistry,
            EqualityHelperExtensionProvider.Descriptor.Registry equalityHelperExtensionProviderRegistry) {
        // All three arguments are ignored: even UseIdentifiers.NEVER yields an id matcher with no
        // delegate, whereas EMF Compare falls back to a proximity matcher for NEVER and for
        // objects without ids.
        return new IdentifierEObjectMatcher();
    }

    @Override
    public Comparison match(IComparisonScope scope, Monitor monitor) {
        Comparison comparison = comparisonFactory.createComparison();
        comparison.setThreeWay(scope.getOrigin() != null);
        eObjectMatcher.createMatches(comparison, contents(scope.getLeft()), contents(scope.getRight()),
                contents(scope.getOrigin()), monitor);
        return comparison;
    }

    /** Every object under the notifier (in all the resources of a resource set). */
    private static Iterator<? extends EObject> contents(Notifier notifier) {
        List<EObject> objects = new ArrayList<>();
        if (notifier instanceof ResourceSet) {
            for (Resource resource : new ArrayList<>(((ResourceSet) notifier).getResources())) {
                resource.getAllContents().forEachRemaining(objects::add);
            }
        } else if (notifier instanceof Resource) {
            ((Resource) notifier).getAllContents().forEachRemaining(objects::add);
        } else if (notifier instanceof EObject) {
            objects.add((EObject) notifier);
            EcoreUtil.getAllContents((EObject) notifier, false).forEachRemaining(o -> objects.add((EObject) o));
        } else {
            return Collections.emptyIterator();
        }
        return objects.iterator();
    }
}
