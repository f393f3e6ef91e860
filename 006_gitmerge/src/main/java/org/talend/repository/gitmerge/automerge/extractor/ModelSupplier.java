/*
 * Lazily loads and caches a model. get() calls load() under a lock only while the cached value is
 * null, so a null result is retried.
 */
package org.talend.repository.gitmerge.automerge.extractor;

public abstract class ModelSupplier<T> {

    private volatile T model;

    public T get() throws Exception {
        if (this.model == null) {
            synchronized (this) {
                if (this.model == null) {
                    this.model = load();
                }
            }
        }
        return model;
    }

    protected abstract T load() throws Exception;

}
