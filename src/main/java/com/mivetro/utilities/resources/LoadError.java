/*
 * Why a resource load failed: no free disk space, or a required download.
 */
package com.mivetro.utilities.resources;

public enum LoadError {
    ErrorNoFreeSpace,
    ErrorDownload
}
