// Stand-in for EMF Compare (not served): compares the attribute values of the objects of each match (in a
// three-way comparison the side that changed from the origin is the source), and reports the objects of one side only
// as added to or deleted from the reference that holds them.
package org.eclipse.emf.compare.diff;

import java.util.Objects;

import org.eclipse.emf.common.util.Monitor;
import org.eclipse.emf.compare.Comparison;
import org.eclipse.emf.compare.DifferenceKind;
import org.eclipse.emf.compare.DifferenceSource;
import org.eclipse.emf.compare.Match;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;

public class DefaultDiffEngine implements IDiffEngine {

    private final IDiffProcessor diffProcessor;

    private boolean threeWay;

    public DefaultDiffEngine(IDiffProcessor processor) {
        this.diffProcessor = processor;
    }

    @Override
    public void diff(Comparison comparison, Monitor monitor) {
        threeWay = comparison.isThreeWay();
        for (Match match : comparison.getMatches()) {
            checkForDifferences(match, monitor);
        }
    }

    protected void checkForDifferences(Match match, Monitor monitor) {
        EObject left = match.getLeft();
        EObject right = match.getRight();
        if (left != null && right != null) {
            // Only attributes are compared between matched objects; EMF Compare's engine also
            // compares their non-containment references and reports ReferenceChanges for them,
            // which this stub never does.
            for (EAttribute attribute : left.eClass().getEAllAttributes()) {
                if (!attribute.isDerived() && !attribute.isTransient()) {
                    computeDifferences(match, attribute, true);
                }
            }
        } else if (left != null || right != null) {
            EObject object = left != null ? left : right;
            boolean inOrigin = threeWay && match.getOrigin() != null;
            if (object.eContainmentFeature() != null) {
                DifferenceKind kind = left != null ? (inOrigin ? DifferenceKind.DELETE : DifferenceKind.ADD)
                        : (inOrigin ? DifferenceKind.DELETE : DifferenceKind.ADD);
                DifferenceSource source = left != null ? (inOrigin ? DifferenceSource.RIGHT : DifferenceSource.LEFT)
                        : (inOrigin ? DifferenceSource.LEFT : DifferenceSource.RIGHT);
                diffProcessor.referenceChange(match, object.eContainmentFeature(), object, kind, source);
            }
        }
        for (Match submatch : match.getSubmatches()) {
            checkForDifferences(submatch, monitor);
        }
    }

    protected void computeDifferences(Match match, EAttribute attribute, boolean checkOrdering) {
        if (attribute.isMany()) {
            computeMultiValuedAttributeDifferences(match, attribute);
        } else {
            computeSingleValuedAttributeDifferences(match, attribute);
        }
    }

    /**
     * A many-valued attribute is compared as one whole list with equals, giving at most one CHANGE
     * per side, whereas EMF Compare reports an ADD, DELETE or MOVE for each list element.
     */
    protected void computeMultiValuedAttributeDifferences(Match match, EAttribute attribute) {
        computeSingleValuedAttributeDifferences(match, attribute);
    }

    protected void computeSingleValuedAttributeDifferences(Match match, EAttribute attribute) {
        Object left = value(match.getLeft(), attribute);
        Object right = value(match.getRight(), attribute);
        if (Objects.equals(left, right)) {
            return;
        }
        if (threeWay && match.getOrigin() != null) {
            Object origin = value(match.getOrigin(), attribute);
            if (!Objects.equals(left, origin)) {
                getDiffProcessor().attributeChange(match, attribute, left, DifferenceKind.CHANGE, DifferenceSource.LEFT);
            }
            if (!Objects.equals(right, origin)) {
                getDiffProcessor().attributeChange(match, attribute, right, DifferenceKind.CHANGE, DifferenceSource.RIGHT);
            }
        } else {
            getDiffProcessor().attributeChange(match, attribute, left, DifferenceKind.CHANGE, DifferenceSource.LEFT);
        }
    }

    private static Object value(EObject object, EAttribute attribute) {
        return object == null || !object.eClass().getEAllAttributes().contains(attribute) ? null : object.eGet(attribute);
    }

    protected IDiffProcessor getDiffProcessor() {
        return diffProcessor;
    }
}
