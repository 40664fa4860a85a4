package com.ironsource.mediationsdk.model;

/** Stand-in for ironSource's placement of a reward. */
public class Placement {
}
