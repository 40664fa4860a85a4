package com.batmobi;

/** Stand-in for Batmobi's load error. */
public class AdError {
}
