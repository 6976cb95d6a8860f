package com.seltefen.photosecret;

/** Automatic build configuration class. DO NOT EDIT. */
public final class BuildConfig {
  public static final boolean DEBUG = false;
}
