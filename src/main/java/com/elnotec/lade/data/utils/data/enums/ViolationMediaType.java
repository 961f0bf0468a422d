/*
 * Photo or video tag used by the offline media and media-pointer models.
 */
package com.elnotec.lade.data.utils.data.enums;

public enum ViolationMediaType {

    Photo,
    Video
}
