package com.velbefen.unitynativecode;

import java.security.Permission;

/**
 * Runs a call that ends the process and stops it at System.exit, so that the test JVM lives and
 * what the call did before the exit can be checked.
 */
public final class ExitTrap {
    /** The status the call exits with, or -1 when it does not exit. */
    public static int run(Runnable call) {
        final int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        // Every other permission check passes, so only exiting is blocked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int exitStatus) {
                status[0] = exitStatus;
                // Throwing from checkExit is what stops System.exit; the exception unwinds out of
                // the call.
                throw new SecurityException("exit " + exitStatus);
            }
        });
        try {
            call.run();
        } catch (SecurityException e) {
            // A SecurityException thrown with no exit came from the call itself, so it is
            // rethrown.
            if (status[0] == -1) {
                throw e;
            }
        } finally {
            // The earlier manager is put back even when the call fails, so later tests run
            // normally.
            System.setSecurityManager(before);
        }
        return status[0];
    }
}
