/*
 * Hosts the view and relays each lifecycle step to pmach, as a one-byte code through pushQ and,
 * for several steps, through a matching pmach method. It publishes itself in kAct from onCreate
 * until onDestroy. It owns a static semaphore that gains a permit when the help page returns.
 * LaunchHTMLHelp and LaunchLINKto may be called from any thread; both move to the UI thread to
 * start activities.
 */
package com.solnotor.honeycombhotelfree;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import java.util.concurrent.Semaphore;

public class kintActivity extends Activity
{
    /**
     * Null before onCreate and after onDestroy; callers of the Launch methods need a live instance
     * here.
     */
    public static kintActivity kAct;
    /**
     * Created once with zero permits and kept static, so it survives re-creation of the activity;
     * only onActivityResult releases it.
     */
    public static Semaphore sem;
    private static final int HTML_HELP=0;
    /**
     * Last orientation handled; -1 equals no Configuration orientation value, so the first change
     * always runs the size check.
     */
    private static int oldOrientation=-1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        pmach.pushQ((byte)'C');
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        kAct=this;
        if (sem==null)
            sem=new Semaphore(0);
    }

    @Override protected void onPostCreate(Bundle savedInstanceState)
    {
        pmach.pushQ((byte)'P');
        CheckPerms();
        super.onPostCreate(savedInstanceState);
    }
    
    @Override protected void onStart()
    {
        pmach.pushQ((byte)'S');
        super.onStart();
    }

    @Override protected void onResume()
    {
        pmach.pushQ((byte)'R');
        super.onResume();
        // Keeps the display awake while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pmach.onResume();
    }

    @Override protected void onPostResume()
    {
        pmach.pushQ((byte)'r');
        super.onPostResume();
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        pmach.pushQ((byte)'G');
        super.onConfigurationChanged(newConfig);
        
        // Only a real orientation change is acted on, and setView runs only when the view size
        // differs from pmach's VW and VH. This reads kView.kv, so a kView must already exist.
        if (newConfig.orientation!=oldOrientation)
        {
            oldOrientation=newConfig.orientation;
            int w=kView.kv.getWidth();
            int h=kView.kv.getHeight();
            if (w!=pmach.VW || h!=pmach.VH)
                pmach.setView(kView.kv,w,h);
        }
    }

    @Override protected void onPause()
    {
        pmach.pushQ((byte)'P');
        pmach.onHide();
        super.onPause();
    }
    
    @Override protected void onStop()
    {
        pmach.pushQ((byte)'T');
        super.onStop();
        pmach.onStop();
    }
    
    @Override protected void onRestart()
    {
        pmach.pushQ((byte)'U');
        super.onRestart();
        pmach.onRestart();
    }

    @Override protected void onDestroy()
    {
        pmach.pushQ((byte)'D');
        pmach.onDestroy();
        kAct=null;
        super.onDestroy();
    }
    
    @Override protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        // Any result code counts, so the permit is added however the help page ended.
        if (requestCode==HTML_HELP)
            sem.release();
    }
    
    /**
     * basePath is a path inside the assets folder. It is sent as the URL extra that
     * HTMLHelpActivity appends to its asset prefix, and request code HTML_HELP routes the return
     * to onActivityResult.
     */
    public void LaunchHTMLHelp(final String basePath)
    {
        runOnUiThread(new Runnable()
            {   public void run() {
                    Intent intent = new Intent(getApplicationContext(), HTMLHelpActivity.class);
                    intent.putExtra("URL",basePath);
                    startActivityForResult(intent,HTML_HELP);
                }
            }
        );
    }
    
    public void LaunchLINKto(final String basePath)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(basePath));
                // If no installed app handles the URI, startActivity throws
                // ActivityNotFoundException on the UI thread.
                startActivity(intent);
            }
        });
    }

    public void CheckPerms()
    {
        // Before API 23 this permission is granted at install. From 23 it is requested at run
        // time, and this method returns before the user answers.
        if (Build.VERSION.SDK_INT>=23)
        {
            String perm=Manifest.permission.WRITE_EXTERNAL_STORAGE;
            int hasExtPerm=checkSelfPermission(perm);
            if (hasExtPerm!=PackageManager.PERMISSION_GRANTED)
                requestPermissions(new String[] { perm },123);
        }
    }
    


}
