package com.mivetro;

/**
 * Why an ad could not be loaded. The server's "error" code is the ordinal of one of these, and the
 * Unity bridge sends the ordinal.
 */
public enum AdError {
    ErrorNoAd,
    ErrorNoFreeDiskSpace
}
