package com.brarelia.newsappui.injection;

/**
 * Static holder of the app module.
 */
public class D {

    /**
     * This is null until register is called, and D.I() returns it unchecked.
     */
    private static MobileAppModule module;

    /**
     * Gets the module for the application
     *
     * @return MobileAppModule
     */
    public static MobileAppModule I() {
        return module;
    }

    /**
     * Register your app with this class for utility access.
     *
     * @param passedModule
     *         the one you are actually using.
     */
    public static void register(MobileAppModule passedModule) {
        module = passedModule;
    }

}
