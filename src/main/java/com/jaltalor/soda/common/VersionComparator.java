/*
 * Orders Version objects through Version.compare; arguments of any other type throw
 * ClassCastException.
 */
package com.jaltalor.soda.common;

public class VersionComparator implements GeneralUtils.Comparator {

    @Override
    public int compare(Object x, Object y)
    {
        Version v1 = (Version) x;
        Version v2 = (Version) y;
        return v1.compare(v2);
    }
}
