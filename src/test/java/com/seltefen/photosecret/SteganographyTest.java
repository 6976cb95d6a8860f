/*
 * Checks the steganography helper end to end on small solid-colour bitmaps. A fresh photo reports
 * no message, encoding makes checkPhoto report ENCODED or PASSWORD_ENCODED depending on the
 * password, and decode returns the original text, including non-ASCII characters. The calls rely
 * on order, since checkPassword takes no photo and follows checkPhoto on the password-protected
 * one.
 */
package com.seltefen.photosecret;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.seltefen.photosecret.helpers.Steganography;
import com.seltefen.photosecret.helpers.Steganography.PhotoStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SteganographyTest {

    private static Bitmap photo(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void statusTellsPlainEncodedAndPasswordPhotosApartAndOnlyTheRightPasswordPasses() {
        assertEquals(PhotoStatus.NOT_ENCODED, Steganography.checkPhoto(photo(Color.GRAY)));

        // White channels (255) must not overflow when their last digit is replaced.
        Bitmap plain = Steganography.encode(photo(Color.WHITE), "Šta ima?", "");
        assertEquals(PhotoStatus.ENCODED, Steganography.checkPhoto(plain));
        assertEquals("Šta ima?", Steganography.decode(plain));

        Bitmap locked = Steganography.encode(photo(Color.WHITE), "Šta ima?", "pw");
        assertEquals(PhotoStatus.PASSWORD_ENCODED, Steganography.checkPhoto(locked));
        // The wrong password is rejected before the right one is accepted, and decode runs only
        // after that success.
        assertFalse(Steganography.checkPassword("wrong"));
        assertTrue(Steganography.checkPassword("pw"));
        assertEquals("Šta ima?", Steganography.decode(locked));
    }
}
