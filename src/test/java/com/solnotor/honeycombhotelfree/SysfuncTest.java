/*
 * Tests the system functions through pmach registers and memory: each test sets inputs, invokes a
 * function with Kit.call, then reads back registers, memory, bitmaps, the shown view or the log.
 * The helpers pack the register conventions: words fills word registers in pairs, open passes
 * flags in REG_39 and returns REG_15, and rect lays out a box and corner radius before SYS_RECT.
 * Every test first loads the calling program; the drawing tests also start the app and reset the
 * clip, and each test ends with Kit.settle.
 */
package com.solnotor.honeycombhotelfree;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import static com.solnotor.honeycombhotelfree.Kit.call;
import static com.solnotor.honeycombhotelfree.sysfunc.REGS.*;
import static com.solnotor.honeycombhotelfree.sysfunc.SFOP.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The system functions, each called by a program through 0xFA as the app runs it. */
@RunWith(RobolectricTestRunner.class)
public class SysfuncTest {
    /**
     * Colours as Bitmap.getPixel reports them, ARGB; the functions take red in the low byte, so
     * RED matches a passed 0xFF0000FF.
     */
    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00;

    @After
    public void settle() {
        // JUnit runs this after every test, also after a failed assertion.
        Kit.settle();
    }

    /**
     * Reads the whole int, so results of -1 compare as -1.
     */
    static int reg(int r) {
        return pmach.GETREGD(r);
    }

    /** Sets word registers: register, value, register, value... */
    static void words(int... rv) {
        // Steps over register and value pairs; an odd count indexes past the end and throws.
        for (int i = 0; i < rv.length; i += 2) pmach.SETREGW(rv[i], rv[i + 1]);
    }

    static String text(int at) {
        return Kit.str(pmach.kP, at);
    }

    /**
     * The name address is the first argument; the handle comes back in REG_15, or -1 when the file
     * cannot be opened.
     */
    static int open(int name, int flags) {
        words(REG_39, flags);
        call(SYS_FOPEN, name, 0, 0);
        return reg(REG_15);
    }

