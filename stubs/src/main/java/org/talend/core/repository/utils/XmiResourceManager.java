// Stand-in for the host's XMI resource manager: a project is a folder holding talend.project; an item is a
// <label>_<version>.properties resource (Property, ItemState and the Item as roots) and a .item resource (the
// item's content: job, connection, ...) in its type's folder, cross-referenced with relative hrefs and xmi:ids.
// A file of a project of the running Eclipse workspace has the URI the host gives it, platform:/resource/<project>/...,
// read and written at the place the workspace has the project now; other files have file URIs.
package org.talend.core.repository.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ExtensibleURIConverterImpl;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.talend.commons.exception.PersistenceException;
import org.talend.core.model.general.Project;
import org.talend.core.model.properties.Item;
import org.talend.core.model.properties.PropertiesPackage;
import org.talend.core.model.properties.Property;
import org.talend.core.model.repository.ERepositoryObjectType;

public class XmiResourceManager {

    public static final String PROPERTIES_EXTENSION = "properties"; //$NON-NLS-1$

    public static final String ITEM_EXTENSION = "item"; //$NON-NLS-1$

    public static final String SCREENSHOT_EXTENSION = "screenshot"; //$NON-NLS-1$

    public static final String PROJECT_FILENAME = "talend.project"; //$NON-NLS-1$

    public ResourceSet resourceSet = newResourceSet();

    public ResourceSet getResourceSet() {
        return resourceSet;
    }

    public static ResourceSet newResourceSet() {
        PropertiesPackage.eINSTANCE.eClass();
        ResourceSet set = new ResourceSetImpl();
        set.setURIConverter(new ExtensibleURIConverterImpl() {

            @Override
            public URI normalize(URI uri) {
                URI normalized = super.normalize(uri);
                return normalized.isPlatformResource() ? URI.createFileURI(toFile(normalized).getAbsolutePath()) : normalized;
            }
        });
        set.getResourceFactoryRegistry().getExtensionToFactoryMap().put(Resource.Factory.Registry.DEFAULT_EXTENSION,
                new XMIResourceFactoryImpl() {

                    @Override
                    public Resource createResource(URI uri) {
                        XMIResourceImpl resource = new XMIResourceImpl(uri) {

                            @Override
                            protected boolean useUUIDs() {
                                return true;
                            }
                        };
                        resource.getDefaultSaveOptions().put(XMLResource.OPTION_ENCODING, "UTF-8"); //$NON-NLS-1$
                        return resource;
                    }
                });
        return set;
    }

    public String getProjectFilename() {
        return PROJECT_FILENAME;
    }

    /**
     * The folder of a project: the one holding its talend.project, else the workspace folder of its label, else (a
     * project whose model was unloaded, as a logoff unloads it, and that lies elsewhere) where its open Eclipse project lies.
     */
    public static File getProjectFolder(Project project) {
        org.talend.core.model.properties.Project emf = project.getEmfProject();
        if (emf != null && emf.eResource() != null
                && (emf.eResource().getURI().isFile() || emf.eResource().getURI().isPlatformResource())) {
            return toFile(emf.eResource().getURI()).getParentFile();
        }
        File folder = host.Workspace.projectFolder(project.getTechnicalLabel());
        if (!new File(folder, PROJECT_FILENAME).isFile()) {
            try {
                IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(project.getTechnicalLabel());
                if (eclipseProject.isOpen() && eclipseProject.getLocation() != null) {
                    return eclipseProject.getLocation().toFile();
                }
            } catch (IllegalStateException e) {
                // no Eclipse workspace runs
            }
        }
        return folder;
    }

