// Stand-in for the render engine's initializer (the maker's GL library, not in the tree): there is
// no native engine to load, so it does nothing.
package com.lanrovo.render.engine;

import android.content.Context;

public class EngineInitializer {
    public static void init(Context context, boolean debug) {
    }
}
