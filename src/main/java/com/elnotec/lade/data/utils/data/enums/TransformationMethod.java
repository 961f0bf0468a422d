/*
 * Two-state visibility flag with the constants Shown and Hidden.
 */
package com.elnotec.lade.data.utils.data.enums;

public enum TransformationMethod {
    Shown,
    Hidden
}
