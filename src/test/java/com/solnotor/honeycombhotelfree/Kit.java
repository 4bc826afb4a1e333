/*
 * Assembles program files in the layout LoadKcodes reads: a 128-byte header with a signature, a
 * revision, a length and a table of message entry points, followed by code and data written as
 * little-endian words. Tests write code with w, d and the mov helpers, mark handlers with on, and
 * then load the image through the app's own loader. The static helpers start the activity, inject
 * touches, read the shown bitmap and the trace, and wait through settle until the message queue is
 * empty.
 */
package com.solnotor.honeycombhotelfree;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test kit: assembles program files in the format LoadKcodes reads, loads them as the app does,
 * and lets the queued messages run (each on an AsyncTask thread that posts back to the main
 * looper).
 */
final class Kit {
    /**
     * Code and data start after this header, so at() never returns less than 128.
     */
    static final int HDR = 128;
    private final ByteArrayOutputStream b = new ByteArrayOutputStream();
    /**
     * One entry per dword slot, indexed by msg / 4, so messages 0 through 124 fit. A 0 entry means
     * the message has no handler.
     */
    private final int[] entry = new int[32];

    Kit() {
        b.write(new byte[HDR], 0, HDR);
    }

    int at() {
        return b.size();
    }

    /** The code that follows handles message msg. */
    Kit on(int msg) {
        entry[msg / 4] = at();
        return this;
    }

    Kit w(int... words) {
        for (int x : words) {
            // Writes the low byte first, and ByteArrayOutputStream keeps only the low 8 bits of
            // each write.
            b.write(x);
            b.write(x >> 8);
        }
        return this;
    }

    Kit d(int... dwords) {
        // Writes the low half first. For example, 0x11223344 becomes the words 0x3344 and 0x1122.
        for (int x : dwords) w(x, x >>> 16);
        return this;
    }

    /** A zero-terminated string, padded to an even length. */
    Kit str(String s) {
        b.write(s.getBytes(), 0, s.length());
        b.write(0);
        // Pads to an even length so the code that follows stays on a word boundary.
        if (b.size() % 2 != 0) b.write(0);
        return this;
    }

    /**
     * Each helper ORs the register's byte offset into the low byte of its opcode.
     */
    Kit movd(int reg, int v) { return w(0xBC00 | reg).d(v); }
    Kit movw(int reg, int v) { return w(0xBB00 | reg, v); }
    Kit movb(int reg, int v) { return w(0xBA00 | reg, v); }
    Kit sys(int op) { return w(0xFA00 | op); }
    Kit end() { return w(0xFE03); }

    byte[] bytes() {
        return bytes(4, 4);
    }

    /** Header, then the code; a message with no handler of its own ends at once. */
    byte[] bytes(int major, int minor) {
        int stop = at();
        // Appends one end word at stop, where every message without a handler is pointed.
        byte[] p = Arrays.copyOf(b.toByteArray(), stop + 2);
        pmach.SETMEMWx(p, stop, 0xFE03);
        // The header holds the signature in bytes 0 to 4, the major and minor revision in bytes 6
        // and 7, and the whole file's length at offset 8.
        p[0] = 'K'; p[1] = 'A'; p[2] = 'S'; p[3] = 'M'; p[4] = 'B';
        p[6] = (byte) major;
        p[7] = (byte) minor;
        pmach.SETMEMDx(p, 8, p.length);
        pmach.SETMEMDx(p, 12, 4096);
        pmach.SETMEMDx(p, 16, 4096);
        // The entry table is one dword per message at header offsets 56 to 124. Each entry holds
        // the handler's address or, failing that, stop.
        for (int m = 56; m < 128; m += 4) pmach.SETMEMDx(p, m, entry[m / 4] != 0 ? entry[m / 4] : stop);
        return p;
    }

