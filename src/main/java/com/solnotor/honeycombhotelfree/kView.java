/*
 * An image view that forwards its lifecycle, size, focus, key and touch events to the static pmach
 * class. Each constructor and several callbacks pass a one-byte code to pmach.pushQ, and the
 * newest instance is kept in kv so kintActivity can re-read its size after rotation. Key events go
 * to pmach first and fall back to the ImageView defaults; touch events are packed into ints and
 * always consumed.
 */
package com.solnotor.honeycombhotelfree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

public final class kView extends ImageView
    {
        /**
         * Set by every constructor to the instance just built; kintActivity reads it in
         * onConfigurationChanged, so it must be non-null by then.
         */
        public static kView kv;
    
        public kView(Context context) {
            super(context);
            pmach.pushQ((byte)'1');
            kv=this;
        }
        
        public kView(Context context,AttributeSet attrs) {
            super(context,attrs);
            pmach.pushQ((byte)'2');
            kv=this;
        }

        public kView(Context context,AttributeSet attrs,int defStyle)
        {
            super(context,attrs,defStyle);
            pmach.pushQ((byte)'3');
            kv=this;
        }
        
        @Override protected void onSizeChanged(int w,int h,int oldw,int oldh) {
            pmach.pushQ((byte)'A');
            // Also runs on the first layout, when the size goes from 0x0 to real values, so pmach
            // learns the initial size here.
            pmach.setView(this,w,h);
        }
        
        @Override protected void onLayout(boolean changed,int left,int top,int right,int bottom)
        {
            pmach.pushQ((byte)'L');
            super.onLayout(changed,left,top,right,bottom);
        }
        
        @Override public boolean onKeyDown(int key_code,KeyEvent event) {
            // pmach gets the key first; only when it returns false does ImageView's default
            // handling run.
            return (pmach.onKeyDown(key_code,event))?true:super.onKeyDown(key_code,event);
        }
        
        @Override public boolean onKeyUp(int key_code,KeyEvent event)
        {
            return (pmach.onKeyUp(key_code,event))?true:super.onKeyUp(key_code,event);
        }
    
        public boolean onTrackballEvent(MotionEvent event)
        {
            return super.onTrackballEvent(event);
        }

        public boolean onTouchEvent(MotionEvent event)
        {
            final int action=event.getAction();
            // ACTION_MASK strips the pointer-index bits, so pointer down and up match whichever
            // finger changed.
            final int actionCode=action&MotionEvent.ACTION_MASK;
            // pack both coordinates into one int: x in the low half, y in the high half
            int xy1=(int)event.getX()|((int)event.getY()<<16);
            // Example: x=100.7 and y=200.2 cast to 100 and 200, packing to 100|(200<<16)=13107300.
            // xy2 stays 0 while only one pointer is down.
            int xy2=0;
            
            if (event.getPointerCount()>=2)
                xy2=((int)event.getX(1))|((int)event.getY(1)<<16);
            
            // At most one branch matches per event. With a single pointer, the fixed value
            // 0x80008000 fills the second-point slot.
            if (actionCode==MotionEvent.ACTION_DOWN)
                pmach.touchDown(xy1,0x80008000);
            if (actionCode==MotionEvent.ACTION_UP)
                pmach.touchUp(xy1,0x80008000);
            if (actionCode==MotionEvent.ACTION_MOVE)
            {
                if (event.getPointerCount()<2)
                    pmach.touchMove(xy1,0x80008000);
                else
                    pmach.touchMove(xy1,xy2);
            }
            // Here xy1 is pointer index 0 and xy2 is index 1, not necessarily the pointer that
            // changed.
            if (actionCode==MotionEvent.ACTION_POINTER_DOWN)
                pmach.touchDown(xy1,xy2);
            if (actionCode==MotionEvent.ACTION_POINTER_UP)
                pmach.touchUp(xy1,xy2);
            // Returning true claims the gesture, so Android keeps delivering the MOVE and UP
            // events that follow a DOWN.
            return true;
        }
        
        @Override protected void onFocusChanged(boolean gainFocus,int direction,Rect previouslyFocusedRect)
        {
            pmach.pushQ((byte)'F');
            super.onFocusChanged(gainFocus,direction,previouslyFocusedRect);
        }
        
        @Override public void onWindowFocusChanged(boolean hasWindowFocus)
        {
            pmach.pushQ((byte)'W');
            super.onWindowFocusChanged(hasWindowFocus);
        }
        
        @Override protected void onDraw(Canvas canvas)
        {
            super.onDraw(canvas);
        }
    }
