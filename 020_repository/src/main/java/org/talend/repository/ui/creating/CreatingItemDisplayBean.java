package org.talend.repository.ui.creating;

/**
 * What a creating item shows on its card: label, description and icon. The icon is given by a platform URI; icon
 * bytes, when present, are used only without a URI.
 */
public class CreatingItemDisplayBean {

    private String label;

    private String description;

    private String iconPlatformUri;

    private byte[] iconBytes;

    private boolean svgIcon;

    public CreatingItemDisplayBean(String label, String description, String iconPlatformUri) {
        this.label = label;
        this.description = description;
        this.iconPlatformUri = iconPlatformUri;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public String getIconPlatformUri() {
        return iconPlatformUri;
    }

    public byte[] getIconBytes() {
        return iconBytes;
    }

    public boolean isSvgIcon() {
        return svgIcon;
    }

}
