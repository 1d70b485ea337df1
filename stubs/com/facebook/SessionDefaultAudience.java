// Stand-in for Facebook SDK 3's SessionDefaultAudience: the audience a permission request names.
package com.facebook;

public enum SessionDefaultAudience {
    /**
     * Only FRIENDS exists here; the SDK also has NONE, ONLY_ME and EVERYONE.
     */
    FRIENDS
}
