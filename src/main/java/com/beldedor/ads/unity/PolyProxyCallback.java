package com.beldedor.ads.unity;

/**
 * Sends an ad event to the game: function is the event's name, msg its text, placeId the ad
 * placement it concerns.
 */
public interface PolyProxyCallback {
    /**
     * Called by the Unity bridges for each ad event. PolyProxy's implementation forwards it to the
     * game object.
     */
    void invokeUnitySendMessage(String function, String msg, String placeId);
}
