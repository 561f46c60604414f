// Stand-in for the FreeWheel ad SDK (not served here / ad service unreachable): extensions are only registered and logged, never run.
package tv.freewheel.extension;

import android.util.Log;

public final class ExtensionManager {
    private ExtensionManager() {
    }

    public static void registerExtension(String name, Class<?> extensionClass) {
        Log.i("FreeWheel", "registerExtension " + name + " -> " + extensionClass.getName());
    }
}
