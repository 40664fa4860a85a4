package com.ironsource.mediationsdk.logger;

/** Stand-in for ironSource's error. */
public class IronSourceError {
}
