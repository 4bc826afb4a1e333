package com.solnotor.honeycombhotelfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.Window;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public final class pmach {
	private static final int INTERP_MAJOR_REV=4;
	private static final int INTERP_MINOR_REV=4;

	public static kintApplication kApp;
	public static int newW, newH; // New size
	public static byte [] kP, pmQ, kregs; // Program memory, program queue, registers
	public static boolean externalData = true;
	public static Bitmap VBM1=null, VBM2=null; // Display bitmaps
	public static Paint kPaint;
	public static Canvas kCanvas;
	public static int VW, VH; // Current width and height
	public static int pKodeMemlen, pKodeStackBase; // Total memory usage, stack base
	public static int pKodeReg4, pKodeReg5; // Special parameter registers
	public static int pmQP, pmQLEN=128; // Program queue pointer, program queue maximum length
	public static int killpgm=0, result=0; // Halt control
	public static boolean signedmath=false;
	public static ArrayList<Object> mP; // All memory banks
	public static float xDPI, yDPI;
	public static float density,  scaledDensity;
	public static float densityDpi;
	private static boolean startupDone;
	public static int ScrW, ScrH, ytop;	
	public static void pushQ(byte src){
		if(pmQ!=null){
			// Stores at most 126 bytes and always keeps a zero after the last one.
			if (pmQP<pmQLEN-2) {
				pmQ[pmQP++]=src;
				pmQ[pmQP]=0; // do null byte
			}
		}
	}
	
	public pmach(){
		kPaint=new Paint();	
	}
	
	public static void setTitle(String src) {
	}

	/**
	 * Little-endian: bytes 10 00 00 00 at ptr give 16.
	 */
	public static final int GETD(byte [] src, int ptr) {
		return (((int)  src[ptr + 3] &0xff) << 24) | (((int)  src[ptr + 2] &0xff) << 16) | (((int)  src[ptr + 1] &0xff) << 8) | ((int)  src[ptr] &0xff);
	}
	
	public static final byte GETREGB(int ptr) {
		return (byte) ((int)kregs[ptr] & 0xff); 
	}
		
	public static final short GETREGW(int ptr) {
		return (short) (((int)  kregs[ptr + 1] &0xff) << 8 | ((int)  kregs[ptr] &0xff)); 
	}
		
	public static final int GETREGD(int ptr) {
		return (((int)kregs[ptr + 3] &0xff) << 24) | (((int)kregs[ptr + 2] &0xff) << 16) | (((int)kregs[ptr + 1] &0xff) << 8) | ((int)kregs[ptr] &0xff);
	}
	
	public static final byte SETREGB(int ptr, final int B) {
		kregs[ptr] = (byte) B;
		return (byte) B;
	}
	  
	public static final short SETREGW(int ptr, final int Wt) {
		kregs[ptr + 1] = (byte) ((Wt >> 8) & 0xff);
		kregs[ptr]     = (byte) (Wt & 0xff);
		return (short) Wt;
	}

	public static final int SETREGD(int ptr, final int D) {
		kregs[ptr + 3] = (byte) ((D >> 24) & 0xff);
		kregs[ptr + 2] = (byte) ((D >> 16) & 0xff);
		kregs[ptr + 1] = (byte) ((D >> 8) & 0xff);
		kregs[ptr]     = (byte) (D & 0xff);
		return D;
	}
	
	public static final byte GETMEMB(int ptr) {
		return (byte) ((int)kP[ptr] & 0xff); 
	}
		
	public static final short GETMEMW(int ptr) {
		return (short) (((int)  kP[ptr + 1] &0xff) << 8 | ((int)  kP[ptr] &0xff)); 
	}
		
	public static final int GETMEMD(int ptr) {
		return (((int)kP[ptr + 3] &0xff) << 24) | (((int)kP[ptr + 2] &0xff) << 16) | (((int)kP[ptr + 1] &0xff) << 8) | ((int)kP[ptr] &0xff);
	}
	
	public static final byte SETMEMB(int ptr, final int B) {
		kP[ptr] = (byte) B;
		return (byte) B;
	}
	  
	public static final short SETMEMW(int ptr, final int Wt) {
		kP[ptr + 1] = (byte) ((Wt >> 8) & 0xff);
		kP[ptr]     = (byte) (Wt & 0xff);
		return (short) Wt;
	}

	public static final int SETMEMD(int ptr, final int D) {
		kP[ptr + 3] = (byte) ((D >> 24) & 0xff);
		kP[ptr + 2] = (byte) ((D >> 16) & 0xff);
		kP[ptr + 1] = (byte) ((D >> 8) & 0xff);
		kP[ptr]     = (byte) (D & 0xff);
		return D;
	}

	public static final byte GETMEMBx(byte [] Src, int ptr) {
		return (byte) ((int)Src[ptr] & 0xff); 
	}
		
	public static final short GETMEMWx(byte [] Src, int ptr ) {
		return (short) (((int)  Src[ptr + 1] &0xff) << 8 | ((int)  Src[ptr] &0xff)); 
	}
		
	public static final int GETMEMDx(byte [] Src, int ptr ) {
		return (((int)Src[ptr + 3] &0xff) << 24) | (((int)Src[ptr + 2] &0xff) << 16) | (((int)Src[ptr + 1] &0xff) << 8) | ((int)Src[ptr] &0xff);
	}
	
	public static final byte SETMEMBx(byte [] Trg, int ptr, final int B) {
		Trg[ptr] = (byte) B;
		return (byte) B;
	}
	  
	public static final short SETMEMWx(byte [] Trg, int ptr, final int Wt) {
		Trg[ptr + 1] = (byte) ((Wt >> 8) & 0xff);
		Trg[ptr]     = (byte) (Wt & 0xff);
		return (short) Wt;
	}

	public static final int SETMEMDx(byte [] Trg, int ptr, final int D) {
		Trg[ptr + 3] = (byte) ((D >> 24) & 0xff);
		Trg[ptr + 2] = (byte) ((D >> 16) & 0xff);
		Trg[ptr + 1] = (byte) ((D >> 8) & 0xff);
		Trg[ptr]     = (byte) (D & 0xff);
		return D;
	}

	 private static final int [] DispWidths= {240, 320, 480,600, 640, 800,900, 1024, 1280,1600, 2048, 0};
	public static int DispRoundUp(int VWnew) {
		// Widths above 2048 fall through to the 0 sentinel and are returned unchanged. Example:
		// 700 becomes 800, 640 stays 640 and 2100 stays 2100.
		int index=-1; // Round up to the next listed width
		while ((DispWidths[++index] != 0) && (VWnew > DispWidths[index]))
			;
		if (DispWidths[index] != 0)
			VWnew = DispWidths[index];		
		return VWnew;
	}

	private static int [] KINTmsgs = new int[4096]; // Four ints per message, 1024 entries
	private static int KINTmsgadd=0, KINTmsgrem=0;
	private static boolean KINTbusy=false, KINTready=false;
	private static boolean TimerInBuffer=false;
	public static synchronized void nextMsg() {
		// Only one message runs at a time. KINTbusy stays set until the task's onPostExecute
		// advances the read index and clears it.
		if(!KINTbusy && KINTmsgrem!=KINTmsgadd){
			int prev=0;
			KINTbusy=true;
			// Consecutive touch-move messages (92) are coalesced: the read index stops on the last
			// one, so earlier positions are dropped. Example: slots 5, 6 and 7 hold 92 and slot 8
			// holds 96, so dispatch starts at 7.
			if(KINTmsgs[KINTmsgrem*4]==92){
				// Skip to the last of consecutive touch move messages
				while(true) {
					prev=KINTmsgrem;
					KINTmsgrem++; 
					if(KINTmsgrem >=1024){
						KINTmsgrem=0;
					}
					if(KINTmsgrem!=KINTmsgadd && KINTmsgs[KINTmsgrem*4] ==92)
						continue;
					KINTmsgrem=prev;
					break;
				}
			} else if (KINTmsgs[KINTmsgrem*4] ==60 && (VW != pmach.newW || VH != pmach.newH)){ // Drawing area was changed
				Rect R = new Rect();
				Window wnd = kintActivity.kAct.getWindow();
				wnd.getDecorView().getWindowVisibleDisplayFrame(R);
				ytop=R.top;
				xDPI=kView.kv.getResources().getDisplayMetrics().xdpi;
				yDPI=kView.kv.getResources().getDisplayMetrics().ydpi;
				density= kView.kv.getResources().getDisplayMetrics().density;
				densityDpi = kView.kv.getResources().getDisplayMetrics().densityDpi;
				scaledDensity = kView.kv.getResources().getDisplayMetrics().scaledDensity;
				ScrW=DispRoundUp(kView.kv.getResources().getDisplayMetrics().widthPixels);
				ScrH=DispRoundUp(kView.kv.getResources().getDisplayMetrics().heightPixels);
				if (VBM1 != null)
					VBM1.recycle();
				VW = newW;
				VH = newH;
				VBM1=Bitmap.createBitmap(VW, VH, Bitmap.Config.ARGB_8888);
				kView.kv.setImageBitmap(VBM1);
				if (VBM2 != null)
					VBM2.recycle();
				VBM2=Bitmap.createBitmap(VW, VH, Bitmap.Config.ARGB_8888);	
				kView.kv.postInvalidate();
			} else if (KINTmsgs[KINTmsgrem*4] == 108) {
				// Once the timer message is dispatched, another timer message may be queued again.
				TimerInBuffer=false;
			}
			kintApplication.pm.new kTask().execute( KINTmsgs[KINTmsgrem*4], KINTmsgs[KINTmsgrem*4+1], KINTmsgs[KINTmsgrem*4+2], KINTmsgs[KINTmsgrem*4+3]);
		}
	}
	
	private static synchronized void AddMsg(int msg, int arg1, int arg2, int arg3){
		// Messages are ignored until LoadKcodes has allocated program memory.
		if(KINTready){
				// At most one timer message (108) is pending at a time. TimerInBuffer is cleared
				// when it is dispatched or dropped.
				if(msg==108){  // Prevent multiple timer messages
					if( TimerInBuffer) // Filter double timer messages
						return;
					else
						TimerInBuffer=true;
				}
				KINTmsgs[KINTmsgadd*4]=msg;
				KINTmsgs[KINTmsgadd*4+1]=arg1;
				KINTmsgs[KINTmsgadd*4+2]=arg2;
				KINTmsgs[KINTmsgadd*4+3]=arg3;
				KINTmsgadd++;
				if(KINTmsgadd >=1024)
					KINTmsgadd=0;
				// The slot was written before this check. Backing off the add index leaves it
				// outside the queue, so the ring holds at most 1023 pending messages.
				if(KINTmsgadd==KINTmsgrem){
					// Queue full: drop the message
					KINTmsgadd--;
					if(KINTmsgadd<0)
						KINTmsgadd=1023;
					if(msg==108)
						TimerInBuffer=false;
				}
				nextMsg();
		}
	}
	
	public class kTask extends AsyncTask<Integer, Void, Void> {
		@Override
	     protected Void doInBackground(Integer... test) {
			// Raises the worker thread's priority so program execution keeps up with input and
			// timer messages.
			android.os.Process.setThreadPriority(android.os.Process.myTid(), -10);
	    	 KEmsg(test[0],test[1],test[2],test[3]);
			 return null;
	     }
		@Override
		 protected void onPostExecute(Void v) {
			 // onPostExecute runs on the UI thread. It consumes the entry just executed, then
			 // starts the next one or loads sound when the queue is empty.
			 if(++KINTmsgrem >=1024)
					KINTmsgrem=0;
			 KINTbusy=false;
			 if(KINTmsgrem!=KINTmsgadd)
				 nextMsg();
			 else
				 snd.sndLoad();
		 }
	}
	
	public final boolean LoadKcodes(kintApplication ka) throws IOException {
		boolean retval=true;
		kApp=ka;	
		kregs=new byte[256];
		mP=new ArrayList<Object>(100);
		byte [] test=new byte[10];
		// Placeholder for bank 0, replaced by program memory below
		mP.add(test);
		// Memory Bank 1 is used for the display
		Bitmap bmb;
		bmb = Bitmap.createBitmap(10, 10, Bitmap.Config.valueOf("ARGB_8888"));
		mP.add(bmb);
		if (1!= mP.indexOf(bmb)) // make sure bank is at index 1
			System.exit(1);
		test=new byte[30];
		mP.add(test);   
		int hFile;
		hFile = sysfunc.Kopen(kApp.getString(R.string.ke_name), 32768, false);
		int codesize, zerosize, stksize;
		test=new byte[20];
	    sysfunc.Kread(hFile, test, 0, 20);
	    sysfunc.Kclose(hFile);
	    // The first five bytes must match the fixed header signature, or loading fails.
	    if (test[0] != 75 || test[1] != 65 || test[2] != 83 || test[3] != 77 || test[4] != 66) { // Check for kcode header
	    	return false;
	    }
	    // Byte 6 is the major and byte 7 the minor revision. A file is accepted when its major is
	    // below 4, or its major is 4 and its minor is at most 4.
	    if (test[6] < 0 || test[6] > INTERP_MAJOR_REV || (test[6] == INTERP_MAJOR_REV && test[7] > INTERP_MINOR_REV)) {
	    	return false;
	    }
		codesize = GETD(test,8);
		zerosize = GETD(test,12);
		stksize  = GETD(test,16);   
		// Memory is laid out as code, then the zero area, then the stack. Example: code 1000, zero
		// 200 and stack 300 give a stack base of 1200 and 1500 bytes in total.
		pKodeReg4=codesize+zerosize;
		pKodeReg5=codesize+zerosize;
		pKodeStackBase=codesize+zerosize;
		pKodeMemlen= codesize+zerosize+stksize;
		kP=new byte[pKodeMemlen];  
		// Bank 0 is replaced by program memory. Bank 1 must stay the display bitmap.
		mP.set(0, kP);
		int flen= sysfunc.Kfilesize(kApp.getString(R.string.ke_name));
		hFile = sysfunc.Kopen(kApp.getString(R.string.ke_name), 32768, false);
		sysfunc.Kread(hFile, kP, 0, flen);
		sysfunc.Kclose(hFile);
		pmQ= new byte[pmQLEN];
		pmQP=0;
		KINTready=true;
		AddMsg(72, 0, 0, 0);
		return retval;
	}
	
	public static void setView( kView view, int wNew, int hNew) {
		pushQ((byte) 'C');
		xDPI=view.getResources().getDisplayMetrics().xdpi;
		yDPI=view.getResources().getDisplayMetrics().ydpi;		
		density=view.getResources().getDisplayMetrics().density;
		densityDpi = view.getResources().getDisplayMetrics().densityDpi;
		scaledDensity = view.getResources().getDisplayMetrics().scaledDensity;
		ScrW=DispRoundUp(view.getResources().getDisplayMetrics().widthPixels);
		ScrH=DispRoundUp(view.getResources().getDisplayMetrics().heightPixels);
		
		Rect R = new Rect();
		Window wnd = kintActivity.kAct.getWindow();
		wnd.getDecorView().getWindowVisibleDisplayFrame(R);
		ytop=R.top;
		// On the first call the bitmaps are created at once. Later size changes are only recorded
		// and applied when message 60 is dispatched.
		if(newW==0){
			newW = wNew;    
			newH = hNew;
			VW = newW;
			VH = newH;
			if (VBM1 != null)
				VBM1.recycle();
			VBM1=Bitmap.createBitmap(VW, VH, Bitmap.Config.ARGB_8888);
			kView.kv.setImageBitmap(VBM1);
			if (VBM2 != null)
				VBM2.recycle();
			VBM2=Bitmap.createBitmap(VW, VH, Bitmap.Config.ARGB_8888);
			kView.kv.postInvalidate();
			
		} else {
			newW = wNew;    
			newH = hNew;
		}
		AddMsg(60,0,0,0);		
	}
	
	public static int StartTimer(int millisec){ // Schedules a timer event
		Timer T1;
		T1=new Timer();
		int retval=-1;
		// Timer handles are memory bank indexes, and slots freed by StopTimer are reused.
		retval=mP.indexOf(null); // Find free slot in memory banks
		if(retval==-1) {
			mP.add(T1);
			retval=mP.indexOf(T1);
		} else {
			mP.set(retval, T1);
		}
		T1.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				AddMsg(108,0,0,0);
			}	
		}, millisec,millisec);
		return retval;
	}

	public static void StopTimer(int timer){
		Timer T1 = (Timer)mP.get(timer); 
		T1.cancel();
		T1.purge();
		// The freed slot becomes available to the next StartTimer.
		mP.set(timer, null);			
		return;
	}
	
	public static void onDestroy(){
		pushQ((byte) 'X');
	}
	public static void onResume(){
		// The first resume sends 76 and every later one sends 80 with argument 0. Hide and stop
		// send 80 with argument 1.
		if (startupDone ==false) {
			pushQ((byte) 'J');
			kView.kv.setImageBitmap(VBM1);
			AddMsg(76,0,0,0);
			startupDone=true;
		} else {
			pushQ((byte)'K');
			kView.kv.setImageBitmap(VBM1);
			AddMsg(80,0,0,0);
		}
	}
	public static void onHide(){
		pushQ((byte) 'H');
		AddMsg(80, 1, 0, 0);
	}
	public static void onStop(){
		pushQ((byte) 'h');
		AddMsg(80, 1, 0, 0);
	}
	public static void onRestart(){
		pushQ((byte) 'E');
		AddMsg(80, 0, 0, 0);
	}

	public static void musicDone(){
		AddMsg(116, 0, 0, 0);
	}

	public static void touchDown(int X, int Y){
		if (sysfunc.SysMessActive==false) {
			pushQ((byte) 'd');
			AddMsg(96, 1, X, Y);
		}
	}
	public static void touchMove(int X, int Y){
		if (sysfunc.SysMessActive==false)
			AddMsg(92,0,X,Y);
	}
	public static void touchUp(int X, int Y){
		pushQ((byte) 'u');
		// A release that ends a system message only clears the flag and is not forwarded.
		if (sysfunc.SysMessActive==true) {
			sysfunc.SysMessActive=false;
		} else
			AddMsg(100, 1, X, Y);
	}

	public static boolean onKeyDown(int KeyCode, KeyEvent event) {
		// Back and volume keys never reach the program. The volume keys adjust the music stream
		// directly.
		if (KeyCode == 4)
			return true; // Back key is consumed
		if (KeyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			AudioManager mgr = (AudioManager) kApp.getSystemService(Context.AUDIO_SERVICE);
			mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
		}
		if (KeyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager mgr = (AudioManager) kApp.getSystemService(Context.AUDIO_SERVICE);
			mgr.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		}
		AddMsg(96, KeyCode, 0, 0);
		return true;
	} 

	public static boolean onKeyUp(int KeyCode, KeyEvent event) {
		// Returning false leaves volume key releases to the system.
		if (KeyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			return false;
		if (KeyCode == KeyEvent.KEYCODE_VOLUME_UP)
			return false;
		AddMsg(100, KeyCode, 0, 0);
		return true;
	} 
	 
	public static final short KEmsg(int msg, int arg1, int arg2, int arg3) {
		// The entry address is read from program memory at offset msg, so each message code
		// indexes a 4-byte table entry.
		SETREGD(12, GETMEMD((int) msg)); // Set instruction
		SETREGD(0,0); // Set base pointer
		SETREGD(16,pKodeReg4); // Set special parameter 4 passing pointer 
		SETREGD(20,pKodeReg5); // Set special parameter 5 passing pointer 
		SETREGW(128, (int) msg);//Msgcode
		SETREGD(60,arg1); // Passing arguments
		SETREGD(56,arg2);
		SETREGD(52,arg3);
		short retval=ExecKE();
		// Registers 16 and 20 carry the special parameter pointers from one message call to the
		// next.
		pKodeReg4=GETREGD(16);
		pKodeReg5=GETREGD(20); // Update special parameters
		// Bit 1 of killpgm requests a halt. Bit 2 is set to mark that the halt was taken before
		// exiting.
		if ((killpgm&1)!=0) {
			// Interp has requested halt
			killpgm|=2;
			snd.sndTerminate();
			System.exit(0);
		}
	    return retval;
	}


}
