package com.duapps.ad.video;

/** Stand-in for DAP's result of a played video. */
public class AdResult {
    private final boolean clicked;
    private final boolean viewed;

    AdResult(boolean clicked, boolean viewed) {
        this.clicked = clicked;
        this.viewed = viewed;
    }

    public boolean isCallToActionClicked() {
        return clicked;
    }

    public boolean isSuccessfulView() {
        return viewed;
    }
}
