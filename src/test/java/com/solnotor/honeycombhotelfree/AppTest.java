/*
 * Runs the shipped program through Kit and checks what it leaves behind: after start, the pixel at
 * the centre of the view and the message trace; after a tap, the pixels around the tap point; for
 * loading, whether a program file is accepted. The @After settle drains any message still running,
 * so each test starts from an idle interpreter.
 */
package com.solnotor.honeycombhotelfree;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start, the refusal of a bad program and a tap, run through the shipped program. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Opaque ARGB colours the shipped program paints: FILL covers the view and SQUARE is drawn
     * where a tap lands.
     */
    static final int FILL = 0xFF204080, SQUARE = 0xFFFFC000;

    @After
    public void settle() {
        Kit.settle();
    }

    @Test
    public void startRunsTheProgramAndShowsItsFill() {
        Kit.start();
        Bitmap shown = Kit.shown();
        assertEquals(FILL, shown.getPixel(kView.kv.getWidth() / 2, kView.kv.getHeight() / 2));
        String trace = Kit.trace();
        // The trace is the text in pmach.pmQ up to its first zero byte; it must begin with C2 and
        // mention SPR and ACL somewhere after that.
        assertTrue(trace, trace.startsWith("C2") && trace.contains("SPR") && trace.contains("ACL"));
    }

    @Test
    public void badSignatureOrNewerRevisionIsRefused() throws IOException {
        byte[] ke = new Kit().bytes();
        // Byte 4 is the last letter of the signature Kit.bytes writes, so changing it must make
        // LoadKcodes refuse the file.
        ke[4] = 'X';
        assertFalse(Kit.load(ke));
        // Kit's default revision is major 4, minor 4. Here 4.5 and 5.0 are refused, while 3.9 is
        // accepted, so any minor is allowed under a lower major.
        assertFalse(Kit.load(new Kit().bytes(4, 5)));
        assertFalse(Kit.load(new Kit().bytes(5, 0)));
        assertTrue(Kit.load(new Kit().bytes(3, 9)));
    }

    @Test
    public void tapDrawsTheSquareWhereItLands() {
        Kit.start();
        Kit.tap(60, 80);
        Bitmap shown = Kit.shown();
        assertEquals(SQUARE, shown.getPixel(60, 80));
        assertEquals(SQUARE, shown.getPixel(56, 76));
        // The tap is at 60,80: the point 4 left and 4 up is inside the square, while 6 to the
        // right is outside it.
        assertEquals(FILL, shown.getPixel(66, 80));
    }
}