    /** Loads this program, checked and laid out by LoadKcodes, and lets message 72 run. */
    Kit load() throws IOException {
        if (!load(bytes())) throw new AssertionError("program refused");
        return this;
    }

    /**
     * Places the file under ke_name in the app's internal folder, where Kopen looks before the
     * assets, and removes it once loaded, so that the shipped program is the asset again.
     */
    static boolean load(byte[] ke) throws IOException {
        // Settles first so that no message is running while the program is replaced.
        settle();
        kintApplication app = (kintApplication) RuntimeEnvironment.getApplication();
        // Writes the file at the path sysfunc.BuildPath gives for ke_name in DIR_UI.
        File f = new File(sysfunc.BuildPath(app.getString(R.string.ke_name), sysfunc.DIRS.DIR_UI).substring(1));
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(ke);
        }
        boolean ok = kintApplication.pm.LoadKcodes(app);
        // Deletes the file whatever the loader returned, so a refused file never lingers into the
        // next load.
        f.delete();
        settle();
        return ok;
    }

    /**
     * A program whose handler 64 calls, through 0xFA, the system function numbered in byte
     * register 252; the message's arguments arrive in REG_15, REG_14 and REG_13.
     */
    static Kit calls() {
        Kit k = new Kit();
        // One stub per function number from 0 to 110. Each stub runs sys(n) and ends.
        int[] stub = new int[111];
        for (int n = 0; n < stub.length; n++) {
            stub[n] = k.at();
            k.sys(n).end();
        }
        int table = k.at();
        // The switch table holds the highest index, 110, and then the stub addresses. By the
        // switch rule, a number above 110 runs the last stub.
        k.d(stub.length - 1).d(stub);
        return k.on(64).w(0xB0FC).d(table);
    }

    static void call(int op, int r15, int r14, int r13) {
        pmach.SETREGB(252, op);
        pmach.KEmsg(64, r15, r14, r13);
    }

    /** The start of the program's zero area. */
    static int zero() {
        // The zero area is the 4096 bytes just below pmach.pKodeStackBase.
        return pmach.pKodeStackBase - 4096;
    }

    /** Writes a zero-terminated string into program memory. */
    static int put(int at, String s) {
        for (int i = 0; i < s.length(); i++) pmach.SETMEMB(at + i, s.charAt(i));
        pmach.SETMEMB(at + s.length(), 0);
        return at;
    }

    static String str(byte[] m, int at) {
        int n = 0;
        while (m[at + n] != 0) n++;
        return new String(m, at, n);
    }

    static ActivityController<kintActivity> start() {
        // setup takes the activity through create, start and resume, and settle then lets the
        // program's start-up messages finish.
        ActivityController<kintActivity> c = Robolectric.buildActivity(kintActivity.class).setup();
        settle();
        return c;
    }

    static void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        kView.kv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The release comes 50 ms after the press, at the same point.
        kView.kv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** The bitmap the view shows. */
    static Bitmap shown() {
        return ((BitmapDrawable) kView.kv.getDrawable()).getBitmap();
    }

    static String trace() {
        int n = 0;
        while (pmach.pmQ[n] != 0) n++;
        return new String(pmach.pmQ, 0, n);
    }

    /** Runs the main looper until no message is queued or running. */
    static void settle() {
        try {
            // The busy flag and the queue's remove and add indices are private to pmach, so they
            // are read through reflection.
            Field busy = field("KINTbusy"), rem = field("KINTmsgrem"), add = field("KINTmsgadd");
            long until = System.currentTimeMillis() + 10000;
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                // The queue is empty when the remove and add indices are equal, and the
                // interpreter is idle when it is also not busy.
                if (!busy.getBoolean(null) && rem.getInt(null) == add.getInt(null)) return;
                // Fails after ten seconds instead of waiting forever on a message that never
                // finishes.
                if (System.currentTimeMillis() > until) throw new AssertionError("messages still running");
                Thread.sleep(1);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field f = pmach.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
