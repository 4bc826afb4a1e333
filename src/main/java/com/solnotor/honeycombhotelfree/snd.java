/*
 * Plays short sound effects through one shared SoundPool held in static fields and indexed by
 * sound numbers 0 to 24. The constructor must run first to create the pool and arrays. sndPlay
 * loads a sound on first use and plays it, sndLoad loads the next unhandled slot once per call,
 * and sndTerminate frees the pool and clears the arrays, after which a new constructor call is
 * needed. Only some numbers have a raw resource; the others are marked loaded without one.
 */
package com.solnotor.honeycombhotelfree;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class snd extends Thread
{
    private static SoundPool       sndPool;
    /**
     * Pool sample IDs by sound number; stays 0 for numbers without a resource.
     */
    private static int[]           sndID;
    /**
     * True once a number has been handled, with or without a resource, so no number is loaded
     * twice.
     */
    private static boolean[]       sndLoaded;
    private static AudioManager    sndAudioManager;
    
    public snd(Context context)
    {
        // At most 4 streams play at once, on the music stream, with quality 0.
        sndPool=new SoundPool(4,AudioManager.STREAM_MUSIC,0);
        // 25 slots make 0..24 the valid sound numbers; any other value throws
        // ArrayIndexOutOfBoundsException in sndPlay.
        sndID=new int[25];
        sndLoaded=new boolean[25];
        sndAudioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }
        
    /**
     * volume is a percentage, so 75 becomes 0.75f on both channels. pmach.kApp must be set to
     * supply the context.
     */
    public static void sndPlay(int sound,int volume)
    {   Context context=pmach.kApp.getApplicationContext();
        float ourvolume;
        
        // sounds are loaded lazily on first use
        if (!sndLoaded[sound])
        {   if (sound==0)
            {    sndID[0]=sndPool.load(context,R.raw.bounce,1);
            }
            if (sound==1) 
            {    sndID[1]=sndPool.load(context,R.raw.cool,1);
            }
            if (sound==6) 
            {    sndID[6]=sndPool.load(context,R.raw.illclick,1);
            }
            if (sound==7) 
            {    sndID[7]=sndPool.load(context,R.raw.known,1);
            }
            if (sound==8) 
            {    sndID[8]=sndPool.load(context,R.raw.mistake,1);
            }
            if (sound==9) 
            {    sndID[9]=sndPool.load(context,R.raw.moveclue,1);
            }
            if (sound==10)
            {    sndID[10]=sndPool.load(context,R.raw.redo,1);
            }
            if (sound==11) 
            {    sndID[11]=sndPool.load(context,R.raw.remclue,1);
            }
            if (sound==12) 
            {    sndID[12]=sndPool.load(context,R.raw.remposs,1);
            }
            if (sound==13) 
            {    sndID[13]=sndPool.load(context,R.raw.repposs,1);
            }
            if (sound==14) 
            {    sndID[14]=sndPool.load(context,R.raw.uhoh,1);
            }
            if (sound==15)
            {    sndID[15]=sndPool.load(context,R.raw.undo,1);
            }
            if (sound==16)
            {    sndID[16]=sndPool.load(context,R.raw.unhhh,1);
            }
            if (sound==22)
            {   sndID[22]=sndPool.load(context,R.raw.bee,1);
            }
            if (sound==23)
            {   sndID[23]=sndPool.load(context,R.raw.door,1);
            }
            if (sound==24)
            {   sndID[24]=sndPool.load(context,R.raw.wall,1);
            }
            
            // Set even when no branch matched, so numbers 2–5 and 17–21 are never tried again.
            sndLoaded[sound]=true;
        }
        ourvolume=volume/100.0f;
        // Equal left and right volume, priority 1, loop 0 (play once) and rate 1.0 (normal speed).
        sndPool.play(sndID[sound],ourvolume,ourvolume,1,0,1.0f);
    }
    
    // loads at most one not yet loaded sound per call
    public static void sndLoad()
    {   int sound;
        // A number with no resource still uses up this call's single load.
        for (sound=0;sound<25;sound++)
        {   if (!sndLoaded[sound])
            {   Context context=pmach.kApp.getApplicationContext();

                // From a fresh start, call 1 loads slot 0, call 2 loads slot 1 and call 3 only
                // marks slot 2. After 25 calls every slot is marked and later calls do nothing.
                if (sound==0)
                {    sndID[0]=sndPool.load(context,R.raw.bounce,1);
                }
                if (sound==1) 
                {    sndID[1]=sndPool.load(context,R.raw.cool,1);
                }
                if (sound==6) 
                {    sndID[6]=sndPool.load(context,R.raw.illclick,1);
                }
                if (sound==7) 
                {    sndID[7]=sndPool.load(context,R.raw.known,1);
                }
                if (sound==8) 
                {    sndID[8]=sndPool.load(context,R.raw.mistake,1);
                }
                if (sound==9) 
                {    sndID[9]=sndPool.load(context,R.raw.moveclue,1);
                }
                if (sound==10)
                {    sndID[10]=sndPool.load(context,R.raw.redo,1);
                }
                if (sound==11) 
                {    sndID[11]=sndPool.load(context,R.raw.remclue,1);
                }
                if (sound==12) 
                {    sndID[12]=sndPool.load(context,R.raw.remposs,1);
                }
                if (sound==13) 
                {    sndID[13]=sndPool.load(context,R.raw.repposs,1);
                }
                if (sound==14) 
                {    sndID[14]=sndPool.load(context,R.raw.uhoh,1);
                }
                if (sound==15)
                {    sndID[15]=sndPool.load(context,R.raw.undo,1);
                }
                if (sound==16)
                {    sndID[16]=sndPool.load(context,R.raw.unhhh,1);
                }
                if (sound==22)
                {   sndID[22]=sndPool.load(context,R.raw.bee,1);
                }
                if (sound==23)
                {   sndID[23]=sndPool.load(context,R.raw.door,1);
                }
                if (sound==24)
                {   sndID[24]=sndPool.load(context,R.raw.wall,1);
                }
                sndLoaded[sound]=true;
                // Ends the scan at the first unhandled slot.
                break;
            }
        }
    }
    
    /**
     * Afterwards, sndPlay and sndLoad reach null fields and throw NullPointerException until a new
     * snd is constructed.
     */
    public static void sndTerminate()
    {   sndPool.release();
        sndPool=null;
        // unloadSoundEffects acts on the platform's own UI sound effects, not on the pool's
        // samples.
        sndAudioManager.unloadSoundEffects();
        sndID=null;
        sndLoaded=null;
    }
}