    @Test
    public void filesWriteReadSeekFindDeleteAndSeedFromAnAsset() throws IOException {
        // Names sit at 16-byte steps from Kit.zero, the read buffer at +64 and the asset name at
        // +128, so no string overlaps another.
        Kit.calls().load();
        int z = Kit.zero(), buf = z + 64;
        int dir = Kit.put(z, "saves"), a = Kit.put(z + 16, "saves/a.dat"), b = Kit.put(z + 32, "saves/b.dat");
        int hello = Kit.put(z + 48, "hello"), ke = Kit.put(z + 128, "main.ke");
        call(SYS_MAKEFOLDER, dir, 0, 0);
        assertEquals(1, reg(REG_15));
        // Five bytes written leave the position at 5; after a seek to 1, a read of ten finds only
        // four bytes, and REG_12 reports 4.
        int h = open(a, sysfunc.K_O.O_WRBINNEW);
        call(SYS_FWRITE, h, hello, 5);
        assertEquals(5, reg(REG_12));
        call(SYS_FSEEK, h, 1, 0);
        assertEquals(1, reg(REG_12));
        call(SYS_FREAD, h, buf, 10);
        assertEquals(4, reg(REG_12));
        assertEquals("ello", text(buf));
        call(SYS_FEOF, h, 0, 0);
        assertEquals(1, reg(REG_12));
        call(SYS_FCLOSE, h, 0, 0);
        call(SYS_FCLOSE, open(b, sysfunc.K_O.O_WRBINNEW), 0, 0);
        int sub = Kit.put(z + 160, "saves/sub");
        call(SYS_MAKEFOLDER, sub, 0, 0);
        // FILESIZE puts the size in REG_13 and a kind in REG_93: 1 for this file, 2 for the folder
        // further on, and 0 once nothing exists under the name.
        call(SYS_FILESIZE, a, 0, 0);
        assertEquals(5, reg(REG_13));
        assertEquals(1, pmach.GETREGB(REG_93));

        Set<String> found = new HashSet<>();
        // Each match's name lands in buf and its attribute in REG_95, 0 for the files and 16 for
        // the sub folder, recorded as name plus attribute.
        pmach.SETREGB(REG_93, 1);
        call(SYS_FFINDFIRST, dir, buf, 0);
        assertEquals(1, reg(REG_15));
        found.add(text(buf) + pmach.GETREGB(REG_95));
        // The folder holds three entries: FFINDFIRST returns 1, the next two matches 0, and the
        // call after them -1. A set is used because the order is not fixed.
        for (int i = 0; i < 2; i++) {
            call(SYS_FFINDNEXT, 0, buf, 0);
            assertEquals(0, reg(REG_15));
            found.add(text(buf) + pmach.GETREGB(REG_95));
        }
        call(SYS_FFINDNEXT, 0, buf, 0);
        assertEquals(-1, reg(REG_15));
        call(SYS_FFINDCLOSE, 0, 0, 0);
        // The last attribute is cleared because REG_95 also serves as a mode register for other
        // calls, as the seek and memory tests show.
        pmach.SETREGB(REG_95, 0);
        assertEquals(Set.of("a.dat0", "b.dat0", "sub16"), found);
        call(SYS_DELFOLDER, sub, 0, 0);

        // The sub folder and both files are removed first, so saves is empty when DELFOLDER runs.
        call(SYS_DELETE, a, 0, 0);
        call(SYS_DELETE, b, 0, 0);
        call(SYS_FILESIZE, a, 0, 0);
        assertEquals(-1, reg(REG_13));
        call(SYS_FILESIZE, dir, 0, 0);
        assertEquals(2, pmach.GETREGB(REG_93));
        call(SYS_DELFOLDER, dir, 0, 0);
        call(SYS_FILESIZE, dir, 0, 0);
        assertEquals(0, pmach.GETREGB(REG_93));

        // The size expected for main.ke is read from the app's assets.
        int size = RuntimeEnvironment.getApplication().getAssets().open("main.ke").available();
        call(SYS_FILESIZE, ke, 0, 0);
        assertEquals(size, reg(REG_13));
        h = open(ke, sysfunc.K_O.O_RDBIN);
        call(SYS_FREAD, h, buf, 5);
        assertEquals("KASMB", text(buf).substring(0, 5));
        // Only five bytes of the asset have been read, so FEOF gives 0.
        call(SYS_FEOF, h, 0, 0);
        assertEquals(0, reg(REG_12));
        call(SYS_FCLOSE, h, 0, 0);
        h = open(ke, sysfunc.K_O.O_WRBIN);              // a writable copy, seeded from the asset
        // Clearing the first byte of buf proves that this read filled it, not the earlier one.
        pmach.SETMEMB(buf, 0);
        call(SYS_FREAD, h, buf, 5);
        assertEquals(5, reg(REG_12));
        assertEquals("KASMB", text(buf).substring(0, 5));
        call(SYS_FCLOSE, h, 0, 0);
        // The writable copy keeps the asset's size and reports the same kind, 1, as a.dat.
        call(SYS_FILESIZE, ke, 0, 0);
        assertEquals(size, reg(REG_13));
        assertEquals(1, pmach.GETREGB(REG_93));
    }

