// Stand-in for the host's image key: a path to an image resource, relative to a class.
package org.talend.commons.ui.runtime.image;

public interface IImage {

    Class getLocation();

    String getPath();
}
