/*
 * Bus event that signals encoding has finished and carries the path of the output image.
 */
package com.seltefen.photosecret.otto;

public class EncodingDone {

    private String outputImagePath;

    public EncodingDone(String outputImagePath){
        this.outputImagePath = outputImagePath;
    }

    public String getOutputImagePath() {
        return outputImagePath;
    }

    public void setOutputImagePath(String outputImagePath) {
        this.outputImagePath = outputImagePath;
    }
}
