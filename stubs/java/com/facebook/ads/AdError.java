package com.facebook.ads;

/** Stand-in for Facebook Audience Network's error. */
public class AdError {
}
