/*
 * Kinds of guide content; Gson maps GuideModels.GuideType from these constant names.
 */
package com.elnotec.lade.data.utils.data.enums;

public enum GuideType {
    Photo,
    Video,
    PDF
}
