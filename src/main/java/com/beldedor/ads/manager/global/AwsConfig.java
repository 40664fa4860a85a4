/*
 * Holds the aws_config values in static fields shared across the process; each stays null until it
 * is assigned.
 */
package com.beldedor.ads.manager.global;

/**
 * The config's aws_config entry.
 */
public class AwsConfig {
    public static String bucket;
    public static String path;
    public static String key;
    public static String policy;
    public static String signature;
}
