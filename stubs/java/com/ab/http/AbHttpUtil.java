/* Stand-in for andbase's AbHttpUtil (no registry serves andbase): the app only declares a field of this
 * type and never uses it, so the class is empty. */
package com.ab.http;

public class AbHttpUtil {
}
