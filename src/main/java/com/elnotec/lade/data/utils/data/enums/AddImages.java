/*
 * Chooses between capturing a new image and picking one from the gallery.
 */
package com.elnotec.lade.data.utils.data.enums;

public enum AddImages {
    Capture,
    FromGallery
}
