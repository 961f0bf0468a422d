/*
 * User kinds read into AppUser.Type; Gson matches JSON strings to these names exactly.
 */
package com.elnotec.lade.data.utils.data.enums;

public enum UserType {
    Citizen,
    FixedObserver,
    MobileObserver
}
