/*
 * Holds a three-part major.minor.build version and builds it from two string forms. parseVersion
 * reads dotted text, and parseIntVersion reads a packed five-digit form. Both start from 0.0.0 and
 * swallow any parsing exception, so a malformed string yields whatever parts were set before the
 * failure. compare orders two versions by their first differing part, and VersionComparator
 * delegates to it.
 */
package com.jaltalor.soda.common;

public class Version {

    private int major = 0;
    private int minor = 0;
    private int build = 0;

    /**
     * For "1.2.3", the first dot gives major 1, the second gives minor 2 and the rest gives build
     * 3. "1.2." keeps build 0, while "1.2" has no second dot, so substring throws and the result
     * is 1.0.0.
     */
    public static Version parseVersion(String version)
    {
        Version v = new Version();
        try
        {
            if (version != null && version.length() != 0)
            {
                int index = version.indexOf(".", 0);
                int val = Integer.parseInt(version.substring(0, index));
                v.setMajor(val);
                int oldindex = index;
                index = version.indexOf(".", index + 1);
                val = Integer.parseInt(version.substring(oldindex + 1, index));
                v.setMinor(val);
                if ((index + 1) < version.length())
                {
                    val = Integer.parseInt(version.substring(index + 1, version.length()));
                    v.setBuild(val);
                }
            }
        }
        catch (Exception e)
        {
        }
        return v;
    }

    /**
     * Takes character one as major, character two as minor and characters three to five as build,
     * so "12345" gives 1.2.345. A shorter string keeps only the parts read before substring fails,
     * and characters after the fifth are ignored.
     */
    public static Version parseIntVersion(String version)
    {
        Version v = new Version();
        try
        {
            if (version != null && version.length() != 0)
            {

                int val = Integer.parseInt(version.substring(0, 1));
                v.setMajor(val);
                val = Integer.parseInt(version.substring(1, 2));
                v.setMinor(val);
                val = Integer.parseInt(version.substring(2, 5));
                v.setBuild(val);
            }
        }
        catch (Exception e)
        {
        }
        return v;
    }

    /**
     * The sign of the result gives the order: the first differing part is subtracted and scaled.
     * So 2.0.0 against 1.9.999 gives 1000, 1.2.5 against 1.3.0 gives -100, and equal versions give
     * 0.
     */
    public int compare(Version other)
    {
        int ret = 0;
        if (major != other.major)
        {
            ret = (major - other.major) * 1000;
        }
        else if (minor != other.minor)
        {
            ret = (minor - other.minor) * 100;
        }
        else if (build != other.build)
        {
            ret = (build - other.build);
        }
        return ret;
    }

    public int getBuild()
    {
        return build;
    }

    public void setBuild(int build)
    {
        this.build = build;
    }

    public int getMajor()
    {
        return major;
    }

    public void setMajor(int major)
    {
        this.major = major;
    }

    public int getMinor()
    {
        return minor;
    }

    public void setMinor(int minor)
    {
        this.minor = minor;
    }
}