    @Test
    public void filesMissingOrAssetsRefuseWhatTheyCannotDo() throws IOException {
        Kit.calls().load();
        int z = Kit.zero(), buf = z + 64, none = Kit.put(z, "none.dat"), ke = Kit.put(z + 16, "main.ke");
        // A missing name gives -1 from open and FILESIZE, kind 0, and 0 from LOADBM.
        assertEquals(-1, open(none, sysfunc.K_O.O_RDBIN));
        call(SYS_FILESIZE, none, 0, 0);
        assertEquals(-1, reg(REG_13));
        assertEquals(0, pmach.GETREGB(REG_93));
        call(SYS_LOADBM, none, 0, 0);
        assertEquals(0, reg(REG_15));
        // An asset opened for reading refuses both seek and write with -1 in REG_12.
        int h = open(ke, sysfunc.K_O.O_RDBIN);
        call(SYS_FSEEK, h, 4, 0);
        assertEquals(-1, reg(REG_12));
        call(SYS_FWRITE, h, buf, 4);
        assertEquals(-1, reg(REG_12));
        call(SYS_FCLOSE, h, 0, 0);
        h = open(Kit.put(z + 32, "new.dat"), sysfunc.K_O.O_WRBINNEW);
        pmach.SETREGB(REG_95, 1);                       // only seeks from the start are served
        call(SYS_FSEEK, h, 0, 0);
        assertEquals(-1, reg(REG_12));
        pmach.SETREGB(REG_95, 0);
        call(SYS_FCLOSE, h, 0, 0);
    }

