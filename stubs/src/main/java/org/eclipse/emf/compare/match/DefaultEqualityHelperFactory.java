// Stand-in for EMF Compare (not served): the equality helper factory (values are compared with equals here).
package org.eclipse.emf.compare.match;

public class DefaultEqualityHelperFactory {
}
