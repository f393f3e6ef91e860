// Stand-in for EMF Compare (not served): the ways a difference is merged.
package org.eclipse.emf.compare.internal.merge;

public enum MergeMode {
    LEFT_TO_RIGHT, RIGHT_TO_LEFT, ACCEPT, REJECT
}
