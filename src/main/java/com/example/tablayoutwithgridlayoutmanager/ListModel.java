package com.example.tablayoutwithgridlayoutmanager;

/**
 * One grid entry: the image file path and its index in the list, as text.
 */
public class ListModel {
    private final String path;
    private final String position;

    /**
     * Neither value is checked, so a null path is passed to Glide as it is.
     */
    public ListModel(String path, String position) {
        this.path = path;
        this.position = position;
    }

    public String getPath() {
        return path;
    }
}
