/*
 * A ProcessItem subtype that differs only in its EMF class: eStaticClass returns the
 * STORM_PROCESS_ITEM literal, so reflective EMF code sees the item as a StormProcessItem rather
 * than a plain ProcessItem.
 */
package org.talend.repository.streaming.stormProperties.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.impl.ProcessItemImpl;
import org.talend.repository.streaming.stormProperties.StormProcessItem;
import org.talend.repository.streaming.stormProperties.StormPropertiesPackage;

/**
 * A streaming job item: a process item of its own class.
 */
public class StormProcessItemImpl extends ProcessItemImpl implements StormProcessItem {

    /**
     * Protected, so code outside this package and its subclasses gets instances through the
     * factory's createStormProcessItem.
     */
    protected StormProcessItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return StormPropertiesPackage.Literals.STORM_PROCESS_ITEM;
    }
}
