/*
 * Holds the permission name string used for JPush messages.
 */
package org.solsabex.guahao;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="org.solsabex.guahao.permission.JPUSH_MESSAGE";
    }
}
