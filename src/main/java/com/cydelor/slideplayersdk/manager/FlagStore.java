/*
 * Keeps named boolean flags in a map. A flag that was never set, was reset, or was removed by
 * clearAll reads as false, and resetFlag keeps the key stored with the value false.
 */
package com.cydelor.slideplayersdk.manager;

import java.util.HashMap;

public final class FlagStore {

    private HashMap<String, Boolean> flags = new HashMap<>();


    public void setFlag(String flag) {
        flags.put(flag, true);
    }

    public boolean isFlagSet(String flag) {
        Boolean result = flags.get(flag);
        return (result != null && result);
    }

    public void resetFlag(String flag) {
        flags.put(flag, false);
    }

    public void clearAll() {
        flags.clear();
    }
}
