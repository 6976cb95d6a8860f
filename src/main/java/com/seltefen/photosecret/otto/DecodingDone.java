/*
 * Empty event posted on the bus to signal that decoding has finished.
 */
package com.seltefen.photosecret.otto;

public class DecodingDone {
    public DecodingDone(){}
}
