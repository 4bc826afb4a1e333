/*
 * Builds the shared pmach before any activity and loads its data with LoadKcodes. If that returns
 * false or throws IOException, the process exits; otherwise the sound pool is set up.
 */
package com.solnotor.honeycombhotelfree;

import android.app.Application;
import android.content.res.Configuration;

import java.io.IOException;

public class kintApplication extends Application
{
    public static pmach pm;

    @Override public void onCreate()
    {
        boolean ok=false;
        super.onCreate();

        try
        {
            pm=new pmach();
            ok=pm.LoadKcodes(this);
        }
        catch (IOException ex)
        {
        }
        
        // The snd object is neither kept nor started; its constructor only fills snd's static
        // fields.
        if (!ok)
            System.exit(0);
        else
            new snd(this); 
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
    }
}
