package com.hi1080.windmillcamera.model;

/**
 * One file of the gallery: its path and whether it is selected in selection mode.
 */
public class GalleryInfo {

    private String path;
    private boolean isSelect;

    public GalleryInfo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
