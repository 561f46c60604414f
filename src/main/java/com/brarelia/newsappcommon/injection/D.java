package com.brarelia.newsappcommon.injection;

/**
 * Static holder for the AppModule object
 */
public class D {

    private static AppModule module;

    /**
     * Returns null until register has been called.
     */
    public static AppModule I() {
        return module;
    }

    /**
     * Replaces any module set before; later I() calls see only the newest.
     */
    public static void register(AppModule newModule) {
        module = newModule;
    }

}
