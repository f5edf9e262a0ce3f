package com.obvanix.utils;

import android.app.Activity;
import android.os.Bundle;

/**
 * A pay plugin that takes payment of an item the player already owns in the store, such as a gift
 * card's item (OOAP).
 */
public interface PDPayOOAPInterface {
    /**
     * Returns nothing: the outcome is told later, not by this call.
     */
    void doPayOoap(Activity activity, Bundle payBundle);
}