    /** The URI of a file: the host's platform:/resource URI where a project of the running Eclipse workspace holds it. */
    public static URI toURI(File file) {
        try {
            IFile workspaceFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(file.getAbsolutePath()));
            if (workspaceFile != null) {
                return URI.createPlatformResourceURI(workspaceFile.getFullPath().toString(), true);
            }
        } catch (IllegalStateException e) {
            // no Eclipse workspace runs
        }
        return URI.createFileURI(file.getAbsolutePath());
    }

    /** The file of a file URI, or of a platform:/resource URI where the Eclipse workspace has its project now. */
    public static File toFile(URI uri) {
        if (!uri.isPlatformResource()) {
            return new File(uri.toFileString());
        }
        IPath path = new Path(uri.toPlatformString(true));
        try {
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(path.segment(0));
            if (project.exists() && project.getLocation() != null) {
                return project.getLocation().append(path.removeFirstSegments(1)).toFile();
            }
        } catch (IllegalStateException e) {
            // no Eclipse workspace runs
        }
        return new File(host.Workspace.getRoot(), path.makeRelative().toString());
    }

    /** The file of the resource; a project not made in the Eclipse workspace yet is the workspace folder of its name. */
    private static File toFile(IResource resource) {
        if (resource.getLocation() == null && resource instanceof IProject) {
            return host.Workspace.projectFolder(resource.getName());
        }
        return resource.getLocation().toFile();
    }

    public boolean hasTalendProjectFile(IProject project) {
        return hasTalendProjectFile(toFile(project));
    }

    public boolean hasTalendProjectFile(File projectFolder) {
        return new File(projectFolder, PROJECT_FILENAME).isFile();
    }

    public Resource createProjectResource(IProject project) {
        return createProjectResource(toFile(project));
    }

    public Resource createProjectResource(File projectFolder) {
        return resourceSet.createResource(toURI(new File(projectFolder, PROJECT_FILENAME)));
    }

    public Resource createTempProjectResource() {
        return resourceSet.createResource(URI.createURI("temp://" + PROJECT_FILENAME)); //$NON-NLS-1$
    }

    /**
     * Reads the project file of a workspace project again, as after an update of the file: a resource of it already
     * loaded is unloaded first.
     */
    public org.talend.core.model.properties.Project loadProject(IProject project) throws PersistenceException {
        Resource loaded = resourceSet.getResource(toURI(new File(toFile(project), PROJECT_FILENAME)), false);
        if (loaded != null) {
            loaded.unload();
            resourceSet.getResources().remove(loaded);
        }
        return loadProject(toFile(project));
    }

    public org.talend.core.model.properties.Project loadProject(File projectFolder) throws PersistenceException {
        try {
            Resource resource = resourceSet.getResource(toURI(new File(projectFolder, PROJECT_FILENAME)), true);
            return (org.talend.core.model.properties.Project) EcoreUtil.getObjectByType(resource.getContents(),
                    PropertiesPackage.eINSTANCE.getProject());
        } catch (RuntimeException e) {
            throw new PersistenceException(e);
        }
    }

    public boolean isPropertyFile(IResource file) {
        return PROPERTIES_EXTENSION.equals(file.getFileExtension());
    }

    public boolean isPropertyFile(File file) {
        return file.getName().endsWith("." + PROPERTIES_EXTENSION); //$NON-NLS-1$
    }

    public Property loadProperty(IResource file) {
        return loadProperty(toURI(toFile(file)));
    }

    public Property loadProperty(File file) {
        return loadProperty(toURI(file));
    }

    public Property loadProperty(URI uri) {
        Resource resource = resourceSet.getResource(uri, true);
        return (Property) EcoreUtil.getObjectByType(resource.getContents(), PropertiesPackage.eINSTANCE.getProperty());
    }

    /** The name of an item's files, without extension: label_version, or the label when it has no version. */
    public static String getItemFileName(Property property) {
        Item item = property.getItem();
        boolean versioned = item == null || item.isNeedVersion();
        return versioned ? property.getLabel() + "_" + property.getVersion() : property.getLabel(); //$NON-NLS-1$
    }

    /** The folder of the items of that type and path in the project. */
    public static File getItemFolder(Project project, ERepositoryObjectType type, String path) {
        File folder = new File(getProjectFolder(project), type.getFolder());
        return path == null || path.isEmpty() ? folder : new File(folder, path);
    }

    /** Creates the .properties resource of an item (Property, ItemState, Item as roots) and its .item resource. */
    public Resource createItemResource(Project project, Item item, IPath path, ERepositoryObjectType type,
            boolean byteArrayResource) {
        return createItemResource(project, item, path == null ? "" : path.toString(), type); //$NON-NLS-1$
    }

    public Resource createItemResource(Project project, Item item, String path, ERepositoryObjectType type) {
        return createItemResource(getItemFolder(project, type, path), item);
    }

    /** The item's resources in a project given as a workspace project. */
    public Resource createItemResource(IProject project, Item item, IPath path, ERepositoryObjectType type,
            boolean byteArrayResource) {
        File typeFolder = new File(toFile(project), type.getFolder());
        return createItemResource(path == null || path.isEmpty() ? typeFolder : new File(typeFolder, path.toString()), item);
    }

    private Resource createItemResource(File folder, Item item) {
        String name = getItemFileName(item.getProperty());
        Resource propertyResource = resourceSet.createResource(toURI(new File(folder, name + "." + PROPERTIES_EXTENSION))); //$NON-NLS-1$
        propertyResource.getContents().add(item.getProperty());
        if (item.getState() != null) {
            propertyResource.getContents().add(item.getState());
        }
        propertyResource.getContents().add(item);
        Resource itemResource = resourceSet.createResource(toURI(new File(folder, name + "." + ITEM_EXTENSION))); //$NON-NLS-1$
        itemResource.getContents().addAll(getContents(item));
        return itemResource;
    }

    /** The content objects of an item: what its other references point to that no resource holds yet. */
    public static List<EObject> getContents(Item item) {
        List<EObject> contents = new ArrayList<>();
        for (EReference ref : item.eClass().getEAllReferences()) {
            if (ref.isContainment() || ref.isMany() || ref.getEReferenceType() == PropertiesPackage.eINSTANCE.getProperty()
                    || ref.getEReferenceType() == PropertiesPackage.eINSTANCE.getItemState()
                    || ref.getName().equals("parent")) { //$NON-NLS-1$
                continue;
            }
            Object value = item.eGet(ref, false);
            if (value instanceof EObject && (((EObject) value).eResource() == null
                    || ((EObject) value).eResource() == item.eResource())) {
                contents.add((EObject) value);
            }
        }
        return contents;
    }

    public Resource getItemResource(Item item) {
        Resource propertyResource = item.getProperty().eResource();
        if (propertyResource == null) {
            return null;
        }
        URI uri = propertyResource.getURI().trimFileExtension().appendFileExtension(ITEM_EXTENSION);
        Resource itemResource = resourceSet.getResource(uri, false);
        if (itemResource == null) {
            itemResource = toFile(uri).exists() ? resourceSet.getResource(uri, true)
                    : resourceSet.createResource(uri);
        }
        for (EObject content : getContents(item)) {
            if (!itemResource.getContents().contains(content)) {
                // it takes the place of the one of its kind the item held before (a process saved again)
                itemResource.getContents().removeIf(old -> !content.eIsProxy() && old.eClass() == content.eClass());
                itemResource.getContents().add(content);
            }
        }
        return itemResource;
    }

    public Resource getScreenshotResource(Item item, boolean create) {
        Resource propertyResource = item.getProperty().eResource();
        if (propertyResource == null) {
            return null;
        }
        URI uri = propertyResource.getURI().trimFileExtension().appendFileExtension(SCREENSHOT_EXTENSION);
        Resource resource = resourceSet.getResource(uri, false);
        if (resource == null && toFile(uri).exists()) {
            resource = resourceSet.getResource(uri, true);
        }
        if (resource == null && create) {
            resource = resourceSet.createResource(uri);
        }
        return resource;
    }

    public Resource createScreenshotResource(Project project, Item item, IPath path, ERepositoryObjectType type,
            boolean byteArrayResource) {
        return getScreenshotResource(item, true);
    }

    public Resource createScreenshotResource(IProject project, Item item, IPath path, ERepositoryObjectType type,
            boolean byteArrayResource) {
        return getScreenshotResource(item, true);
    }

    public void copyScreenshotFile(Item originalItem, Item newItem) throws IOException {
        Resource original = getScreenshotResource(originalItem, false);
        Resource copy = getScreenshotResource(newItem, true);
        if (original != null && copy != null) {
            copy.getContents().clear();
            copy.getContents().addAll(EcoreUtil.copyAll(original.getContents()));
        }
    }

    /** The URI of a reference file of the item: its files' name with that extension. */
    public URI getReferenceFileURI(Item item, String extension) {
        Resource propertyResource = item.getProperty().eResource();
        return propertyResource == null ? null
                : propertyResource.getURI().trimFileExtension().appendFileExtension(extension);
    }

    /** The resources of an item: its .properties, .item and .screenshot resources that exist. */
    public List<Resource> getAffectedResources(Property property) {
        List<Resource> resources = new ArrayList<>();
        if (property.eResource() == null) {
            return resources;
        }
        resources.add(property.eResource());
        Item item = property.getItem();
        if (item != null) {
            Resource itemResource = getItemResource(item);
            if (itemResource != null) {
                resources.add(itemResource);
            }
            Resource screenshot = getScreenshotResource(item, false);
            if (screenshot != null) {
                resources.add(screenshot);
            }
        }
        return resources;
    }

    /** Moves the file of the resource to that workspace path and points the resource at it. */
    public void moveResource(Resource resource, IPath path) throws PersistenceException {
        java.io.File target = toFile(URIHelper.convert(path));
        target.getParentFile().mkdirs();
        try {
            java.nio.file.Files.move(toFile(resource.getURI()).toPath(), target.toPath());
        } catch (java.io.IOException e) {
            throw new PersistenceException(e);
        }
        resource.setURI(URIHelper.convert(path));
    }

    /** Copies the file of the resource to that workspace path. */
    protected void copyResource(Resource resource, IPath path) throws PersistenceException {
        java.io.File target = toFile(URIHelper.convert(path));
        target.getParentFile().mkdirs();
        try {
            java.nio.file.Files.copy(toFile(resource.getURI()).toPath(), target.toPath());
        } catch (java.io.IOException e) {
            throw new PersistenceException(e);
        }
    }

    public void saveResource(Resource resource) throws PersistenceException {
        try {
            resource.save(Collections.emptyMap());
        } catch (IOException e) {
            throw new PersistenceException(e);
        }
        refreshWorkspace(resource.getURI());
    }

    /**
     * The host writes items through the Eclipse workspace: where one runs, it learns of the saved file (and of the
     * folders made for it), so its resource listeners see the change.
     */
    static void refreshWorkspace(URI uri) {
        if (!uri.isFile() && !uri.isPlatformResource()) {
            return;
        }
        try {
            org.eclipse.core.resources.IWorkspaceRoot root = org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot();
            org.eclipse.core.resources.IResource known = null;
            for (org.eclipse.core.runtime.IPath path = new org.eclipse.core.runtime.Path(toFile(uri).getPath()); known == null
                    && path.segmentCount() > 0; path = path.removeLastSegments(1)) {
                org.eclipse.core.resources.IContainer[] containers = root.findContainersForLocationURI(path.toFile().toURI());
                for (org.eclipse.core.resources.IContainer c : containers) {
                    if (c.exists() && c.getType() != org.eclipse.core.resources.IResource.ROOT) {
                        known = c;
                    }
                }
            }
            if (known != null) {
                known.refreshLocal(org.eclipse.core.resources.IResource.DEPTH_INFINITE, null);
            }
        } catch (IllegalStateException | org.eclipse.core.runtime.CoreException e) {
            // no Eclipse workspace runs: nothing to tell
        }
    }

    public void unloadResources() {
        for (Resource r : new ArrayList<>(resourceSet.getResources())) {
            r.unload();
        }
        resourceSet.getResources().clear();
    }

    public void unloadResources(Property property) {
        for (Resource r : getAffectedResources(property)) {
            r.unload();
            resourceSet.getResources().remove(r);
        }
    }

    public void unloadResource(String uriString) {
        Resource r = resourceSet.getResource(URI.createURI(uriString), false);
        if (r != null) {
            r.unload();
            resourceSet.getResources().remove(r);
        }
    }
}
