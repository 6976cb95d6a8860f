/*
 * Holds the photo-source enum; CAMERA has ordinal 0 and GALLERY 1, so reordering them changes the
 * request codes.
 */
package com.seltefen.photosecret.helpers;

public class PhotoHelper {

    /**
     * Where a photo comes from. The ordinals are the request codes of the camera and gallery
     * activities.
     */
    public enum PhotoSource {
        CAMERA, GALLERY
    }
}
