package com.brirato.face28;

/**
 * Reads back what the libface28 stand-in (stubs/face28.c) noted of the native calls, so the start
 * and the tests can see the settings that reached the engine. Not part of the app.
 */
public final class Face28Probe {
    static {
        System.loadLibrary("face28");
    }

    /** The arguments of the last native call of that name, or null when none came. */
    public static native String lastCall(String name);

    /** Forgets the noted calls and the kept frame. */
    public static native void reset();
}