    @Test
    public void memoryAndStrings() throws IOException {
        // The closing check sends message 68 straight to pmach. 0xCBF43926 is the standard CRC-32
        // check value of the nine ASCII digits 123456789, so it checks a CRC-32 of the bytes at
        // the address in register 124, with the length in register 120 and the result in register
        // 64.
        Kit.calls().on(68).w(0x7C01).end().load();
        int z = Kit.zero();
        // Freeing a and asking for the same size again returns a's offset, while b, still held,
        // keeps its own.
        call(SYS_ALLOCMEM, 32, 0, 0);
        int a = reg(REG_15);
        call(SYS_ALLOCMEM, 16, 0, 0);
        int b = reg(REG_15);
        call(SYS_FREEMEM, a, 0, 0);
        call(SYS_ALLOCMEM, 32, 0, 0);
        assertEquals(a, reg(REG_15));
        assertTrue(b != a);

        // With REG_95 at 10, a target counts from the start of the block whose offset is in
        // REG_10, so target 0 is the block's first byte.
        byte[] bank = (byte[]) pmach.mP.get(a);
        pmach.SETREGD(REG_10, a);
        pmach.SETREGB(REG_95, 10);                      // the bank in REG_10 is the target
        call(SYS_STRCPY, 0, Kit.put(z, "abc"), 0);
        call(SYS_STRCAT, 0, Kit.put(z + 16, "def"), 0);
        assertEquals("abcdef", Kit.str(bank, 0));
        call(SYS_STRLEN, 0, 0, 0);
        assertEquals(6, pmach.GETREGW(REG_39));
        // Copies the two bytes at z+16, de, to offset 8. MEMSET then writes the x from REG_94 at
        // offsets 1 and 2, giving axxdef.
        call(SYS_MEMCPY, 8, z + 16, 2);
        pmach.SETREGB(REG_94, 'x');
        call(SYS_MEMSET, 1, 0, 2);
        assertEquals("axxdef", Kit.str(bank, 0));
        assertEquals("de", Kit.str(bank, 8));
        // The counts are in units, not bytes: MEMSET2 writes 0x0102 twice from offset 12, and
        // MEMSET4 writes 0x01020304 twice from 16, so the copy at 20 reads back whole.
        call(SYS_MEMSET2, 12, 0x0102, 2);
        assertEquals(0x01020102, pmach.GETMEMDx(bank, 12));
        call(SYS_MEMSET4, 16, 0x01020304, 2);
        assertEquals(0x01020304, pmach.GETMEMDx(bank, 20));

        // Compare results land in REG_95, so it is cleared after each -1; left in place, that -1
        // would act as a mode for the next call.
        pmach.SETREGB(REG_94, 0);
        pmach.SETREGB(REG_95, 0);
        int abd = Kit.put(z + 32, "abd"), upper = Kit.put(z + 48, "ABC");
        // z still holds abc: against abd it gives -1, against ABC with case ignored 0. Two bytes
        // of memory compare equal, while the third reaches c against d and gives -1.
        call(SYS_STRCMP, z, abd, 0);
        assertEquals(-1, pmach.GETREGB(REG_95));
        pmach.SETREGB(REG_95, 0);
        call(SYS_STRICMP, z, upper, 0);
        assertEquals(0, pmach.GETREGB(REG_95));
        call(SYS_MEMCMP, z, abd, 2);
        assertEquals(0, pmach.GETREGB(REG_95));
        call(SYS_MEMCMP, z, abd, 3);
        assertEquals(-1, pmach.GETREGB(REG_95));
        pmach.SETREGB(REG_95, 0);
        int m = Kit.put(z + 64, "123456");
        // An overlapping move to a higher address copies as if through a buffer: 1234 lands at
        // m+2, leaving 121234.
        call(SYS_MEMMOVE, m + 2, m, 4);
        assertEquals("121234", text(m));

        // The 00 variants repeat the checks with plain addresses as targets.
        call(SYS_STRCMP00, z, abd, 0);
        assertEquals(-1, pmach.GETREGB(REG_95));
        call(SYS_STRICMP00, z, upper, 0);
        assertEquals(0, pmach.GETREGB(REG_95));
        call(SYS_MEMCMP00, z, abd, 2);
        assertEquals(0, pmach.GETREGB(REG_95));
        call(SYS_STRCPY00, z + 80, z, 0);
        call(SYS_STRCAT00, z + 80, z + 16, 0);
        assertEquals("abcdef", text(z + 80));
        call(SYS_STRLEN00, z + 80, 0, 0);
        assertEquals(6, pmach.GETREGW(REG_39));
        // Overlap is checked both ways: moving down by two gives cdefef, then moving up by two
        // from that gives cdcdef.
        call(SYS_MEMMOVE00, z + 80, z + 82, 4);
        assertEquals("cdefef", text(z + 80));
        call(SYS_MEMMOVE00, z + 82, z + 80, 4);
        assertEquals("cdcdef", text(z + 80));
        call(SYS_MEMCPY00, z + 80, z + 16, 2);
        pmach.SETREGB(REG_94, 'y');
        call(SYS_MEMSET00, z + 82, 0, 1);
        assertEquals("deydef", text(z + 80));
        // 0x0304 written twice reads back as the word 0x03040304 at z+96.
        call(SYS_MEMSET200, z + 96, 0x0304, 2);
        call(SYS_MEMSET400, z + 100, 0x05060708, 1);
        assertEquals(0x03040304, pmach.GETMEMD(z + 96));
        assertEquals(0x05060708, pmach.GETMEMD(z + 100));

        Kit.put(z + 112, "123456789");
        pmach.SETREGD(4, 0);
        pmach.SETREGD(124, z + 112);
        pmach.SETREGD(120, 9);
        pmach.KEmsg(68, 0, 0, 0);
        assertEquals(0xCBF43926, reg(64));
    }

    /** Starts the app, loads the calling program and opens the clip to the whole view. */
    static void onScreen() throws IOException {
        Kit.start();
        Kit.calls().load();
        words(REG_39, -1);
        call(SYS_CLIP, 0, 0, 0);
    }

    /**
     * The box goes in word registers 39 to 36 and the corner radius in REG_12. Target 0 draws to
     * the view and other targets name a bitmap from CREBM; a zero fill draws only the edge.
     */
    static void rect(int target, int x, int y, int w, int h, int fill, int edge, int round) {
        words(REG_39, x, REG_38, y, REG_37, w, REG_36, h);
        pmach.SETREGD(REG_12, round);
        call(SYS_RECT, target, fill, edge);
    }

