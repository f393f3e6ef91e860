/*
 * Handles persistence, icons and item creation for Storm process items in the repository. Most
 * methods act only when the item's EClass is exactly STORM_PROCESS_ITEM, or the type equals the
 * shared Storm process type, and otherwise return null or false. Process content and screenshots
 * go to separate resources. save() nulls the process screenshot field and writes the process alone
 * into the item resource, while saveScreenShots() copies the screenshot map into its own resource.
 */
package org.talend.repository.storm.model;

import java.io.IOException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.talend.commons.exception.PersistenceException;
import org.talend.commons.ui.runtime.image.IImage;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.ProcessItem;
import org.talend.core.model.repository.AbstractRepositoryContentHandler;
import org.talend.core.model.repository.ERepositoryObjectType;
import org.talend.core.repository.utils.XmiResourceManager;
import org.talend.repository.storm.stormProperties.StormProcessItem;
import org.talend.repository.storm.stormProperties.StormPropertiesFactory;
import org.talend.repository.storm.stormProperties.StormPropertiesPackage;
import org.talend.repository.storm.ui.ESTORMProcessImage;
import org.talend.repository.storm.util.StormJobUtil;

public class StormRepositoryContentHandler extends AbstractRepositoryContentHandler {

    /**
     * One manager per handler instance; it creates, looks up and copies both item and screenshot
     * resources.
     */
    private XmiResourceManager xmiResourceManager = new XmiResourceManager();

    @Override
    public Resource create(IProject project, Item item, int classifierID, IPath path) throws PersistenceException {
        Resource itemResource = null;
        // Exact EClass identity, so an item of any other class, subclasses included, gets null.
        if (item.eClass() == StormPropertiesPackage.Literals.STORM_PROCESS_ITEM) {
            ERepositoryObjectType type = StormProcessRepositoryObjectType.stormProcessType;
            itemResource = create(project, (StormProcessItem) item, path, type);
        } else {
            return null;
        }
        return itemResource;
    }

    private Resource create(IProject project, StormProcessItem item, IPath path, ERepositoryObjectType type)
            throws PersistenceException {
        final Resource itemResource = xmiResourceManager.createItemResource(project, item, path, type, false);
        // add the process to the item resource
        itemResource.getContents().add(item.getProcess());
        return itemResource;
    }

    @Override
    public Resource createScreenShotResource(IProject project, Item item, int classifierID, IPath path)
            throws PersistenceException {
        Resource screenShotResource = null;
        if (item.eClass() == StormPropertiesPackage.Literals.STORM_PROCESS_ITEM) {
            // The resource type comes from getProcessType(), the Storm type; the instanceof guard
            // then protects the cast before the process screenshots are added.
            screenShotResource = xmiResourceManager.createScreenshotResource(project, item, path, getProcessType(), false);
            if (item instanceof StormProcessItem) {
                screenShotResource.getContents().addAll(((StormProcessItem) item).getProcess().getScreenshots());
            }
        }
        return screenShotResource;
    }

    @Override
    public Resource save(Item item) throws PersistenceException {
        if (item instanceof StormProcessItem) {
            // screenshots are kept out of the item resource
            ((ProcessItem) item).getProcess().setScreenshot(null);
        }
        Resource itemResource = null;
        // Anything that is not exactly a Storm process item returns null, so nothing is placed in
        // a resource for it.
        if (item.eClass() == StormPropertiesPackage.Literals.STORM_PROCESS_ITEM) {
            itemResource = xmiResourceManager.getItemResource(item);
            // replace the previous contents with the process
            itemResource.getContents().clear();
            itemResource.getContents().add(((StormProcessItem) item).getProcess());
        }
        return itemResource;
    }

    @Override
    public Resource saveScreenShots(Item item) throws PersistenceException {
        if (item instanceof StormProcessItem) {
            // The resource is returned even when the screenshot check below leaves it unchanged.
            Resource itemResource = xmiResourceManager.getScreenshotResource(item, true);
            EMap screenshots = null;
            screenshots = ((ProcessItem) item).getProcess().getScreenshots();
            // Null or empty screenshots leave whatever the resource already held in place rather
            // than clearing it.
            if (screenshots != null && !screenshots.isEmpty()) {
                itemResource.getContents().clear();
                // copyAll gives the resource its own copies, so the process keeps its screenshot
                // entries instead of losing them through EMF containment moving them into the
                // resource.
                itemResource.getContents().addAll(EcoreUtil.copyAll(screenshots));
            }
            return itemResource;
        }
        return null;
    }

    @Override
    public IImage getIcon(ERepositoryObjectType type) {
        if (isRepObjType(type)) {
            return ESTORMProcessImage.PROCESS_STREAMING_GENERIC_ICON;
        }
        return null;
    }

    @Override
    public IImage getIcon(Item item) {
        // Only a "Spark Streaming" framework on a Storm item gets the Spark icon; any other value
        // falls back to the generic icon for the type.
        Object obj = StormJobUtil.getFramework(item);
        if ("Spark Streaming".equals(obj) && isRepObjType(getRepositoryObjectType(item))) { //$NON-NLS-1$
            return ESTORMProcessImage.PROCESS_STREAMING_SPARK_ICON;
        }
        // For a non-Storm item getRepositoryObjectType returns null, and getIcon(null) then
        // returns null as well.
        return getIcon(getRepositoryObjectType(item));
    }

    @Override
    public Item createNewItem(ERepositoryObjectType type) {
        if (isRepObjType(type)) {
            // Created through the EMF factory singleton; any type other than the Storm type gets
            // null.
            return StormPropertiesFactory.eINSTANCE.createStormProcessItem();
        }
        return null;
    }

    @Override
    public boolean isProcess(Item item) {
        return isRepObjType(getRepositoryObjectType(item));
    }

    @Override
    public boolean isRepObjType(ERepositoryObjectType type) {
        // A null type reports false instead of throwing.
        if (type != null && type.equals(StormProcessRepositoryObjectType.stormProcessType)) {
            return true;
        }
        return false;
    }

    @Override
    public ERepositoryObjectType getRepositoryObjectType(Item item) {
        if (item.eClass() == StormPropertiesPackage.Literals.STORM_PROCESS_ITEM) {
            return StormProcessRepositoryObjectType.stormProcessType;
        }
        return null;
    }

    @Override
    public ERepositoryObjectType getProcessType() {
        return StormProcessRepositoryObjectType.stormProcessType;
    }

    @Override
    public void copyScreenShotFile(Item originalItem, Item newItem) throws IOException {
        // Only the new item's class is checked; originalItem is passed on unchecked.
        if (newItem.eClass() == StormPropertiesPackage.Literals.STORM_PROCESS_ITEM) {
            xmiResourceManager.copyScreenshotFile(originalItem, newItem);
        }
    }

    @Override
    public boolean hasDynamicIcon() {
        return true;
    }
}
