/*
 * Sends input, lifecycle changes, timers, sound, help and link requests through the real activity
 * and kView, and checks what reaches the program. Each test loads a small program whose handlers
 * run the recorder routine, which appends every message it receives to a log in program memory.
 * since and mark read that log back. Because messages run off the main thread, a test must call
 * Kit.settle, or poll, before it reads the log.
 */
package com.solnotor.honeycombhotelfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.solnotor.honeycombhotelfree.Kit.call;
import static com.solnotor.honeycombhotelfree.sysfunc.REGS.*;
import static com.solnotor.honeycombhotelfree.sysfunc.SFOP.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Input, lifecycle, timers, sound, help and link, through the activity and view as the app joins
 * them; the handlers record each message they receive.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    /** The second point of a touch with one pointer. */
    static final int ONE = -0x7fff8000;
    /** Where the recorder's log and its routine start in program memory. */
    static int log, rec;

    @After
    public void settle() {
        Kit.settle();
    }

    /**
     * Appends a log and the routine that writes msg, arg1, arg2 and arg3 to it, and makes that
     * routine the handler of msgs.
     */
    static Kit recorder(Kit k, int... msgs) {
        // The log is one dword count followed by 128 records of four dwords. d writes zeros, so
        // the count starts at 0. Record i sits at log + 4 + 16 * i, which means the log holds at
        // most 128 messages before the next write lands on rec.
        log = k.at();
        k.d(new int[1 + 4 * 128]);
        rec = k.at();
        // Every listed message shares one routine, so a record's first field is the only thing
        // that tells the messages apart.
        for (int m : msgs) k.on(m);
        return k.w(0x9A28).d(log)                        // r40 = count
                .w(0xD128).d(16)                         // r40 *= 16
                .w(0x342C, 128)                          // r44 = the message (word register 128)
                .w(0x662C, 40).d(log + 4).w(0x663C, 40).d(log + 8)
                .w(0x6638, 40).d(log + 12).w(0x6634, 40).d(log + 16)
                .w(0xFE4F).d(log)                        // count += 1
                .end();
    }

    static List<String> since(int mark) {
        // Turns each record from index mark up to the current count into the text "msg arg1 arg2
        // arg3" in decimal. since(4) skips the first four records.
        List<String> r = new ArrayList<>();
        for (int i = mark; i < pmach.GETMEMD(log); i++) {
            int a = log + 4 + 16 * i;
            r.add(pmach.GETMEMD(a) + " " + pmach.GETMEMD(a + 4) + " " + pmach.GETMEMD(a + 8) + " " + pmach.GETMEMD(a + 12));
        }
        return r;
    }

    static int mark() {
        // The record count is the log's first dword. Tests save it as a mark so a later since can
        // skip earlier records.
        return pmach.GETMEMD(log);
    }

    static int xy(int x, int y) {
        // Packs a point the way the program receives it, with x in the low 16 bits and y in the
        // high 16. For example, xy(10, 20) is 10 + 20 * 65536 = 1310730.
        return x | y << 16;
    }

    static void key(Activity a, int action, int code) {
        a.dispatchKeyEvent(new KeyEvent(action, code));
    }

    @Test
    public void keysReachTheProgramButBackAndVolumeStayWithTheApp() throws IOException {
        Activity a = Kit.start().get();
        // Handlers 96 and 100 receive key presses and releases in this test.
        recorder(new Kit(), 96, 100).load();
        key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        key(a, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        key(a, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        key(a, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
        // A single volume-up press raises the music stream from 5 to 6. The two downs that follow
        // bring it to 4, so each ACTION_DOWN changes the volume by one step.
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        key(a, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        Kit.settle();
        // KEYCODE_A is 29 and KEYCODE_BACK is 4. Both edges of A arrive, but only the release of
        // Back is recorded, no volume key is recorded, and the activity does not finish.
        assertEquals(List.of("96 29 0 0", "100 29 0 0", "100 4 0 0"), since(0));
        assertFalse(a.isFinishing());
    }

    static MotionEvent two(int action, int x1, int y1, int x2, int y2) {
        // Builds a two-pointer event with ids 0 and 1. Its first pointer is at x1,y1 and its
        // second at x2,y2.
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[1].id = 1;
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pc[0].x = x1; pc[0].y = y1; pc[1].x = x2; pc[1].y = y2;
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchesArrivePackedAndMovesCoalesce() throws IOException {
        Kit.start();
        recorder(new Kit(), 92, 96, 100).load();
        long t = SystemClock.uptimeMillis();
        kView.kv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        // The three moves are dispatched before any settle, and only one 92 message arrives for
        // them. It carries the last position, 10 + 20 * 3 = 70 and 20 + 20 * 3 = 80.
        for (int i = 1; i <= 3; i++)
            kView.kv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10 + 20 * i, 20 + 20 * i, 0));
        Kit.settle();
        // The index shifted into the action marks pointer 1 as the one going down. It arrives as
        // another 96 whose third argument is the second point instead of ONE.
        kView.kv.dispatchTouchEvent(two(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 70, 80, 200, 100));
        Kit.settle();
        kView.kv.dispatchTouchEvent(two(MotionEvent.ACTION_MOVE, 72, 82, 202, 102));
        Kit.settle();
        kView.kv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 72, 82, 0));
        Kit.settle();
        // Down, pointer-down and up messages carry 1 in arg1, while moves carry 0. Only the up
        // message keeps the point that lifts last.
        assertEquals(List.of("96 1 " + xy(10, 20) + " " + ONE, "92 0 " + xy(70, 80) + " " + ONE,
                "96 1 " + xy(70, 80) + " " + xy(200, 100), "92 0 " + xy(72, 82) + " " + xy(202, 102),
                "100 1 " + xy(72, 82) + " " + ONE), since(0));
    }

    @Test
    public void lifecycleAndOrientationReachTheProgram() throws IOException {
        ActivityController<kintActivity> c = Kit.start();
        recorder(new Kit(), 60, 80).load();
        c.pause().stop();
        Kit.settle();
        c.restart().start().resume();
        Kit.settle();
        // Pausing and stopping produce two 80 messages with arg1 set to 1. Restarting through
        // resume produces two with arg1 set to 0.
        assertEquals(List.of("80 1 0 0", "80 1 0 0", "80 0 0 0", "80 0 0 0"), since(0));
        int w = kView.kv.getWidth(), h = kView.kv.getHeight();
        // Switching to landscape must resize the view. After the looper idles, one 60 message with
        // zero arguments arrives, and both pmach.VBM2 and the bitmap the view shows take the new
        // size.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        Kit.settle();
        assertTrue(kView.kv.getWidth() != w && kView.kv.getHeight() != h);
        // since(4) skips the four lifecycle records, so this checks only what the rotation added.
        assertEquals(List.of("60 0 0 0"), since(4));
        assertEquals(kView.kv.getWidth(), pmach.VBM2.getWidth());
        assertEquals(kView.kv.getHeight(), Kit.shown().getHeight());
    }

    @Test
    public void timerSendsItsMessageUntilStoppedAndItsSlotIsReused() throws Exception {
        Activity a = Kit.start().get();
        Kit k = new Kit();
        // slot is a zeroed dword in program memory. Handler 96 stores the new timer's id there,
        // and handler 100 reads it back to stop that timer.
        int slot = k.at();
        k.d(0);
        k.on(96).movd(60, 20).sys(SYS_STARTTIMER).w(0xA63C).d(slot).end();     // [slot] = timer
        k.on(100).w(0x9A3C).d(slot).sys(SYS_STOPTIMER).end();
        // 108 is the message the timer sends. Its records carry zero arguments.
        recorder(k, 108).load();
        key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        // The ticks come as real time passes rather than from the looper. So the loop settles and
        // sleeps for up to five seconds until at least three ticks are logged.
        for (long until = System.currentTimeMillis() + 5000; mark() < 3 && System.currentTimeMillis() < until; ) {
            Kit.settle();
            Thread.sleep(5);
        }
        int timer = pmach.GETMEMD(slot);
        key(a, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        Kit.settle();
        int n = mark();
        assertTrue(n >= 3);
        assertEquals("108 0 0 0", since(0).get(0));
        // Once the key release has run handler 100, 100 ms of waiting must add no record.
        Thread.sleep(100);
        Kit.settle();
        assertEquals(n, mark());
        key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        key(a, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
        Kit.settle();
        // A second press starts a new timer after the old one was stopped, and it gets the same
        // id, so the freed slot is reused.
        assertEquals(timer, pmach.GETMEMD(slot));
    }

    static Object field(String name) throws ReflectiveOperationException {
        // Reads a private static field of snd. The receiver is null because the field is static.
        Field f = snd.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void soundsPlayByNumberAndIdleTimePreloadsThemAll() throws Exception {
        // Kit.calls routes message 64 to the system function numbered in byte register 252. call
        // fills that register, and the arguments follow it.
        Kit.calls().load();
        pmach.SETREGB(REG_93, 100);
        pmach.SETREGB(REG_94, 0);
        call(SYS_PLAYSOUND, 0, 0, 0);
        pmach.SETREGB(REG_94, 16);
        // With REG_93 at 100, sound number 0 in REG_94 plays R.raw.bounce and sound number 16
        // plays R.raw.unhhh. R.raw.cool is never requested and must not be played.
        call(SYS_PLAYSOUND, 0, 0, 0);
        ShadowSoundPool pool = shadowOf((SoundPool) field("sndPool"));
        assertTrue(pool.wasResourcePlayed(R.raw.bounce));
        assertTrue(pool.wasResourcePlayed(R.raw.unhhh));
        assertFalse(pool.wasResourcePlayed(R.raw.cool));
        // Each musicDone followed by settle gives the idle path one turn. After 25 turns, entries
        // 22, 23 and 24 of sndLoaded must all be loaded.
        for (int i = 0; i < 25; i++) {
            pmach.musicDone();
            Kit.settle();
        }
        boolean[] loaded = (boolean[]) field("sndLoaded");
        assertTrue(loaded[22] && loaded[23] && loaded[24]);
    }

    @Test
    public void helpPageOpensAndTheProgramGoesOnWhenItReturns() throws Exception {
        kintActivity a = Kit.start().get();
        // The recorder is built with no handler message. Handler 96 calls SYS_MAKESHARECOPY on the
        // name "help.html" with REG_96 and REG_95 at 0, then goes on to the routine at rec, so a
        // record appears only once the program resumes.
        Kit k = recorder(new Kit());
        int name = k.at();
        k.str("help.html");
        k.on(96).movb(REG_96, 0).movb(REG_95, 0).movd(REG_15, name).sys(SYS_MAKESHARECOPY).w(0xE700).d(rec);
        k.load();
        key(a, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        Intent help = null;
        // Polls the main looper for up to five seconds, because the request is posted from the
        // handler's thread.
        for (long until = System.currentTimeMillis() + 5000; help == null && System.currentTimeMillis() < until; ) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() != null) help = started.intent;  // not the permission request
            Thread.sleep(5);
        }
        assertEquals(HTMLHelpActivity.class.getName(), help.getComponent().getClassName());
        HTMLHelpActivity h = Robolectric.buildActivity(HTMLHelpActivity.class, help).setup().get();
        WebView v = (WebView) ((ViewGroup) h.findViewById(android.R.id.content)).getChildAt(0);
        // The help activity's WebView loads the asset named by the program's string.
        assertEquals("file:///android_asset/help.html", shadowOf(v).getLastLoadedUrl());
        Thread.sleep(50);
        // Fifty milliseconds after the help page opens, nothing is recorded, so the handler is
        // still waiting for it.
        assertEquals(0, mark());
        // Delivering the help activity's result lets the handler go on, which yields exactly one
        // record.
        shadowOf(a).receiveResult(help, Activity.RESULT_OK, null);
        Kit.settle();
        assertEquals(1, mark());
    }

    @Test
    public void linkOpensTheProgramsUri() throws IOException {
        Activity a = Kit.start().get();
        Kit.calls().load();
        // With REG_96 set to 1 instead of the 0 the help test uses, SYS_MAKESHARECOPY starts
        // ACTION_VIEW on the string as a URI.
        pmach.SETREGB(REG_96, 1);
        // The URI string is written at the start of the program's zero area, and its address is
        // the first argument.
        call(SYS_MAKESHARECOPY, Kit.put(Kit.zero(), "https://example.org/page"), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/page"), view.getData());
    }
}
