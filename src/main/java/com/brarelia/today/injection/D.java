package com.brarelia.today.injection;

/**
 * Static holder of the Today app module.
 */
public class D {

    /**
     * This is null until register is called, and D.I() returns it unchecked.
     */
    private static TodayAppModule module;

    /**
     * Gets the module for the application
     *
     * @return TodayAppModule
     */
    public static TodayAppModule I() {
        return module;
    }

    /**
     * Register your app with this class for utility access.
     *
     * @param passedModule
     *         the one you are actually using.
     */
    public static void register(TodayAppModule passedModule) {
        module = passedModule;
    }

}
