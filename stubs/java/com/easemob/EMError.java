// Stand-in for the Easemob 2.x SDK (a messaging service), written for this app.
package com.easemob;

public class EMError {
    public static final int USER_REMOVED = 207;
    public static final int CONNECTION_CONFLICT = 206;
}
