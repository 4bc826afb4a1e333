/*
 * Resolves the app's launcher activity through the package manager, starts it under Robolectric,
 * replays the taps from the touch property, then draws the view into a bitmap, saves it as a PNG
 * and prints the view size with Kit's trace. Everything runs once, in order: resolve, set up,
 * settle, tap, draw, save.
 */
package com.solnotor.honeycombhotelfree;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: plays the device's part under Robolectric. It launches the manifest's launcher
 * activity, taps the points given as -Dtouch=x,y;x,y, saves what the view shows to
 * target/screen.png and prints the view size and the event trace.
 * Run it with: mvn -q test -Dtest=Launch -Dtouch=60,80
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The intent names the app's own package, so resolveActivity picks its launcher entry;
        // that entry's class name is loaded by reflection.
        ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Robolectric.buildActivity(Class.forName(ri.activityInfo.name).asSubclass(Activity.class), main).setup();
        Kit.settle();
        for (String p : System.getProperty("touch", "").split(";")) {
            // An unset property splits into one empty piece, and a trailing semicolon leaves one
            // too; both are skipped.
            if (p.trim().isEmpty()) continue;
            String[] xy = p.split(",");
            Kit.tap(Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
        }
        // The bitmap takes the view's current size, and createBitmap throws on a zero width or
        // height.
        Bitmap shot = Bitmap.createBitmap(kView.kv.getWidth(), kView.kv.getHeight(), Bitmap.Config.ARGB_8888);
        kView.kv.draw(new Canvas(shot));
        File out = new File("target/screen.png");
        try (FileOutputStream fo = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, fo);
        }
        System.out.println("view " + kView.kv.getWidth() + "x" + kView.kv.getHeight()
                + ", trace " + Kit.trace() + ", screen " + out.getAbsolutePath());
    }
}
