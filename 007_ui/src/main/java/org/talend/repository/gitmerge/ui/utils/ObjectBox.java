package org.talend.repository.gitmerge.ui.utils;

/**
 * A mutable holder, so anonymous classes and lambdas can hand a value back to the code that made them.
 */
public class ObjectBox<T> {

    public T value;

}
