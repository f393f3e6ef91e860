/*
 * Maps named icon paths under /icons/ to SWT images kept in JFace's shared image registry. The
 * named getters pass a path to getImage, which registers the plugin file on the first request and
 * returns the cached image after that. getImageDescriptor instead reads the file relative to this
 * class, outside the registry.
 */
package org.talend.repository.gitprovider.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class GitImages {

    /**
     * Each path begins with "/" and is read from the root of the plugin bundle or classpath.
     */
    public static String IMAGE_BRANCHES       = "/icons/branches.png";

    public static String IMAGE_BRANCH         = "/icons/branch.png";

    public static String IMAGE_NEW_BRANCH     = "/icons/new_branch.png";

    /**
     * Reachable only through getTagsImage, as IMAGE_MORE_INFO is only through getMoreInfoImage.
     */
    private static String IMAGE_TAGS           = "/icons/tags.png";

    public static String IMAGE_TAG             = "/icons/tag.png";

    public static String IMAGE_HISTORY         = "/icons/history.png";
    
    private static String IMAGE_MORE_INFO      = "/icons/moreInfo.png";
    
    public static String IMAGE_FETCH           = "/icons/fetch.png";
    
    public static String IMAGE_PUSH            = "/icons/push.png";
    
    public static String IMAGE_PUBLISH_BRANCH  = "/icons/publish-branch.png";

    public static String IMAGE_COMMIT          = "/icons/commit.png";

    public static String IMAGE_CONFLICT        = "/icons/conflicting.png";

    public static String IMAGE_MERGE           = "/icons/merge.png";

    public static String IMAGE_CHEVRON_DOWN    = "/icons/chevron-down.png";

    public static String IMAGE_SEARCH_COMMIT   = "/icons/search-commit.png";

    public static String IMAGE_COMMENT         = "/icons/comment.png";
    
    public static String IMAGE_AUTHOR          ="/icons/author.png";
    
    public static String IMAGE_COMMITTER       ="/icons/committer.png";
    
    public static String IMAGE_BRANCH_UNCHECKED ="/icons/branch_unchecked.png";
    
    public static String IMAGE_BRANCH_VALID     ="/icons/branch_valid.png";
    
    public static String IMAGE_BRANCH_INVALID   ="/icons/branch_invalid.png";

    public static Image getBranchesImage() {
       return getImage(IMAGE_BRANCHES);
    }
    
    public static Image getBranchImage() {
        return getImage(IMAGE_BRANCH);
     }

    public static Image getTagsImage() {
        return getImage(IMAGE_TAGS);
     }
    
    public static Image getTagImage() {
        return getImage(IMAGE_TAG);
     }
    
    public static Image getMoreInfoImage(){
        return getImage(IMAGE_MORE_INFO);
    }
    
    public static Image getImage(String imagePath) {
        // The plugin id prefix keeps keys apart from other users of the shared registry, so
        // "/icons/tag.png" becomes "org.talend.repository.gitprovider.ui/icons/tag.png".
        String key = "org.talend.repository.gitprovider.ui" + imagePath;
        ImageRegistry reg = JFaceResources.getImageRegistry();
        Image image = reg.get(key);
        // Only the descriptor is stored here; the registry builds the Image on the next get and
        // owns it, so callers must not dispose it.
        if (image == null) {
            ImageDescriptor imageDesc = AbstractUIPlugin.imageDescriptorFromPlugin("org.talend.repository.gitprovider.ui",
                    imagePath);
            reg.put(key, imageDesc);
        }
        return reg.get(key);    
    }
   
    /**
     * The leading slash makes the path absolute on the classpath, and each call returns a new
     * descriptor.
     */
    public static ImageDescriptor getImageDescriptor(String imagePath) {
        return ImageDescriptor.createFromFile(GitImages.class, imagePath);
    }

}
