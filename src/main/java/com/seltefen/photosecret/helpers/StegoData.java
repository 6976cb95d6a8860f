/*
 * Mutable holder for one steganography job: the source image path and file, the path of the
 * encoded output, the message text, and an external Uri. All fields start as null and are set
 * through the plain getters and setters.
 */
package com.seltefen.photosecret.helpers;

import android.net.Uri;

import java.io.File;

public class StegoData {

    private String imagePath;
    private String encodedImagePath;
    private File imageFile;
    private String message;
    private Uri externalUri;

    public StegoData(){

    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getEncodedImagePath() {
        return encodedImagePath;
    }

    public void setEncodedImagePath(String encodedImagePath) {
        this.encodedImagePath = encodedImagePath;
    }

    public File getImageFile() {
        return imageFile;
    }

    public void setImageFile(File imageFile) {
        this.imageFile = imageFile;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Uri getExternalUri() {
        return externalUri;
    }

    public void setExternalUri(Uri externalUri) {
        this.externalUri = externalUri;
    }

    /**
     * Resets every field except externalUri, which keeps its value after a clear.
     */
    public void clearData(){
        imagePath = null;
        encodedImagePath = null;
        message = null;
        imageFile = null;
    }
}
