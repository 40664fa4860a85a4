package com.pad.android_independent_video_sdk;

/** Stand-in for Domob's video cache states. */
public enum IndependentVideoAvailableState {
    VideoStateNoCache, VideoStateFinishedCache
}
