/*
 * Listener passed in through RequestStrategy.setLoadCallback; onLoaded carries no arguments.
 */
package com.beldedor.ads.manager.strategy;

public interface RequestCallback {
    void onLoaded();
}
