// Stand-in for EMF Compare (not served): matches resources of the sides (all contents are matched together here).
package org.eclipse.emf.compare.match.resource;

public interface IResourceMatcher {
}
