/*
 * Profile modes: viewing it, editing its details, or editing the password.
 */
package com.elnotec.lade.data.utils.data.enums;

public enum ProfileState {
    ViewingProfile, EditingProfile, EditingPassword
}
