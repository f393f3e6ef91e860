/*
 * Persists streaming job items in the repository and picks their icons and types. An item counts
 * as a streaming job only when its EClass is the StormProcessItem literal, and each create, save
 * and type method returns null for any other item. The item resource holds just the process, while
 * screenshots are kept in a separate resource. The icon depends on the framework stored on the
 * item, which is why hasDynamicIcon is true.
 */
package org.talend.repository.streaming.model;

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
import org.talend.repository.streaming.stormProperties.StormProcessItem;
import org.talend.repository.streaming.stormProperties.StormPropertiesFactory;
import org.talend.repository.streaming.stormProperties.StormPropertiesPackage;
import org.talend.repository.streaming.ui.EStreamingProcessImage;
import org.talend.repository.streaming.util.StreamingJobUtil;

public class StreamingRepositoryContentHandler extends AbstractRepositoryContentHandler {

    /**
     * One manager serves all resource creation, lookup and screenshot copying in this handler.
     */
    private XmiResourceManager xmiResourceManager = new XmiResourceManager();

    /**
     * The classifierID argument is ignored; the EClass check alone decides whether a resource is
     * made.
     */
    public Resource create(IProject project, Item item, int classifierID, IPath path) throws PersistenceException {
        if (item.eClass() == StormPropertiesPackage.Literals.STORM_PROCESS_ITEM) {
            ERepositoryObjectType type = StreamingProcessRepositoryObjectType.streamingProcessType;
            return create(project, (StormProcessItem) item, path, type);
        }
        return null;
    }

    private Resource create(IProject project, StormProcessItem item, IPath path, ERepositoryObjectType type)
            throws PersistenceException {
        final Resource itemResource = xmiResourceManager.createItemResource(project, item, path, type, false);
        // The process becomes the resource's root content, so the process model is what gets
        // written for the item.
        itemResource.getContents().add(item.getProcess());
        return itemResource;
    }

    public Resource createScreenShotResource(IProject project, Item item, int classifierID, IPath path)
            throws PersistenceException {
        Resource screenShotResource = null;
        // Returns null for other item kinds; for a matching item, the screenshots are added from
        // the process's map.
        if (item.eClass() == StormPropertiesPackage.Literals.STORM_PROCESS_ITEM) {
            screenShotResource = xmiResourceManager.createScreenshotResource(project, item, path, getProcessType(), false);
            if (item instanceof StormProcessItem) {
                screenShotResource.getContents().addAll(((StormProcessItem) item).getProcess().getScreenshots());
            }
        }
        return screenShotResource;
    }

    public Resource save(Item item) throws PersistenceException {
        // remove all screenshot before save
        if (item instanceof StormProcessItem) {
            ((ProcessItem) item).getProcess().setScreenshot(null);
        }
        Resource itemResource = null;
        // Clearing first makes the process the only root, so stale content already in the resource
        // does not linger. The resource is fetched from the manager and must already exist for the
        // item.
        if (item.eClass() == StormPropertiesPackage.Literals.STORM_PROCESS_ITEM) {
            itemResource = xmiResourceManager.getItemResource(item);
            itemResource.getContents().clear();
            itemResource.getContents().add(((StormProcessItem) item).getProcess());
        }
        return itemResource;
    }

    public Resource saveScreenShots(Item item) throws PersistenceException {
        if (item instanceof StormProcessItem) {
            // Screenshots go through EcoreUtil.copyAll because adding the originals to a resource
            // would move them out of the process's containment. With no screenshots, the resource
            // comes back untouched and keeps its earlier content.
            Resource itemResource = xmiResourceManager.getScreenshotResource(item, true);
            EMap screenshots = null;
            screenshots = ((ProcessItem) item).getProcess().getScreenshots();
            if (screenshots != null && !screenshots.isEmpty()) {
                itemResource.getContents().clear();
                itemResource.getContents().addAll(EcoreUtil.copyAll(screenshots));
            }
            return itemResource;
        }
        return null;
    }

    public IImage getIcon(ERepositoryObjectType type) {
        // Returns the generic icon for the streaming type and null for any other type, including
        // null.
        if (isRepObjType(type)) {
            return EStreamingProcessImage.PROCESS_STREAMING_GENERIC_ICON;
        }
        return null;
    }

    @Override
    public IImage getIcon(Item item) {
        // The framework is compared against the display names. "Spark Streaming" maps to the Spark
        // icon and "Spark Structured Streaming" to the structured icon, while any other value, or
        // a non-streaming item, falls back to the type-based icon.
        Object obj = StreamingJobUtil.getFramework(item);
        if (StreamingJobFramework.SPARKSTREAMINGFRAMEWORK.getDisplayName().equals(obj)) {
            if (isRepObjType(getRepositoryObjectType(item))) {
                return EStreamingProcessImage.PROCESS_STREAMING_SPARK_ICON;
            }
        } else if (StreamingJobFramework.STRUCTUREDSTREAMFRAMEWORK.getDisplayName().equals(obj)) {
            if (isRepObjType(getRepositoryObjectType(item))) {
                return EStreamingProcessImage.PROCESS_STRUCTURED_STREAM_SPARK_ICON;
            }
        }
        return getIcon(getRepositoryObjectType(item));
    }

    public Item createNewItem(ERepositoryObjectType type) {
        if (isRepObjType(type)) {
            return StormPropertiesFactory.eINSTANCE.createStormProcessItem();
        }
        return null;
    }

    public boolean isProcess(Item item) {
        // False for items of any other EClass, because getRepositoryObjectType returns null for
        // them and isRepObjType rejects null.
        return isRepObjType(getRepositoryObjectType(item));
    }

    public boolean isRepObjType(ERepositoryObjectType type) {
        // The null check lets callers pass the result of getRepositoryObjectType directly.
        if (type != null) {
            if (type.equals(StreamingProcessRepositoryObjectType.streamingProcessType)) {
                return true;
            }
        }
        return false;
    }

    public ERepositoryObjectType getRepositoryObjectType(Item item) {
        if (item.eClass() == StormPropertiesPackage.Literals.STORM_PROCESS_ITEM) {
            return StreamingProcessRepositoryObjectType.streamingProcessType;
        }
        return null;
    }

    public ERepositoryObjectType getProcessType() {
        return StreamingProcessRepositoryObjectType.streamingProcessType;
    }

    public void copyScreenShotFile(Item originalItem, Item newItem) throws IOException {
        // Only the new item's EClass is checked; the original item is passed to the manager as it
        // is.
        if (newItem.eClass() == StormPropertiesPackage.Literals.STORM_PROCESS_ITEM) {
            xmiResourceManager.copyScreenshotFile(originalItem, newItem);
        }
    }

    @Override
    public boolean hasDynamicIcon() {
        return true;
    }
}
