/*
 * Concrete model cache that keeps the synchronized map behaviour of its abstract base unchanged.
 */
package org.talend.repository.gitmerge.automerge.model;

public class ModelFactory extends AbsModelFactory {

}