    /**
     * Counts exact ARGB matches, for shapes whose pixels are not checked one by one.
     */
    static int count(Bitmap bm, int color) {
        int n = 0;
        for (int y = 0; y < bm.getHeight(); y++)
            for (int x = 0; x < bm.getWidth(); x++)
                if (bm.getPixel(x, y) == color) n++;
        return n;
    }

    @Test
    public void rectanglesLinesAndPixels() throws IOException {
        onScreen();
        rect(0, 10, 10, 20, 10, 0xFF0000FF, 0, 0);              // red, as 0xAABBGGRR
        assertEquals(RED, Kit.shown().getPixel(15, 15));
        rect(0, 40, 10, 20, 10, 0, 0xFF00FF00, 0);              // green edge only
        assertEquals(GREEN, Kit.shown().getPixel(40, 15));
        assertEquals(AppTest.FILL, Kit.shown().getPixel(45, 15));
        rect(0, 70, 10, 20, 20, 0xFF00FF00, 0, 4);              // rounded, plain colour
        assertEquals(GREEN, Kit.shown().getPixel(80, 20));
        assertEquals(AppTest.FILL, Kit.shown().getPixel(70, 10));
        rect(0, 100, 10, 20, 40, 0x000000FF, 0, 4);             // grey gradient, dark to light
        assertTrue((Kit.shown().getPixel(110, 12) & 0xFF) < (Kit.shown().getPixel(110, 46) & 0xFF));

        int pts = Kit.zero();
        // Points pack x in the low 16 bits and y in the high ones, so the line runs from (10,100)
        // to (100,140); REG_39 holds the point count.
        pmach.SETMEMD(pts, 10 | 100 << 16);
        pmach.SETMEMD(pts + 4, 100 | 140 << 16);
        words(REG_39, 2);
        call(SYS_LINES, 0, pts, 0xFF0000FF);
        // The earlier red fill gives 20 by 10, or 200 pixels, and the line covers at least one
        // pixel in each of its 90 columns, hence 290.
        assertTrue(count(Kit.shown(), RED) >= 200 + 90);
        words(REG_39, 30, REG_38, 30);
        // CREBM makes a 30 by 30 bitmap and returns its offset in REG_15. The line from (0,25) to
        // (29,25) drawn to that offset must leave VBM2 untouched at the same point.
        call(SYS_CREBM, 0, 0, 0);
        int off = reg(REG_15);
        Bitmap bm = (Bitmap) pmach.mP.get(off);
        pmach.SETMEMD(pts + 8, 25 << 16);
        pmach.SETMEMD(pts + 12, 29 | 25 << 16);
        words(REG_39, 2);
        call(SYS_LINES, off, pts + 8, 0xFF0000FF);
        assertEquals(RED, bm.getPixel(15, 25));
        assertEquals(AppTest.FILL, pmach.VBM2.getPixel(15, 25));

        words(REG_39, 200, REG_38, 200);
        call(SYS_SETPIXEL, 0, 0xFF123456, 0);
        // Red and blue swap between the call's order and ARGB, so 0xFF123456 shows as 0xFF563412;
        // GETPIXEL swaps them back into REG_14.
        assertEquals(0xFF563412, pmach.VBM2.getPixel(200, 200));
        call(SYS_GETPIXEL, 0, 0, 0);
        assertEquals(0xFF123456, reg(REG_14));
    }

