package com.pad.android_independent_video_sdk;

/** Stand-in for Domob's video listener. */
public interface IndependentVideoListener {
    void videoVailable(IndependentVideoAvailableState state);

    void videoDidLoadError(String error);

    void videoPlayError(String error);

    void videoDidStartLoad();

    void videoDidFinishLoad(boolean isVideoPlayable);

    void videoWillPresent();

    void videoDidClosed();

    void videoCompletePlay();
}
