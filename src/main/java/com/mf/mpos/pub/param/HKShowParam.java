/*
 * An immutable holder for one display line's six fields, each kept as the caller's string. Nothing
 * is padded or checked here, so callers must already give each field the width the line format
 * needs.
 */
package com.mf.mpos.pub.param;

/** One line of HKCardShow: fixed-width type, zoom, x, y, alignment, then the text. */
public class HKShowParam {
    private final String type;
    private final String zoom;
    private final String locationX;
    private final String locationY;
    private final String align;
    private final String content;

    public HKShowParam(String type, String zoom, String locationX, String locationY, String align, String content) {
        this.type = type;
        this.zoom = zoom;
        this.locationX = locationX;
        this.locationY = locationY;
        this.align = align;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public String getZoom() {
        return zoom;
    }

    public String getLocationX() {
        return locationX;
    }

    public String getLocationY() {
        return locationY;
    }

    public String getAlign() {
        return align;
    }

    public String getContent() {
        return content;
    }
}
