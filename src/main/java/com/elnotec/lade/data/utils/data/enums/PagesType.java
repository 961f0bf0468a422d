/*
 * Kinds of static page a PagesModel carries: about, privacy or terms.
 */
package com.elnotec.lade.data.utils.data.enums;

public enum PagesType {
    About,
    Privacy,
    Terms,
}
