/*
 * Holds the JPush message permission name as a string constant.
 */
package com.callevik.doudizhu;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.callevik.doudizhu.permission.JPUSH_MESSAGE";
    }
}
