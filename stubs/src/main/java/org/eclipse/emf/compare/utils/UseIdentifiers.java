// Stand-in for EMF Compare (not served): whether objects are matched by their ids.
package org.eclipse.emf.compare.utils;

public enum UseIdentifiers {
    WHEN_AVAILABLE, ONLY, NEVER
}