    @Test
    public void bitmapsDrawStretchMaskAndLoadWithKeyColours() throws IOException {
        onScreen();
        words(REG_39, 4, REG_38, 4);
        call(SYS_CREBM, 0, 0, 0);
        int s = reg(REG_15);
        call(SYS_SIZEBM, s, 0, 0);
        assertEquals(4, pmach.GETREGW(REG_39));
        assertEquals(4, pmach.GETREGW(REG_38));
        rect(s, 0, 0, 4, 4, 0xFF0000FF, 0, 0);
        // The 4 by 4 red bitmap is drawn at (50,60), so column 53 is its last and 54 is
        // background.
        words(REG_39, 50, REG_38, 60, REG_37, 0, REG_36, 0, REG_35, 4, REG_34, 4);
        call(SYS_DRAWBM, 0, s, 0);
        assertEquals(RED, Kit.shown().getPixel(53, 63));
        assertEquals(AppTest.FILL, Kit.shown().getPixel(54, 63));
        // Stretching the same source to 8 by 8 at (70,60) reaches (77,67).
        words(REG_39, 70, REG_38, 60, REG_37, 0, REG_36, 0, REG_35, 4, REG_34, 4, REG_33, 8, REG_32, 8);
        call(SYS_STRETCHBM, 0, s, 0);
        assertEquals(RED, Kit.shown().getPixel(77, 67));
        // Masking with red in the low byte leaves the red pixels with alpha 0.
        call(SYS_MASKBM, s, 0x0000FF, 0);
        assertEquals(0, ((Bitmap) pmach.mP.get(s)).getPixel(1, 1) >>> 24);
        call(SYS_DELBM, s, 0, 0);
        assertNull(pmach.mP.get(s));

        int name = Kit.put(Kit.zero(), "key.png");
        // After LOADMBM the pixels at (0,0) and (7,0) have alpha 0, while the red and grey pixels
        // keep full alpha. LOADBM of the same file keeps (0,0) opaque.
        words(REG_39, 0, REG_38, 0, REG_37, 7, REG_36, 0);
        call(SYS_LOADMBM, name, 0, 0);
        Bitmap key = (Bitmap) pmach.mP.get(reg(REG_15));
        assertEquals(0, key.getPixel(0, 0) >>> 24);
        assertEquals(0, key.getPixel(7, 0) >>> 24);
        assertEquals(RED, key.getPixel(3, 3));
        assertEquals(0xFF808080, key.getPixel(1, 6));
        words(REG_39, 100, REG_38, 100, REG_37, 0, REG_36, 0, REG_35, 8, REG_34, 8);
        call(SYS_DRAWMBM, 0, reg(REG_15), 0);
        assertEquals(AppTest.FILL, Kit.shown().getPixel(100, 100));
        assertEquals(RED, Kit.shown().getPixel(104, 104));
        call(SYS_LOADBM, name, 0, 0);
        assertEquals(0xFFFF00FF, ((Bitmap) pmach.mP.get(reg(REG_15))).getPixel(0, 0));
    }

    @Test
    public void clipAndSuspendedFlushes() throws IOException {
        onScreen();
        // The clip 10,10,20,20 covers columns and rows 10 to 29, so a 100 by 100 fill shows at
        // (15,15) but not at (5,5) or (35,15).
        words(REG_39, 10, REG_38, 10, REG_37, 20, REG_36, 20);
        call(SYS_CLIP, 0, 0, 0);
        // Clearing the registers first proves that GETCLIP wrote the values read back.
        words(REG_39, 0, REG_38, 0, REG_37, 0, REG_36, 0);
        call(SYS_GETCLIP, 0, 0, 0);
        assertEquals(10, pmach.GETREGW(REG_39));
        assertEquals(20, pmach.GETREGW(REG_36));
        rect(0, 0, 0, 100, 100, 0xFF00FF00, 0, 0);
        assertEquals(GREEN, Kit.shown().getPixel(15, 15));
        assertEquals(AppTest.FILL, Kit.shown().getPixel(5, 5));
        assertEquals(AppTest.FILL, Kit.shown().getPixel(35, 15));

        words(REG_39, -1);
        call(SYS_CLIP, 0, 0, 0);
        // FLUSHSCREEN with 0 returns 1, after which drawing reaches VBM2 but not the shown view.
        // FLUSHSCREEN with 1 returns 0 and brings the red square through.
        call(SYS_FLUSHSCREEN, 0, 0xAAAAAAAA, 0x440044);
        assertEquals(1, reg(REG_15));
        rect(0, 50, 50, 10, 10, 0xFF0000FF, 0, 0);
        assertEquals(RED, pmach.VBM2.getPixel(55, 55));
        assertEquals(AppTest.FILL, Kit.shown().getPixel(55, 55));
        call(SYS_FLUSHSCREEN, 1, 0xAAAAAAAA, 0x440044);
        assertEquals(0, reg(REG_15));
        assertEquals(RED, Kit.shown().getPixel(55, 55));
    }

