/*
 * Empty event posted on the bus to request an application restart.
 */
package com.seltefen.photosecret.otto;

public class RestartApp {
    public RestartApp(){}
}
