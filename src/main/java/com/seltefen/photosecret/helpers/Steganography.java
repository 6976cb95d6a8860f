/*
 * Hides a text message in a bitmap, one character per pixel, and reads it back. Pixels are visited
 * column by column: x is the outer loop and y the inner one. encode writes the start flag, an
 * optional flagged password, the message and the end flag. checkPhoto classifies an image and
 * stores any embedded password in shared static state. decode then uses that stored password to
 * skip the header, so calls must run in this order: checkPhoto, then checkPassword or decode.
 */
package com.seltefen.photosecret.helpers;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Steganography {

    public enum PhotoStatus {
        NOT_ENCODED, ENCODED, PASSWORD_ENCODED, UNKNOWN
    }

    private static final String startFlag = "(#*CEVAP*#)";
    private static final String endFlag = "(#*BUREK*#)";
    private static final String passwordStartFlag = "[!$";
    private static final String passwordEndFlag = "$!]";
    /**
     * Set by checkPhoto and read by decode and checkPassword; the value persists between calls,
     * across images.
     */
    private static String decodedPassword = "";


    public static Bitmap encode(Bitmap image, String message, String password){
        int position = 0;
        String encodedPassword = "";
        if (!password.isEmpty()){
            encodedPassword = passwordStartFlag + password + passwordEndFlag;
        }
        // Payload layout is startFlag, then "[!$password$!]" only when a password is given, then
        // the message, then endFlag.
        message = startFlag + encodedPassword + message + endFlag;
        for (int x = 0; x < image.getWidth(); x++){
            for (int y = 0; y < image.getHeight(); y++){
                Integer colorPixel = image.getPixel(x, y);
                Integer red = Color.red(colorPixel);
                Integer green = Color.green(colorPixel);
                Integer blue = Color.blue(colorPixel);
                // For example, 'A' (65) gives hundreds 0, tens 6 and units 5; red 200, green 123
                // and blue 47 become 200, 126 and 45. Writing stops after the last payload
                // character, so the remaining pixels are left unchanged.
                int characterCode = message.charAt(position);
                // Each decimal digit of the character code replaces the last digit of one channel
                Integer valueUnit = characterCode%10;
                Integer valueTen = (characterCode/10)%10;
                Integer valueHundred = characterCode/100;
                red = red - (red%10) + valueHundred;
                green = green - (green%10) + valueTen;
                blue = blue - (blue%10) + valueUnit;
                red = correctOverflow(red);
                green = correctOverflow(green);
                blue = correctOverflow(blue);
                colorPixel = Color.rgb(red, green, blue);
                image.setPixel(x, y, colorPixel);
                position = position + 1;
                if (position == message.length()) {
                    return image;
                }
            }
        }
        return image;
    }

    /**
     * Replacing the last digit can push a value above 255, for example 255 with digit 9 becomes
     * 259. Subtracting 10 gives 249, which keeps the same last digit.
     */
    private static int correctOverflow(int value){
        if (value > 255){
            value-=10;
        }
        return value;
    }

    public static PhotoStatus checkPhoto(Bitmap image){
        decodedPassword = "";
        String firstDecodedField = "";
        // position is 1-based: it counts the characters decoded so far, including the current one.
        int position = 1;
        Boolean passwordRead = false;
        for (int x = 0; x < image.getWidth(); x++){
            for (int y = 0; y < image.getHeight(); y++){
                Integer pixel = image.getPixel(x,y);
                char character = decodePixel(pixel);
                firstDecodedField += character;
                // Once as many characters as the start flag has are read, a mismatch means the
                // image carries no payload.
                if (position == startFlag.length() && !firstDecodedField.equals(startFlag)){
                    return PhotoStatus.NOT_ENCODED;
                }
                // Checked before passwordRead is set below, so the last character of the password
                // start flag is never added to the password.
                if (passwordRead){
                    decodedPassword += character;
                    if (decodedPassword.endsWith(passwordEndFlag)){
                        decodedPassword = decodedPassword.replace(passwordEndFlag, "");
                        return PhotoStatus.PASSWORD_ENCODED;
                    }
                }
                // Right after the start flag, the next three characters decide between a plain
                // payload and one that carries a password.
                if (position == startFlag.length() + passwordStartFlag.length()){
                    if (!firstDecodedField.endsWith(passwordStartFlag)){
                        return PhotoStatus.ENCODED;
                    } else {
                        passwordRead = true;
                    }
                }
                position++;
            }
        }
        // Reached only if the pixels run out before any status is decided.
        return null;
    }

    public static String decode(Bitmap image){
        String text = "";
        int flagSize = startFlag.length();
        int passwordSize = 0;
        // The header length is rebuilt from the password stored by checkPhoto. With no stored
        // password, only the start flag is skipped.
        if (!decodedPassword.isEmpty()){
            String encodedPassword = passwordStartFlag + decodedPassword + passwordEndFlag;
            passwordSize = encodedPassword.length();
        }
        int position = 1;
        for (int x = 0; x < image.getWidth(); x++){
            for (int y = 0; y < image.getHeight(); y++){
                Integer pixel = image.getPixel(x,y);
                char character = decodePixel(pixel);
                if (position > flagSize + passwordSize){
                    text += character;
                }
                if (text.endsWith(endFlag)){
                    return text.replace(endFlag, "");
                }
                position++;
            }
        }
        return null;
    }

    private static char decodePixel(Integer pixel){
        Integer red = Color.red(pixel);
        Integer green = Color.green(pixel);
        Integer blue = Color.blue(pixel);
        // Reverses encode's digit split: red, green and blue ending in 0, 6 and 5 give 65, which
        // is 'A'.
        int characterCode = (red%10)*100 + (green%10)*10 + blue%10;
        return Character.toChars(characterCode)[0];
    }

    public static Boolean checkPassword(String password){
        return password.equals(decodedPassword);
    }

}
