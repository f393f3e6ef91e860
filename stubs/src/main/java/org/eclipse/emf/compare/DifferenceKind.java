// Stand-in for EMF Compare (not served): the kinds of differences.
package org.eclipse.emf.compare;

public enum DifferenceKind {
    ADD, DELETE, CHANGE, MOVE
}
