// Stand-in for EMF Compare (not served): makes the objects of a comparison (plain Java objects that take adapters).
package org.eclipse.emf.compare;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class CompareFactory {

    public static final CompareFactory eINSTANCE = new CompareFactory();

    public Comparison createComparison() {
        return new ComparisonImpl();
    }

    public Match createMatch() {
        return new MatchImpl();
    }

    public AttributeChange createAttributeChange() {
        return new AttributeChangeImpl();
    }

    public ReferenceChange createReferenceChange() {
        return new ReferenceChangeImpl();
    }

    /**
     * Every object this factory makes reports EObject as its EClass, because none of these classes
     * overrides eStaticClass. EMF Compare's own classes report their own EClass from the Compare
     * package, so reflective code that reads eClass() sees different results here.
     */
    private static final class ComparisonImpl extends MinimalEObjectImpl.Container implements Comparison {

        private final EList<Match> matches = new OwnedList(this);

        private boolean threeWay;

        private Diagnostic diagnostic;

        @Override
        public EList<Match> getMatches() {
            return matches;
        }

        @Override
        public EList<Diff> getDifferences() {
            EList<Diff> all = new BasicEList<>();
            for (Match match : matches) {
                collect(match, all);
            }
            return all;
        }

        private static void collect(Match match, EList<Diff> all) {
            all.addAll(match.getDifferences());
            for (Match sub : match.getSubmatches()) {
                collect(sub, all);
            }
        }

        @Override
        public boolean isThreeWay() {
            return threeWay;
        }

        @Override
        public void setThreeWay(boolean threeWay) {
            this.threeWay = threeWay;
        }

        @Override
        public Diagnostic getDiagnostic() {
            return diagnostic;
        }

        @Override
        public void setDiagnostic(Diagnostic diagnostic) {
            this.diagnostic = diagnostic;
        }

        @Override
        public Match getMatch(EObject object) {
            for (Match match : matches) {
                Match found = find(match, object);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        private static Match find(Match match, EObject object) {
            if (object != null && (match.getLeft() == object || match.getRight() == object || match.getOrigin() == object)) {
                return match;
            }
            for (Match sub : match.getSubmatches()) {
                Match found = find(sub, object);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
    }

    /** A list of matches that records their parent (a comparison or a match). */
    private static final class OwnedList extends BasicEList<Match> {

        private static final long serialVersionUID = 1L;

        private final EObject owner;

        OwnedList(EObject owner) {
            this.owner = owner;
        }

        /**
         * Only the owner pointer is set. The match's eContainer() stays null, removing a match
         * leaves its owner unchanged, and adding it to a second list leaves it in the first. EMF
         * containment lists differ: they set eContainer and move the object out of its earlier
         * container.
         */
        @Override
        protected void didAdd(int index, Match match) {
            ((MatchImpl) match).owner = owner;
        }
    }

    private static final class MatchImpl extends MinimalEObjectImpl.Container implements Match {

        private EObject owner;

        private EObject left;

        private EObject right;

        private EObject origin;

        private final EList<Match> submatches = new OwnedList(this);

        /**
         * A plain list, so adding a difference here leaves that difference's getMatch() unchanged.
         * In EMF Compare, this list and Diff.getMatch are two ends of one containment reference
         * and stay in step. Here only setMatch keeps both sides in step.
         */
        private final EList<Diff> differences = new BasicEList<>();

        @Override
        public EObject getLeft() {
            return left;
        }

        @Override
        public void setLeft(EObject value) {
            left = value;
        }

        @Override
        public EObject getRight() {
            return right;
        }

        @Override
        public void setRight(EObject value) {
            right = value;
        }

        @Override
        public EObject getOrigin() {
            return origin;
        }

        @Override
        public void setOrigin(EObject value) {
            origin = value;
        }

        @Override
        public EList<Match> getSubmatches() {
            return submatches;
        }

        @Override
        public EList<Diff> getDifferences() {
            return differences;
        }

        @Override
        public Comparison getComparison() {
            return owner instanceof Match ? ((Match) owner).getComparison() : (Comparison) owner;
        }
    }

    private abstract static class DiffImpl extends MinimalEObjectImpl.Container implements Diff {

        private Match match;

        private DifferenceKind kind;

        private DifferenceSource source;

        @Override
        public Match getMatch() {
            return match;
        }

        @Override
        public void setMatch(Match newMatch) {
            if (match != null) {
                match.getDifferences().remove(this);
            }
            match = newMatch;
            if (newMatch != null && !newMatch.getDifferences().contains(this)) {
                newMatch.getDifferences().add(this);
            }
        }

        @Override
        public DifferenceKind getKind() {
            return kind;
        }

        @Override
        public void setKind(DifferenceKind kind) {
            this.kind = kind;
        }

        @Override
        public DifferenceSource getSource() {
            return source;
        }

        @Override
        public void setSource(DifferenceSource source) {
            this.source = source;
        }
    }

    private static final class AttributeChangeImpl extends DiffImpl implements AttributeChange {

        private EAttribute attribute;

        private Object value;

        @Override
        public EAttribute getAttribute() {
            return attribute;
        }

        @Override
        public void setAttribute(EAttribute attribute) {
            this.attribute = attribute;
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public void setValue(Object value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "AttributeChange " + getKind() + " " + (attribute == null ? null : attribute.getName()) + "=" + value; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    private static final class ReferenceChangeImpl extends DiffImpl implements ReferenceChange {

        private EReference reference;

        private EObject value;

        @Override
        public EReference getReference() {
            return reference;
        }

        @Override
        public void setReference(EReference reference) {
            this.reference = reference;
        }

        @Override
        public EObject getValue() {
            return value;
        }

        @Override
        public void setValue(EObject value) {
            this.value = value;
        }
    }
}
