package com.lanmera.widget.photoView;

import java.io.Serializable;

/**
 * A picture of a photo list, by its URL or file path.
 */
public class PhotoItem implements Serializable {

    public String path;
}
