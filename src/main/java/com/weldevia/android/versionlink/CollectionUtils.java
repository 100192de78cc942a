/*
 * Null-safe emptiness check that returns true only for a non-null collection holding at least one
 * element.
 */
package com.weldevia.android.versionlink;

import java.util.Collection;

public class CollectionUtils {
    public static <T> boolean isNotEmpty(Collection<T> collection) {
        return collection != null && !collection.isEmpty();
    }
}