    @Test
    public void fittedFontAndText() throws IOException {
        onScreen();
        int hello = Kit.put(Kit.zero(), "Hello");
        // GETFONT fits Hello into a 100 by 40 box and returns the font offset in REG_39 and its
        // height in REG_38. The checks allow one pixel beyond the box.
        words(REG_39, 100, REG_38, 40, REG_37, 0);
        call(SYS_GETFONT, 0, hello, 0);
        int font = pmach.GETREGW(REG_39);
        int height = pmach.GETREGW(REG_38);
        assertTrue("height " + height, height > 10 && height <= 41);
        words(REG_39, font);
        call(SYS_TEXTSTYLE, 0, 0, 0xFFFFFFFF);
        call(SYS_GETTEXTSIZE, 0, hello, 0);
        int width = pmach.GETREGW(REG_39);
        assertTrue("width " + width, width > 40 && width <= 101);
        words(REG_39, 10, REG_38, 200);
        call(SYS_TEXT, 0, hello, 0);
        assertTrue(count(Kit.shown(), 0xFFFFFFFF) > 20);
        // After ENDTEXT, RELFONT releases the font, and its offset then looks up null.
        call(SYS_ENDTEXT, 0, 0, 0);
        words(REG_39, font);
        call(SYS_RELFONT, 0, 0, 0);
        assertNull(pmach.mP.get(font));
    }

    /**
     * RGB sits in byte registers 80 to 82. GETREGB is signed, so each value is masked with 255 to
     * read 0 to 255.
     */
    static int[] roundTrip(int r, int g, int b) {
        pmach.SETREGB(REG_80, r);
        pmach.SETREGB(REG_81, g);
        pmach.SETREGB(REG_82, b);
        call(SYS_RGB2HSL, 0, 0, 0);
        call(SYS_HSL2RGB, 0, 0, 0);
        return new int[] {pmach.GETREGB(REG_80) & 255, pmach.GETREGB(REG_81) & 255, pmach.GETREGB(REG_82) & 255};
    }

    @Test
    public void rgbToHslAndBack() throws IOException {
        Kit.calls().load();
        assertEquals("255 0 0", join(roundTrip(255, 0, 0)));
        assertEquals("128 128 128", join(roundTrip(128, 128, 128)));
        int[] orange = roundTrip(255, 128, 0);
        // Rounding through HSL may shift orange's green, so a drift of up to 2 is allowed.
        assertTrue(join(orange), orange[0] == 255 && Math.abs(orange[1] - 128) <= 2 && orange[2] == 0);
        // With registers 84 to 86 set directly to 41, 255 and 255, HSL2RGB must give 255 in green.
        pmach.SETREGB(REG_84, 41);
        pmach.SETREGB(REG_85, 255);
        pmach.SETREGB(REG_86, 255);
        call(SYS_HSL2RGB, 0, 0, 0);
        assertEquals(255, pmach.GETREGB(REG_81) & 255);
    }

    static String join(int[] c) {
        return c[0] + " " + c[1] + " " + c[2];
    }

