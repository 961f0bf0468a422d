/*
 * Declares an empty utility class in this package with no members.
 */
package com.elnotec.lade.net;

public class NetworkUtils {
}
