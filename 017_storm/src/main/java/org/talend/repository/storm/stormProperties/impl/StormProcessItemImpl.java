/*
 * EMF implementation of the streaming job item. It behaves as a ProcessItem but reports
 * STORM_PROCESS_ITEM as its class, so eClass() tells it apart from a plain process item.
 */
package org.talend.repository.storm.stormProperties.impl;

import org.eclipse.emf.ecore.EClass;
import org.talend.core.model.properties.impl.ProcessItemImpl;
import org.talend.repository.storm.stormProperties.StormProcessItem;
import org.talend.repository.storm.stormProperties.StormPropertiesPackage;

/**
 * A streaming job item: a process item of its own class.
 */
public class StormProcessItemImpl extends ProcessItemImpl implements StormProcessItem {

    /**
     * Protected, so code outside this package creates instances through createStormProcessItem.
     */
    protected StormProcessItemImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return StormPropertiesPackage.Literals.STORM_PROCESS_ITEM;
    }
}