    @Test
    public void infoVersionTraceTimeSystemAndLog() throws IOException {
        Kit.calls().on(68).w(0x7C00).end().load();
        Kit.start();
        int z = Kit.zero();
        // REG_96 picks what MAKESHARECOPY does: 2 returns 1 in REG_15, 4 writes 1.0 at z, and 3
        // writes Kit's trace.
        pmach.SETREGB(REG_96, 2);
        call(SYS_MAKESHARECOPY, 0, 0, 0);
        assertEquals(1, reg(REG_15));
        pmach.SETREGB(REG_96, 4);
        call(SYS_MAKESHARECOPY, z, 0, 0);
        assertEquals("1.0", text(z));
        pmach.SETREGB(REG_96, 3);
        call(SYS_MAKESHARECOPY, z, 0, 0);
        assertTrue(text(z).startsWith("C2"));
        assertEquals(Kit.trace(), text(z));

        TimeZone tz = TimeZone.getDefault();
        try {
            // The offset 14 minus the UTC hour makes the local hour 14 for any UTC hour; at 3 UTC,
            // GMT+11 gives 14. This keeps the date from rolling over between the call and the
            // checks, and gives a two-digit hour.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 14 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
            call(SYS_TIMEREG, 0, 0, 0);
            call(SYS_TIMERSTR, z, 0, 0);
            Calendar now = new GregorianCalendar();
            assertEquals(now.get(Calendar.YEAR), pmach.GETREGW(REG_39));
            assertEquals(now.get(Calendar.HOUR_OF_DAY), pmach.GETREGW(REG_36));
            assertEquals(String.format("%02d", now.get(Calendar.HOUR_OF_DAY)), text(z).split(" ")[1].substring(0, 2));
            // The date text is month-day-year without padding, with the month counted from 0 as
            // Calendar.MONTH gives it.
            assertEquals(now.get(Calendar.MONTH) + "-" + now.get(Calendar.DAY_OF_MONTH) + "-" + now.get(Calendar.YEAR), text(z).split(" ")[0]);
        } finally {
            TimeZone.setDefault(tz);
        }
        call(SYS_TIMEMILLI, 0, 0, 0);
        // TIMEMILLI returns uptime in milliseconds, cut to an int.
        assertEquals((int) SystemClock.uptimeMillis(), reg(REG_15));

        // REG_95 picks the text GETSYSTEMDATA writes at z: 2 gives the OS name and release, 1
        // gives P.
        pmach.SETREGB(REG_95, 2);
        call(SYS_GETSYSTEMDATA, z, 0, 0);
        assertEquals("Android OS " + Build.VERSION.RELEASE, text(z));
        pmach.SETREGB(REG_95, 1);
        call(SYS_GETSYSTEMDATA, z, 0, 0);
        assertEquals("P", text(z));
        call(SYS_GETVIEWSIZE, 0, 0, 0);
        assertEquals(kView.kv.getWidth(), pmach.GETREGW(REG_39));
        assertEquals(kView.kv.getHeight(), pmach.GETREGW(REG_38));
        // GETSCREENSIZE gives the display width passed through DispRoundUp in REG_39 and the SDK
        // level in REG_34.
        call(SYS_GETSCREENSIZE, 0, 0, 0);
        assertEquals(Build.VERSION.SDK_INT, pmach.GETREGW(REG_34));
        assertEquals(pmach.DispRoundUp(kView.kv.getResources().getDisplayMetrics().widthPixels), pmach.GETREGW(REG_39));

        // With this program loaded, message 68 logs its text under ===KINT OUT===, and SYSTEMMSG
        // logs under KINT OUT; ShadowLog keeps both.
        pmach.KEmsg(68, Kit.put(z, "to the log"), 0, 0);
        call(SYS_SYSTEMMSG, Kit.put(z, "system message"), 0, 0);
        assertEquals("to the log", ShadowLog.getLogsForTag("===KINT OUT===").get(0).msg);
        assertEquals("system message", ShadowLog.getLogsForTag("KINT OUT").get(0).msg);
        long t = System.nanoTime();
        // SLEEP takes milliseconds, so 30 must take at least 30 ms of real time.
        call(SYS_SLEEP, 30, 0, 0);
        assertTrue(System.nanoTime() - t >= 30_000_000L);
    }
}
