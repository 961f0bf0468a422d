/*
 * Chooses between recording a new video and picking one from the gallery.
 */
package com.elnotec.lade.data.utils.data.enums;

public enum AddVideos {
    CaptureVideo,
    PickFromGallery
}
