// Stand-in for EMF Compare (not served): matches objects of the same id (the function's, else the
// XMI or EMF id), nested as their containers are; the objects left are handed to the delegate, or matched alone.
package org.eclipse.emf.compare.match.eobject;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.CompareFactory;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;

import com.google.common.base.Function;

public class IdentifierEObjectMatcher implements IEObjectMatcher {

    private final IEObjectMatcher delegate;

    private final Function<EObject, String> idComputation;

    public IdentifierEObjectMatcher() {
        this(null, null);
    }

    public IdentifierEObjectMatcher(Function<EObject, String> idComputation) {
        this(null, idComputation);
    }

    public IdentifierEObjectMatcher(IEObjectMatcher delegate, Function<EObject, String> idComputation) {
        this.delegate = delegate;
        this.idComputation = idComputation;
    }

    private String id(EObject object) {
        if (idComputation != null) {
            return idComputation.apply(object);
        }
        if (object.eResource() instanceof XMLResource) {
            String id = ((XMLResource) object.eResource()).getID(object);
            if (id != null) {
                return id;
            }
        }
        return EcoreUtil.getID(object);
    }

    @Override
    public void createMatches(Comparison comparison, Iterator<? extends EObject> leftEObjects,
            Iterator<? extends EObject> rightEObjects, Iterator<? extends EObject> originEObjects, Monitor monitor) {
        Map<String, Match> byId = new LinkedHashMap<>();
        Map<EObject, Match> byObject = new IdentityHashMap<>();
        List<EObject> leftRest = new ArrayList<>();
        List<EObject> rightRest = new ArrayList<>();
        List<EObject> originRest = new ArrayList<>();
        List<Match> created = new ArrayList<>();
        for (int side = 0; side < 3; side++) {
            Iterator<? extends EObject> it = side == 0 ? leftEObjects : side == 1 ? rightEObjects : originEObjects;
            while (it != null && it.hasNext()) {
                EObject object = it.next();
                String id = id(object);
                if (id == null) {
                    (side == 0 ? leftRest : side == 1 ? rightRest : originRest).add(object);
                    continue;
                }
                Match match = byId.get(id);
                if (match == null) {
                    match = CompareFactory.eINSTANCE.createMatch();
                    byId.put(id, match);
                    created.add(match);
                }
                if (side == 0) {
                    match.setLeft(object);
                } else if (side == 1) {
                    match.setRight(object);
                } else {
                    match.setOrigin(object);
                }
                byObject.put(object, match);
            }
        }
        if (delegate != null) {
            delegate.createMatches(comparison, leftRest.iterator(), rightRest.iterator(), originRest.iterator(), monitor);
        } else {
            for (List<EObject> rest : List.of(leftRest, rightRest, originRest)) {
                for (EObject object : rest) {
                    Match match = CompareFactory.eINSTANCE.createMatch();
                    if (rest == leftRest) {
                        match.setLeft(object);
                    } else if (rest == rightRest) {
                        match.setRight(object);
                    } else {
                        match.setOrigin(object);
                    }
                    byObject.put(object, match);
                    created.add(match);
                }
            }
        }
        for (Match match : created) {
            Match parent = null;
            for (EObject side : new EObject[] { match.getLeft(), match.getRight(), match.getOrigin() }) {
                if (parent == null && side != null && side.eContainer() != null) {
                    parent = byObject.get(side.eContainer());
                    if (parent == null) {
                        parent = comparison.getMatch(side.eContainer());
                    }
                }
            }
            if (parent != null && parent != match) {
                parent.getSubmatches().add(match);
            } else {
                comparison.getMatches().add(match);
            }
        }
    }
}
