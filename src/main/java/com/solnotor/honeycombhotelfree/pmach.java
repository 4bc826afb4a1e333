/*
 * Runs a little-endian bytecode program, read from a file whose name is a string resource, against
 * a 256-byte register file, and feeds it Android host events. Lifecycle, touch, key, timer, music
 * and screen callbacks call AddMsg, which appends a four-int record to a circular queue; nextMsg
 * hands the head record to a kTask, whose background half calls KEmsg and whose UI-thread half
 * advances the queue and starts the next record, so handlers run one at a time. KEmsg reads the
 * handler address from the header slot whose offset equals the message code, seeds registers and
 * runs ExecKE, which decodes opcodes from 0x60 up itself and passes lower ones to ExecKE4. REG_4
 * and REG_5 carry frame and stack pointers from one message to the next through pKodeReg4 and
 * pKodeReg5. LoadKcodes must run first: it allocates registers, memory and the bank list, and only
 * then does AddMsg accept records.
 */
package com.solnotor.honeycombhotelfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;

/**
 * Every piece of interpreter state is a static field, so one program runs per process. kTask is an
 * inner class, so creating one needs an instance of this class, which nextMsg takes from
 * kintApplication.pm.
 */
public final class pmach {
	/**
	 * LoadKcodes accepts a program whose header major revision is below this value, or equal to it
	 * with a minor revision no higher than INTERP_MINOR_REV.
	 */
	private static final int INTERP_MAJOR_REV=4;
	private static final int INTERP_MINOR_REV=4;

	/**
	 * Set by LoadKcodes; used to read the program's resource name and, in onKeyDown, to reach the
	 * audio service.
	 */
	public static kintApplication kApp;
	/**
	 * Size last reported to setView. A zero newW means no size has arrived yet, which setView uses
	 * to build the bitmaps at once; afterwards nextMsg compares these with VW and VH to decide
	 * whether a SCREEN_CHANGE needs new bitmaps.
	 */
	public static int newW, newH; // New size
	/**
	 * kregs is addressed by byte offset, as the REGS constants give; kP is sized to code plus
	 * zeroed data plus stack; pmQ is a zero-terminated trace of one-letter lifecycle markers
	 * written by pushQ.
	 */
	public static byte [] kP, pmQ, kregs; // Program memory, program queue, registers
	public static boolean externalData = true;
	/**
	 * VBM1 is the bitmap the view shows; VBM2 is created at the same size. Both are recycled and
	 * recreated together whenever the drawing area changes size.
	 */
	public static Bitmap VBM1=null, VBM2=null; // Display bitmaps
	public static Paint kPaint;
	public static Canvas kCanvas;
	/**
	 * Size of VBM1 and VBM2 as last built; it differs from newW and newH only between a setView
	 * call and the dispatch of its SCREEN_CHANGE record.
	 */
	public static int VW, VH; // Current width and height
	/**
	 * Both come from the header: the stack base is code size plus zeroed-data size, and the total
	 * adds the stack size, so the stack fills the top of kP.
	 */
	public static int pKodeMemlen, pKodeStackBase; // Total memory usage, stack base
	/**
	 * Copied into REG_4 and REG_5 before each message and read back after it, so frame and stack
	 * pointers persist across handlers; both start at the stack base.
	 */
	public static int pKodeReg4, pKodeReg5; // Special parameter registers
	/**
	 * pmQP indexes the next free byte of pmQ. pushQ stores only while pmQP is below pmQLEN minus
	 * two, so with 128 the last marker lands at index 125 and its terminator at 126.
	 */
	public static int pmQP, pmQLEN=128; // Program queue pointer, program queue maximum length
	/**
	 * killpgm holds stop bits that end ExecKE's loop: bit 0 comes from 0xfe/2 and makes KEmsg end
	 * the process, bit 1 is set on that exit, and bit 2 comes from 0xfe/3 and is cleared as ExecKE
	 * returns. result stands in for a flags register: conditional jumps test whether it is zero,
	 * its bit 31 and its bit 0.
	 */
	public static int killpgm=0, result=0; // Halt control
	/**
	 * Chooses signed or unsigned forms of divide, remainder, right shift, subtract and compare;
	 * set by 0xfe/6, 0xfe/7 and setflags, and reported by getflags.
	 */
	public static boolean signedmath=false;
	/**
	 * Memory banks by index: 0 is kP, 1 a bitmap, 2 a 30-byte array, later entries timers. A null
	 * entry is a free slot that StartTimer reuses. Bank-relative opcodes cast the entry named by
	 * REG_1 or REG_2 to byte[].
	 */
	public static ArrayList<Object> mP; // All memory banks
	/**
	 * Display metrics, refreshed by setView and by nextMsg when it applies a size change.
	 */
	public static float xDPI, yDPI;
	public static float density,  scaledDensity;
	public static float densityDpi;
	/**
	 * False until the first onResume, which sends END_STARTUP; every later onResume sends
	 * WINDOW_HIDDEN with argument 0 instead.
	 */
	private static boolean startupDone;
	/**
	 * ScrW and ScrH are the display's pixel size rounded up by DispRoundUp; ytop is the top edge
	 * of the window's visible frame. All three are refreshed together with the metrics above.
	 */
	public static int ScrW, ScrH, ytop;	
	/**
	 * Appends one marker byte and rewrites the terminator after it. Markers are dropped before
	 * LoadKcodes allocates pmQ and once the buffer is full; nothing in this class removes them.
	 */
	public static void pushQ(byte src){
		if(pmQ!=null){
			if (pmQP<pmQLEN-2) {
				pmQ[pmQP++]=src;
				pmQ[pmQP]=0; // do null byte
			}
		}
	}
	
	/**
	 * Only creates the shared Paint; all other state is set by LoadKcodes and setView.
	 */
	public pmach(){
		kPaint=new Paint();	
	}
	
	public static void setTitle(String src) {
	}

	/**
	 * Reads a little-endian 32-bit value from any array, used for the header before kP exists.
	 * Example: bytes 00 10 00 00 at ptr give 0x1000.
	 */
	public static final int GETD(byte [] src, int ptr) {
		return ((src[ptr + 3] &0xff) << 24) | ((src[ptr + 2] &0xff) << 16) | ((src[ptr + 1] &0xff) << 8) | (src[ptr] &0xff);
	}
	
	/**
	 * ptr is a byte offset into kregs, so GETREGB(REGS.REG_1) reads the low byte of REG_1. The
	 * cast undoes the mask, so the value is a signed byte.
	 */
	public static final byte GETREGB(int ptr) {
		return (byte) (kregs[ptr] & 0xff); 
	}
		
	/**
	 * Little-endian, returned as a signed short, so callers that widen it get sign extension:
	 * bytes 00 80 give -32768. Callers mask with 0xFFFF where they need zero extension.
	 */
	public static final short GETREGW(int ptr) {
		return (short) ((kregs[ptr + 1] &0xff) << 8 | (kregs[ptr] &0xff)); 
	}
		
	/**
	 * Returns the four bytes at ptr as a little-endian int; a ptr above 252 runs past the 256-byte
	 * kregs and throws ArrayIndexOutOfBoundsException.
	 */
	public static final int GETREGD(int ptr) {
		return ((kregs[ptr + 3] &0xff) << 24) | ((kregs[ptr + 2] &0xff) << 16) | ((kregs[ptr + 1] &0xff) << 8) | (kregs[ptr] &0xff);
	}
	
	/**
	 * Keeps only the low 8 bits and returns them sign-extended, which lets opcodes write a
	 * register and set result in one step: SETREGB(r, 0x1FF) stores 0xFF and returns -1.
	 */
	public static final byte SETREGB(int ptr, final int B) {
		kregs[ptr] = (byte) B;
		return (byte) B;
	}
	  
	/**
	 * Stores the low 16 bits little-endian and returns them as a signed short: 0x18000 stores
	 * 0x8000 and returns -32768.
	 */
	public static final short SETREGW(int ptr, final int Wt) {
		kregs[ptr + 1] = (byte) ((Wt >> 8) & 0xff);
		kregs[ptr]     = (byte) (Wt & 0xff);
		return (short) Wt;
	}

	/**
	 * Stores the int little-endian: 0x12345678 becomes bytes 78 56 34 12 at ptr through ptr+3.
	 */
	public static final int SETREGD(int ptr, final int D) {
		kregs[ptr + 3] = (byte) ((D >> 24) & 0xff);
		kregs[ptr + 2] = (byte) ((D >> 16) & 0xff);
		kregs[ptr + 1] = (byte) ((D >> 8) & 0xff);
		kregs[ptr]     = (byte) (D & 0xff);
		return D;
	}
	
	/**
	 * kP accessors take byte addresses within program memory. Any address outside kP throws
	 * ArrayIndexOutOfBoundsException, which leaves ExecKE with REG_3 still on the instruction that
	 * failed.
	 */
	public static final byte GETMEMB(int ptr) {
		return (byte) (kP[ptr] & 0xff); 
	}
		
	/**
	 * Also fetches every opcode and 16-bit operand. The signed result matters wherever an operand
	 * word is added to an address: 0xFFFE reads as -2.
	 */
	public static final short GETMEMW(int ptr) {
		return (short) ((kP[ptr + 1] &0xff) << 8 | (kP[ptr] &0xff)); 
	}
		
	/**
	 * Used for 32-bit immediates, absolute addresses and the handler addresses in the header.
	 */
	public static final int GETMEMD(int ptr) {
		return ((kP[ptr + 3] &0xff) << 24) | ((kP[ptr + 2] &0xff) << 16) | ((kP[ptr + 1] &0xff) << 8) | (kP[ptr] &0xff);
	}
	
	/**
	 * The three kP writers follow the same truncation and return rules as SETREGB, SETREGW and
	 * SETREGD.
	 */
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

	/**
	 * Same as the kP readers but on a bank array taken from mP, so bounds are those of that array.
	 */
	public static final byte GETMEMBx(byte [] Src, int ptr) {
		return (byte) (Src[ptr] & 0xff); 
	}
		
	public static final short GETMEMWx(byte [] Src, int ptr ) {
		return (short) ((Src[ptr + 1] &0xff) << 8 | (Src[ptr] &0xff)); 
	}
		
	public static final int GETMEMDx(byte [] Src, int ptr ) {
		return ((Src[ptr + 3] &0xff) << 24) | ((Src[ptr + 2] &0xff) << 16) | ((Src[ptr + 1] &0xff) << 8) | (Src[ptr] &0xff);
	}
	
	/**
	 * Bank-array writers, used when REG_1 or REG_2 names a nonzero bank.
	 */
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

	 /**
	  * Widths in ascending order; the trailing 0 ends the search in DispRoundUp.
	  */
	 private static final int [] DispWidths= {240, 320, 480,600, 640, 800,900, 1024, 1280,1600, 2048, 0};
	/**
	 * Returns the smallest listed width not below VWnew, or VWnew unchanged when it exceeds all of
	 * them. Examples: 700 gives 800, 320 stays 320, and 2560 walks to the 0 entry and comes back
	 * as 2560. Heights are rounded against the same list.
	 */
	public static int DispRoundUp(int VWnew) {
		int index=-1; // Round up to the next listed width
		while ((DispWidths[++index] != 0) && (VWnew > DispWidths[index]))
			;
		if (DispWidths[index] != 0)
			VWnew = DispWidths[index];		
		return VWnew;
	}

	/**
	 * Circular queue of four-int records: code, then three arguments. KINTmsgadd is the next slot
	 * to fill and KINTmsgrem the record being or about to be processed; equal indices mean empty,
	 * so at most 1023 records are held.
	 */
	private static int [] KINTmsgs = new int[4096]; // Four ints per message, 1024 entries
	private static int KINTmsgadd=0, KINTmsgrem=0;
	/**
	 * KINTbusy is true from dispatch until the task's onPostExecute. KINTready stays false until
	 * LoadKcodes finishes, and AddMsg ignores every event before that.
	 */
	private static boolean KINTbusy=false, KINTready=false;
	/**
	 * True while a TIMER record sits in the queue undispatched; AddMsg drops further ticks until
	 * nextMsg dispatches it.
	 */
	private static boolean TimerInBuffer=false;
	/**
	 * Starts the head record if no task is running and the queue is not empty. It does not advance
	 * KINTmsgrem; onPostExecute does that after the handler finishes, so the record stays in place
	 * while it runs. Synchronized on the class, the same lock AddMsg and onPostExecute hold.
	 */
	public static synchronized void nextMsg() {
		if(!KINTbusy && KINTmsgrem!=KINTmsgadd){
			int prev=0;
			KINTbusy=true;
			// Trace with queued moves A, B, C followed by a key down D: the loop stops with
			// KINTmsgrem on C, so A and B are dropped and only the last position reaches the
			// program. When C is the last queued record, hitting KINTmsgadd stops the loop the
			// same way. Non-move records are never skipped.
			if(KINTmsgs[KINTmsgrem*4]==CMD.KHDR_POINTER_MOVE){
				// Skip to the last of consecutive touch move messages
				while(true) {
					prev=KINTmsgrem;
					KINTmsgrem++; 
					if(KINTmsgrem >=1024){
						KINTmsgrem=0;
					}
					if(KINTmsgrem!=KINTmsgadd && KINTmsgs[KINTmsgrem*4] ==CMD.KHDR_POINTER_MOVE)
						continue;
					KINTmsgrem=prev;
					break;
				}
			} else if (KINTmsgs[KINTmsgrem*4] ==CMD.KHDR_SCREEN_CHANGE && (VW != pmach.newW || VH != pmach.newH)){ // Drawing area was changed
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
				// The old bitmap is recycled before the new one replaces it in the view, and VW
				// and VH are set first because createBitmap takes its size from them.
				if (VBM1 != null)
					VBM1.recycle();
				VW = newW;
				VH = newH;
				VBM1=Bitmap.createBitmap(VW, VH, Bitmap.Config.ARGB_8888);
				kView.kv.setImageBitmap(VBM1);
				if (VBM2 != null)
					VBM2.recycle();
				VBM2=Bitmap.createBitmap(VW, VH, Bitmap.Config.ARGB_8888);	
				// postInvalidate may be called from a thread other than the UI thread, which
				// matters because AddMsg, and through it nextMsg, also runs on timer threads.
				kView.kv.postInvalidate();
			} else if (KINTmsgs[KINTmsgrem*4] == CMD.KHDR_TIMER) {
				TimerInBuffer=false;
			}
			// The record's four ints are passed by value, so the slot may be reused once
			// KINTmsgrem moves on. kTask is an inner class and needs the enclosing pmach instance
			// kintApplication.pm.
			kintApplication.pm.new kTask().execute( KINTmsgs[KINTmsgrem*4], KINTmsgs[KINTmsgrem*4+1], KINTmsgs[KINTmsgrem*4+2], KINTmsgs[KINTmsgrem*4+3]);
		}
	}
	
	/**
	 * Appends a record and tries to dispatch it. Everything is dropped before LoadKcodes sets
	 * KINTready. Timer ticks are filtered to one pending record; other codes, repeated moves
	 * included, queue normally, and moves are merged later at dispatch.
	 */
	private static synchronized void AddMsg(int msg, int arg1, int arg2, int arg3){
		if(KINTready){
				if(msg==CMD.KHDR_TIMER){  // Prevent multiple timer messages
					if( TimerInBuffer) // Filter double timer messages
						return;
					else
						TimerInBuffer=true;
				}
				KINTmsgs[KINTmsgadd*4]=msg;
				KINTmsgs[KINTmsgadd*4+1]=arg1;
				KINTmsgs[KINTmsgadd*4+2]=arg2;
				KINTmsgs[KINTmsgadd*4+3]=arg3;
				// Example: with KINTmsgadd 1023 and KINTmsgrem 0, the write lands in slot 1023,
				// the index wraps to 0 and meets KINTmsgrem, so the step below undoes the advance
				// and the record is lost.
				KINTmsgadd++;
				if(KINTmsgadd >=1024)
					KINTmsgadd=0;
				if(KINTmsgadd==KINTmsgrem){
					// Queue full: drop the message
					KINTmsgadd--;
					if(KINTmsgadd<0)
						KINTmsgadd=1023;
					// A dropped timer record must not leave the filter set, or no later tick could
					// be queued.
					if(msg==CMD.KHDR_TIMER)
						TimerInBuffer=false;
				}
				// Called even after a drop; nextMsg returns at once if a task is running.
				nextMsg();
		}
	}
	
	/**
	 * Runs one queued record. AsyncTask calls doInBackground on a worker thread and onPostExecute
	 * on the UI thread, so the interpreter runs off the UI thread while the queue bookkeeping
	 * stays on it.
	 */
	public class kTask extends AsyncTask<Integer, Void, Void> {
		@Override
	     protected Void doInBackground(Integer... args) {
			// Raises the worker thread's scheduling priority before interpreting; in this API
			// lower numbers are more favorable.
			android.os.Process.setThreadPriority(android.os.Process.myTid(), -10);
	    	 // Arguments arrive in record order: message code, then the three values passed to
	    	 // AddMsg.
	    	 KEmsg(args[0],args[1],args[2],args[3]);
			 return null;
	     }
		@Override
		 protected void onPostExecute(Void v) {
			 // onPostExecute runs on the UI thread. It consumes the entry just executed, then
			 // starts the next one or loads sound when the queue is empty, holding the queue's
			 // lock so that AddMsg on another thread cannot dispatch in between.
			 synchronized(pmach.class) {
				 if(++KINTmsgrem >=1024)
						KINTmsgrem=0;
				 KINTbusy=false;
				 if(KINTmsgrem!=KINTmsgadd)
					 nextMsg();
				 else
					 snd.sndLoad();
			 }
		 }
	}
	
	/**
	 * Loads the program and starts it. The header's first 20 bytes are read and checked, then kP
	 * is allocated and the whole file, header included, is read into it from offset 0, so header
	 * fields such as the handler slots keep their file offsets. Returns false, with kP unallocated
	 * and the queue still disabled, on a bad signature or revision.
	 */
	public final boolean LoadKcodes(kintApplication ka) throws IOException {
		kApp=ka;	
		// Registers start zeroed; KEmsg sets the ones each handler needs.
		kregs=new byte[256];
		mP=new ArrayList<Object>(100);
		byte [] buf=new byte[10];
		// Placeholder for bank 0, replaced by program memory below
		mP.add(buf);
		// Memory Bank 1 is used for the display
		Bitmap bmb;
		bmb = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		mP.add(bmb);
		// The process exits if the bitmap did not end up as bank 1.
		if (1!= mP.indexOf(bmb)) // make sure bank is at index 1
			System.exit(1);
		buf=new byte[30];
		mP.add(buf);   
		int hFile;
		// The file is opened here for the header and a second time below to read all of it.
		hFile = sysfunc.Kopen(kApp.getString(R.string.ke_name), sysfunc.K_O.O_RDBIN, false);
		int codesize, zerosize, stksize;
		buf=new byte[20];
	    sysfunc.Kread(hFile, buf, 0, 20);
	    sysfunc.Kclose(hFile);
	    // Rejects files whose first five bytes differ from the fixed signature.
	    if (buf[0] != 75 || buf[1] != 65 || buf[2] != 83 || buf[3] != 77 || buf[4] != 66) { // Check for kcode header
	    	return false;
	    }
	    // Header bytes are signed, so a revision byte of 0x80 or above reads negative and is
	    // rejected. Examples: 4.4 and 3.9 load, 4.5 and 5.0 do not.
	    if (buf[CMD.KHDR_MAJOR_INTERP_REV] < 0 || buf[CMD.KHDR_MAJOR_INTERP_REV] > INTERP_MAJOR_REV || (buf[CMD.KHDR_MAJOR_INTERP_REV] == INTERP_MAJOR_REV && buf[CMD.KHDR_MINOR_INTERP_REV] > INTERP_MINOR_REV)) {
	    	return false;
	    }
		// Sizes are little-endian ints at header offsets 8, 12 and 16.
		codesize = GETD(buf,CMD.KHDR_CODE_SIZE);
		zerosize = GETD(buf,CMD.KHDR_ZERODATA_SIZE);
		stksize  = GETD(buf,CMD.KHDR_STACK_SIZE);   
		// Example: code 0x1000, zeroed data 0x200 and stack 0x800 put the stack base, REG_4 and
		// REG_5 at 0x1200 and make kP 0x1A00 bytes long.
		pKodeReg4=codesize+zerosize;
		pKodeReg5=codesize+zerosize;
		pKodeStackBase=codesize+zerosize;
		pKodeMemlen= codesize+zerosize+stksize;
		// A new array is zero-filled, so the zeroed-data area and the stack start at zero with no
		// further work.
		kP=new byte[pKodeMemlen];  
		mP.set(0, kP);
		// flen is the whole file length, so the file must be no longer than kP for the read below
		// to fit.
		int flen= sysfunc.Kfilesize(kApp.getString(R.string.ke_name));
		hFile = sysfunc.Kopen(kApp.getString(R.string.ke_name), sysfunc.K_O.O_RDBIN, false);
		sysfunc.Kread(hFile, kP, 0, flen);
		sysfunc.Kclose(hFile);
		// pmQ exists only from here on; earlier pushQ calls were discarded.
		pmQ= new byte[pmQLEN];
		pmQP=0;
		// The queue is enabled only now, so the startup record is the first one the program sees,
		// and AddMsg dispatches it at once because nothing is running.
		KINTready=true;
		AddMsg(CMD.KHDR_BEGIN_STARTUP, 0, 0, 0);
		return true;
	}
	
	/**
	 * Records a new drawing-area size and queues SCREEN_CHANGE. On the first call the bitmaps are
	 * built here, so the queued record then finds VW equal to newW and builds nothing; on later
	 * calls only newW and newH change, and nextMsg rebuilds when the record is dispatched.
	 */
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
		AddMsg(CMD.KHDR_SCREEN_CHANGE,0,0,0);		
	}
	
	/**
	 * Creates a Timer whose every tick queues a TIMER record and returns its bank index as the
	 * handle for StopTimer. The first null slot of mP is reused, otherwise the timer is appended:
	 * with mP holding kP, bitmap, array and null, the handle is 3. Ticks arriving while a TIMER
	 * record is still queued are dropped by AddMsg, so they do not pile up.
	 */
	public static int StartTimer(int millisec){ // Schedules a timer event
		Timer T1=new Timer();
		int retval=mP.indexOf(null); // Find free slot in memory banks
		if(retval==-1) {
			mP.add(T1);
			retval=mP.indexOf(T1);
		} else {
			mP.set(retval, T1);
		}
		// The first tick comes after millisec and then every millisec; Timer rejects a period of
		// zero or less with IllegalArgumentException. Ticks run on the Timer's own thread, which
		// reaches the queue only through the synchronized AddMsg.
		T1.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				AddMsg(CMD.KHDR_TIMER,0,0,0);
			}	
		}, millisec,millisec);
		return retval;
	}

	/**
	 * timer must be a handle from StartTimer: a slot holding anything else fails the cast, and a
	 * freed slot gives a NullPointerException. A TIMER record already queued still reaches the
	 * program. Setting the slot to null frees it for the next StartTimer.
	 */
	public static void StopTimer(int timer){
		Timer T1 = (Timer)mP.get(timer); 
		T1.cancel();
		T1.purge();
		mP.set(timer, null);			
	}
	
	/**
	 * Leaves a marker only; no message reaches the program.
	 */
	public static void onDestroy(){
		pushQ((byte) 'X');
	}
	/**
	 * The first call completes startup; later calls report the window as shown again through
	 * WINDOW_HIDDEN with argument 0. Each call reattaches VBM1 to the view.
	 */
	public static void onResume(){
		if (startupDone ==false) {
			pushQ((byte) 'J');
			kView.kv.setImageBitmap(VBM1);
			AddMsg(CMD.KHDR_END_STARTUP,0,0,0);
			startupDone=true;
		} else {
			pushQ((byte)'K');
			kView.kv.setImageBitmap(VBM1);
			AddMsg(CMD.KHDR_WINDOW_HIDDEN,0,0,0);
		}
	}
	/**
	 * onHide and onStop both send WINDOW_HIDDEN with argument 1; onRestart and later onResume
	 * calls send it with 0.
	 */
	public static void onHide(){
		pushQ((byte) 'H');
		AddMsg(CMD.KHDR_WINDOW_HIDDEN, 1, 0, 0);
	}
	public static void onStop(){
		pushQ((byte) 'h');
		AddMsg(CMD.KHDR_WINDOW_HIDDEN, 1, 0, 0);
	}
	public static void onRestart(){
		pushQ((byte) 'E');
		AddMsg(CMD.KHDR_WINDOW_HIDDEN, 0, 0, 0);
	}

	/**
	 * Tells the program that music playback has ended.
	 */
	public static void musicDone(){
		AddMsg(CMD.KHDR_MUSIC_DONE, 0, 0, 0);
	}

	/**
	 * A touch is reported as KEY_DOWN whose first argument, 1, equals KEY.K_LBUTT, with the
	 * coordinates as the other two, and is ignored while sysfunc.SysMessActive is set.
	 */
	public static void touchDown(int X, int Y){
		if (sysfunc.SysMessActive==false) {
			pushQ((byte) 'd');
			AddMsg(CMD.KHDR_KEY_DOWN, 1, X, Y);
		}
	}
	/**
	 * Moves carry argument 0; a run of queued moves reaches the program as only the last one.
	 */
	public static void touchMove(int X, int Y){
		if (sysfunc.SysMessActive==false)
			AddMsg(CMD.KHDR_POINTER_MOVE,0,X,Y);
	}
	/**
	 * While SysMessActive is set, a lift clears it and sends nothing; the next lift is reported as
	 * KEY_UP with 1 and the coordinates. The marker is written in both cases.
	 */
	public static void touchUp(int X, int Y){
		pushQ((byte) 'u');
		if (sysfunc.SysMessActive==true) {
			sysfunc.SysMessActive=false;
		} else
			AddMsg(CMD.KHDR_KEY_UP, 1, X, Y);
	}

	/**
	 * Returns true for every key, so the platform never handles a key-down itself. Back is
	 * swallowed with no message, volume keys change the music volume and show the volume panel
	 * without reaching the program, and any other key is passed as its Android key code in the
	 * first argument.
	 */
	public static boolean onKeyDown(int KeyCode, KeyEvent event) {
		if (KeyCode == KeyEvent.KEYCODE_BACK)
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
		AddMsg(CMD.KHDR_KEY_DOWN, KeyCode, 0, 0);
		return true;
	} 

	/**
	 * Volume key-ups return false and are left to the platform; every other key-up, back included,
	 * goes to the program.
	 */
	public static boolean onKeyUp(int KeyCode, KeyEvent event) {
		if (KeyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			return false;
		if (KeyCode == KeyEvent.KEYCODE_VOLUME_UP)
			return false;
		AddMsg(CMD.KHDR_KEY_UP, KeyCode, 0, 0);
		return true;
	} 
	 
	/**
	 * msg serves both as the code in REG_32 and as a header offset: the handler address is the
	 * dword at kP[msg]. Example: KHDR_TIMER is 108, so execution starts at the address stored in
	 * kP bytes 108 to 111, with the three arguments in REG_15, REG_14 and REG_13.
	 */
	public static final short KEmsg(int msg, int arg1, int arg2, int arg3) {
		SETREGD(REGS.REG_3, GETMEMD(msg)); // Set instruction
		SETREGD(REGS.REG_0,0); // Set base pointer
		SETREGD(REGS.REG_4,pKodeReg4); // Set special parameter 4 passing pointer 
		SETREGD(REGS.REG_5,pKodeReg5); // Set special parameter 5 passing pointer 
		SETREGW(REGS.REG_32, msg);//Msgcode
		SETREGD(REGS.REG_15,arg1); // Passing arguments
		SETREGD(REGS.REG_14,arg2);
		SETREGD(REGS.REG_13,arg3);
		// Runs until the handler sets a stop bit: 0xfe/3 sets bit 2, which ExecKE clears before
		// returning so the next message runs normally, and 0xfe/2 sets bit 0, handled below.
		short retval=ExecKE();
		// REG_4 and REG_5 carry the special parameter pointers from one message call to the
		// next.
		pKodeReg4=GETREGD(REGS.REG_4);
		pKodeReg5=GETREGD(REGS.REG_5); // Update special parameters
		if ((killpgm&1)!=0) {
			// Interp has requested halt
			killpgm|=2;
			snd.sndTerminate();
			System.exit(0);
		}
	    return retval;
	}

	/*
	 * Executes one extended instruction: the sub-opcode is taken from the high byte of op,
	 * applied to the register and memory state, and the updated program counter is returned.
	 */
	public static final int ExecKE4(int PC, short op) {
		// Scratch for the cases below: dst is usually the destination register offset but holds
		// the operand size in 0x56 and 0x57; t, w2 and dw2 carry byte, word and dword operands;
		// dw3 carries a memory address.
		short opsize = -1, dst = -1, w2 = 0, w = 0;
		int dw2 = 0, dw3 = 0, dw=0;
		long l1, l2;
		boolean doit = false;
		byte t = 0;
		
		// ExecKE passes only high bytes below 0x60. A high byte with no case, such as 0x00 to
		// 0x02, consumes nothing past the opcode word.
		int subop = (op>>8)&0xFF;
		switch(subop) {
		// Most cases share one shape: the low byte of op is the destination register offset and
		// the word at PC is the source register offset, after which PC moves past that word. The
		// shifts use only the source register's low byte, masked to the width: 0x07 for bytes,
		// 0x0F for words, 0x1F for dwords.
		case(0x03):
			dst = (short)(op &0xFF);
			// The compound shift narrows back to byte, and result takes the sign-extended byte for
			// later jumps.
			result = kregs[dst] <<= kregs[GETMEMW(PC)]&0x07;
			PC+=2;
			break;			
		case(0x04):
			dst = (short)(op &0xFF);
			result = SETREGW(dst,(short) (GETREGW(dst) << (kregs[GETMEMW(PC)]&0x0F)));
			PC+=2;
			break;			
		case(0x05):
			dst = (short)(op &0xFF);
			result = GETREGD(dst) << (kregs[GETMEMW(PC)]&0x1F);
			PC+=2;
			SETREGD(dst, result);
			break;		
		case(0x06):
			dst = (short)(op &0xFF);
			// Example with 0xF0 shifted by 4: signed gives 0xFF, while unsigned masks to 240 first
			// and gives 0x0F.
			if(signedmath)
				result = kregs[dst] >>= kregs[GETMEMW(PC)]&0x07;
			else
				result = kregs[dst] = (byte) ((kregs[dst]&0xFF) >> (kregs[GETMEMW(PC)]&0x07));
			PC+=2;
			break;			
		case(0x07):
			dst = (short)(op &0xFF);
			w = GETREGW(dst);
			if(signedmath)
				w >>= kregs[GETMEMW(PC)]&0x0F;
			else
				w = (short) ((w&0xFFFF) >> (kregs[GETMEMW(PC)]&0x0F));
			PC+=2;
			result = w;
			SETREGW(dst, w);
			break;			
		case(0x08):
			dst = (short)(op &0xFF);
			opsize = (short) (kregs[GETMEMW(PC)]&0x1F);
			PC+=2;
			dw = GETREGD(dst);
			// Example for unsigned 0x80000000 shifted by 4: the logical step gives 0x40000000,
			// then an arithmetic shift by 3 gives 0x08000000, the same as >>> 4. A count of 0
			// leaves the value as it is.
			if(opsize != 0)
			{
				if(signedmath) {
					result = dw >> opsize;
				} else {
					// the first step clears the sign bit, the remaining steps shift as usual
					dw = (dw>>1)&0x7FFFFFFF;
					opsize--;
					if(opsize != 0) result = dw >> opsize;
					else result = dw;
				}
			}
			else result = dw;
			SETREGD(dst, result);
			break;			
		case(0x09):
			dst = (short)(op &0xFF);
			opsize = (short) (kregs[GETMEMW(PC)]&0x07);
			PC+=2;
			t = kregs[dst];
			// Rotates left one bit per step, moving bit 7 into bit 0: 0x81 becomes 0x03 after one
			// step. The count is masked to 0 through 7.
			while(opsize-- != 0){
					if((t&0x80) != 0) t = (byte) ((t<<1)|1);
					else t = (byte) (t<<1);
			}
			result = kregs[dst] = t;
			break;			
		case(0x0A):
			dst = (short)(op &0xFF);
			t = (byte) (kregs[GETMEMW(PC)]&0x0F);
			PC+=2;
			w = GETREGW(dst);
			// Word rotate left with the count masked to 0 through 15: 0x8001 becomes 0x0003 after
			// one step.
			while(t-- != 0){
					if((w&0x8000) != 0) w = (short) ((w<<1)|1);
					else w = (short) (w<<1);
			}
			result = w;
			SETREGW(dst, w);
			break;
		case(0x0B):
			dst = (short)(op &0xFF);
			t = (byte) (kregs[GETMEMW(PC)]&0x1F);
			PC+=2;
			result = GETREGD(dst);
			// Dword rotate left: 0x80000001 becomes 0x00000003 after one step.
			while(t-- != 0){
				if((result&0x80000000) != 0) result = (result<<1)|1;
				else result = result<<1;
			}
			SETREGD(dst, result);
			break;
		case(0x0C):
			dst = (short)(op &0xFF);
			opsize = (short) (kregs[GETMEMW(PC)]&0x07);
			PC+=2;
			t = kregs[dst];
			// Rotates right, moving bit 0 into bit 7: 0x01 becomes 0x80, and 0x82 becomes 0x41
			// because the mask before the shift keeps the sign bit from spreading.
			while(opsize-- != 0){
					if((t&0x01) != 0) t = (byte) ((t>>1)|0x80);
					else t = (byte) ((t&0xFF)>>1);
			}
			result = kregs[dst] = t;
			break;			
		case(0x0D):
			dst = (short)(op &0xFF);
			t = (byte) (kregs[GETMEMW(PC)]&0x1F);
			PC+=2;
			w = GETREGW(dst);
			// Word rotate right by the same method: 0x0003 becomes 0x8001 after one step.
			while(t-- != 0){
					if((w&0x0001) != 0) w = (short) ((w>>1)|0x8000);
					else w = (short) ((w&0xFFFF)>>1);
			}
			result = w;
			SETREGW(dst, w);
			break;			
		case(0x0E):
			dst = (short)(op &0xFF);
			t = (byte) (kregs[GETMEMW(PC)]&0x1F);
			PC+=2;
			result = GETREGD(dst);
			// Dword rotate right: a set low bit reaches bit 31 through the OR, a clear one is
			// shifted out with >>>, so 0x00000003 becomes 0x80000001.
			while(t-- != 0){
				if((result&0x00000001) != 0) result = (result>>1)|0x80000000;
				else result = result>>>1;
			}
			SETREGD(dst, result);
			break;		
		case(0x0F):
			dst = (short)(op &0xFF);
			// Add, like multiply, divide, OR and the register moves, leaves result alone, so a
			// following conditional jump still sees the flags of an earlier instruction.
			SETREGB(dst, GETREGB(dst) + GETREGB(GETMEMW(PC)));
			PC+=2;
			break;			
		case(0x10):
			dst = (short)(op &0xFF);
			SETREGW(dst, GETREGW(dst) + GETREGW(GETMEMW(PC)));
			PC+=2;
			break;			
		case(0x11):
			dst = (short)(op &0xFF);
			SETREGD(dst, GETREGD(dst) + GETREGD(GETMEMW(PC)));
			PC+=2;
			break;			
		case(0x12):
			dst = (short)(op &0xFF);
			dw = GETREGB(dst);
			dw2 = GETREGB(GETMEMW(PC));
			PC+=2;
			// In signed mode result is the plain difference. In unsigned mode both values are
			// zero-extended first and bit 31 of result ends up set exactly when the destination is
			// below the source: 0x10 minus 0x90 gives -128, while 0x90 minus 0x10 gives 128 with
			// bit 31 clear. Only the low byte of the difference is stored.
			if(signedmath) result = dw - dw2;
			else {
				// unsigned compare: bit 31 marks a borrow
				result = (dw&0xFF)-(dw2&0xFF);
				if(((dw>=0)&&(dw2<0))||(((result<0)&&((dw>=0)||(dw2<0))))) result |= 0x80000000;
			}
			SETREGB(dst, (byte)result);
			break;			
		case(0x13):
			dst = (short)(op &0xFF);
			// Word form of the subtraction above, with the same borrow rule at 16 bits.
			dw = GETREGW(dst);
			dw2 = GETREGW(GETMEMW(PC));
			PC+=2;
			if(signedmath) result = dw - dw2;
			else {
				result = (dw&0xFFFF)-(dw2&0xFFFF);
				if(((dw>=0)&&(dw2<0))||(((result<0)&&((dw>=0)||(dw2<0))))) result |= 0x80000000;
			}
			SETREGW(dst, (short)result);
			break;			
		case(0x14):
			dst = (short)(op &0xFF);
			// Dword form; the operands go through long so the difference of two zero-extended
			// 32-bit values can be formed before it is cut back to int.
			l1 = GETREGD(dst);
			l2 = GETREGD(GETMEMW(PC));
			PC+=2;
			if(signedmath) result = (int)(l1 - l2);
			else {
				result = (int)((l1&0xFFFFFFFFL)-(l2&0xFFFFFFFFL));
				if(((l1>=0)&&(l2<0))||(((result<0)&&((l1>=0)||(l2<0))))) result |= 0x80000000;
			}
			SETREGD(dst, result);
			break;		
		case(0x15):
			dst = (short)(op &0xFF);
			// Products are truncated to the operand width by the store.
			SETREGB(dst, GETREGB(dst) * GETREGB(GETMEMW(PC)));
			PC+=2;
			break;			
		case(0x16):
			dst = (short)(op &0xFF);
			SETREGW(dst, GETREGW(dst) * GETREGW(GETMEMW(PC)));
			PC+=2;
			break;			
		case(0x17):
			dst = (short)(op &0xFF);
			SETREGD(dst, GETREGD(dst) * GETREGD(GETMEMW(PC)));
			PC+=2;
			break;			
		case(0x18):
			dst = (short)(op &0xFF);
			// Example: 0xF0 divided by 0x10 gives 15 unsigned but -1 signed. A zero divisor throws
			// ArithmeticException.
			if(signedmath) 
				SETREGB(dst,(byte) (GETREGB(dst) / GETREGB(GETMEMW(PC))));
			else
				SETREGB(dst,(byte) ((GETREGB(dst)&0xFF) / (GETREGB(GETMEMW(PC))&0xFF)));
			PC+=2;
			break;			
		case(0x19):
			dst = (short)(op &0xFF);
			if(signedmath) 
				SETREGW(dst, (short) (GETREGW(dst) / GETREGW(GETMEMW(PC))));
			else
				SETREGW(dst, (short) ((GETREGW(dst)&0xFFFF) / (GETREGW(GETMEMW(PC))&0xFFFF)));
			PC+=2;
			break;
		case(0x1A):
			dst = (short)(op &0xFF);
			// The signed dword divide goes through long, so 0x80000000 divided by -1 yields
			// 2147483648, which the int cast turns back into 0x80000000 rather than throwing.
			if(signedmath) 
				SETREGD(dst, (int)((long)GETREGD(dst) / (long)GETREGD(GETMEMW(PC))));
			else
				SETREGD(dst, (int)((GETREGD(dst)&0xFFFFFFFFL) / (GETREGD(GETMEMW(PC))&0xFFFFFFFFL)));
			PC+=2;
			break;
		case(0x1B):
			dst = (short)(op &0xFF);
			// Remainders split on signedmath as division does; a Java signed remainder takes the
			// dividend's sign, so -7 mod 2 is -1.
			if(signedmath) 
				SETREGB(dst,(byte) (GETREGB(dst) % (GETREGB(GETMEMW(PC)))));
			else
				SETREGB(dst,(byte) ((GETREGB(dst)&0xFF) % (GETREGB(GETMEMW(PC))&0xFF)));
			PC+=2;
			break;
		case(0x1C):
			dst = (short)(op &0xFF);
			if(signedmath) 
				SETREGW(dst, (short) (GETREGW(dst) % GETREGW(GETMEMW(PC))));
			else
				SETREGW(dst, (short) ((GETREGW(dst)&0xFFFF) % (GETREGW(GETMEMW(PC))&0xFFFF)));
			PC+=2;
			break;
		case(0x1D):
			dst = (short)(op &0xFF);
			if(signedmath)
				SETREGD(dst, (int)((long)GETREGD(dst) % GETREGD(GETMEMW(PC))));
			else
				SETREGD(dst, (int)((GETREGD(dst)&0xFFFFFFFFL) % (GETREGD(GETMEMW(PC))&0xFFFFFFFFL)));
			PC+=2;
			break;
		case(0x1E):
			dst = (short)(op &0xFF);
			SETREGB(dst, GETREGB(dst) | GETREGB(GETMEMW(PC)));
			PC+=2;
			break;			
		case(0x1F):
			dst = (short)(op &0xFF);
			SETREGW(dst, GETREGW(dst) | GETREGW(GETMEMW(PC)));
			PC+=2;
			break;			
		case(0x20):
			dst = (short)(op &0xFF);
			SETREGD(dst, GETREGD(dst) | GETREGD(GETMEMW(PC)));
			PC+=2;
			break;			
		case(0x21):
			dst = (short)(op &0xFF);
			// AND, unlike OR, leaves its value in result, so a jump can test whether any bit was
			// set in both.
			result = (byte) (GETREGB(dst) & GETREGB(GETMEMW(PC)));
			PC+=2;
			SETREGB(dst, (byte)result);
			break;	
		case(0x22):
			dst = (short)(op &0xFF);
			result = (short) (GETREGW(dst) & GETREGW(GETMEMW(PC)));
			PC+=2;
			SETREGW(dst, (short)result);
			break;		
		case(0x23):
			dst = (short)(op &0xFF);
			result = SETREGD(dst, GETREGD(dst) & GETREGD(GETMEMW(PC)));
			PC+=2;
			break;			
		case(0x24):
			dst = (short)(op &0xFF);
			// XOR also sets result. SETREGB returns a sign-extended byte, so after the OR with the
			// shifted copy result is still zero only for a zero byte, and bit 31 still follows bit
			// 7.
			result = SETREGB(dst, GETREGB(dst) ^ GETREGB(GETMEMW(PC)));
			PC+=2;
			result |= result<<24;
			break;			
		case(0x25):
			dst = (short)(op &0xFF);
			result = SETREGW(dst, GETREGW(dst) ^ GETREGW(GETMEMW(PC)));
			PC+=2;
			result |= (result<<16);
			break;			
		case(0x26):
			dst = (short)(op &0xFF);
			result = SETREGD(dst, GETREGD(dst) ^ GETREGD(GETMEMW(PC)));
			PC+=2;
			break;			
		// Compare: the same subtraction and borrow rule as 0x12 to 0x14, but only result changes
		// and neither register is written.
		case(0x27):
			dst = (short)(op &0xFF);
			dw = GETREGB(dst);
			dw2 = GETREGB(GETMEMW(PC));
			PC+=2;
			if(signedmath) result = dw - dw2;
			else {
				result = (dw&0xFF)-(dw2&0xFF);
				if(((dw>=0)&&(dw2<0))||(((result<0)&&((dw>=0)||(dw2<0))))) result |= 0x80000000;
			}
			break;			
		case(0x28):
			dst = (short)(op &0xFF);
			dw = GETREGW(dst);
			dw2 = GETREGW(GETMEMW(PC));
			PC+=2;
			if(signedmath) result = dw - dw2;
			else {
				result = ((dw&0xFFFF)-(dw2&0xFFFF));
				if(((dw>=0)&&(dw2<0))||(((result<0)&&((dw>=0)||(dw2<0))))) result |= 0x80000000;
			}
			break;			
		case(0x29):
			dst = (short)(op &0xFF);
			l1 = GETREGD(dst);
			l2 = GETREGD(GETMEMW(PC));
			PC+=2;
			if(signedmath) result = (int)(l1 - l2);
			else {
				result = (int)((l1&0xFFFFFFFFL)-(l2&0xFFFFFFFFL));
				if(((l1>=0)&&(l2<0))||(((result<0)&&((l1>=0)||(l2<0))))) result |= 0x80000000;
			}
			break;			
		case(0x2A):
			dst = (short)(op &0xFF);
			// Test: AND into result without storing, widened as for XOR.
			result = GETREGB(dst) & GETREGB(GETMEMW(PC));
			PC+=2;
			result |= (result<<24);
			break;
		case(0x2B):
			dst = (short)(op &0xFF);
			result = GETREGW(dst) & GETREGW(GETMEMW(PC));
			PC+=2;
			result |= (result<<16);
			break;
		case(0x2C):
			dst = (short)(op &0xFF);
			result = GETREGD(dst) & GETREGD(GETMEMW(PC));
			PC+=2;
			break;
		case(0x2D):
			dst = (short)(op &0xFF);
			// Swaps the destination with the register named by the operand word; x keeps the old
			// destination so the second store does not read the value just written.
			byte x = GETREGB(dst);
			w = GETMEMW(PC);
			PC+=2;
			SETREGB(dst, GETREGB(w));
			SETREGB(w, x);
			break;
		case(0x2E):
			dst = (short)(op &0xFF);
			w2 = GETREGW(dst);
			w = GETMEMW(PC);
			PC+=2;
			SETREGW(dst, GETREGW(w));
			SETREGW(w, w2);
			break;
		case(0x2F):
			dst = (short)(op &0xFF);
			dw = GETREGD(dst);
			w = GETMEMW(PC);
			PC+=2;
			SETREGD(dst, GETREGD(w));
			SETREGD(w, dw);
			break;
		case(0x30):
			// Register-to-register moves at each width; 0x33 and 0x34 zero-extend a byte or word
			// into a dword, and 0x35 zero-extends a byte into a word.
			SETREGB(op&0xFF, GETREGB(GETMEMW(PC)));
			PC+=2;
			break;			
		case(0x31):
			SETREGW(op&0xFF, GETREGW(GETMEMW(PC)));
			PC+=2;
			break;			
		case(0x32):
			SETREGD(op&0xFF, GETREGD(GETMEMW(PC)));
			PC+=2;
			break;		
		case(0x33):
			SETREGD(op&0xFF, GETREGB(GETMEMW(PC))&0xFF);
			PC+=2;
			break;			
		case(0x34):
			SETREGD(op&0xFF, GETREGW(GETMEMW(PC))&0xFFFF);
			PC+=2;
			break;			
		case(0x35):
			SETREGW(op&0xFF, GETREGB(GETMEMW(PC))&0xFF);
			PC+=2;
			break;
		case(0x36):
			// increments one byte register per set bit of the source word
			dst = (short)(op &0xFF);
			// A destination above 0xF0 makes the instruction do nothing but skip its operand word.
			if(dst <= 0xF0) {
				w2 = GETMEMW(PC);
				PC+=2;
				// Example: a source word of 0x0005 has bits 0 and 2 set, so the byte registers at
				// w2 and w2+2 each go up by one; the loop ends once no set bits remain.
				dw = GETREGW(dst)&0xFFFF;
				while(dw != 0) {
					if((dw&1)!=0) SETREGB(w2, GETREGB(w2)+1);
					dw >>>= 1;
					w2++;
				}
			}
			else PC+=2;
			break;			
		// Byte form of 0x36: each set bit of the byte register named by op adds one to the
		// matching byte register counted from the operand word, with no limit on the destination.
		case(0x37):
			w2 = GETMEMW(PC);
			PC+=2;
			dw = GETREGB(op&0xFF)&0xFF;
			while(dw != 0) {
				if((dw&1)!=0) SETREGB(w2, GETREGB(w2)+1); 
				dw >>>= 1;
				w2++;
			}
			break;		
		// Indirect loads: the register named by the operand word holds a kP address, read at the
		// destination's width.
		case(0x38):
			SETREGB(op&0xFF, GETMEMB(GETREGD(GETMEMW(PC))));
			PC+=2;
			break;			
		case(0x39):
			SETREGW(op&0xFF, GETMEMW(GETREGD(GETMEMW(PC))));
			PC+=2;
			break;			
		case(0x3A):
			SETREGD(op&0xFF, GETMEMD(GETREGD(GETMEMW(PC))));
			PC+=2;
			break;			
		// Loads through a bank: a zero REG_1 reads kP at the address held in the named register,
		// any other value reads that bank's byte[] instead.
		case(0x3B):
			dw = GETREGD(REGS.REG_1);
			opsize = GETMEMW(PC);
			PC+=2;
			if(dw==0) SETREGB((op&0xFF), GETMEMB(GETREGD(opsize)));
			else {
				// The segment id comes from REG_1. It must name a byte[] in mP.
				byte [] p1 = (byte[])mP.get(dw);			
				SETREGB(op&0xFF, GETMEMBx(p1, GETREGD(opsize)));
			}
			break;
		case(0x3C):
			dw = GETREGD(REGS.REG_1);
			opsize = GETMEMW(PC);
			PC+=2;
			if(dw==0) SETREGW((op&0xFF), GETMEMW(GETREGD(opsize)));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETREGW(op&0xFF, GETMEMWx(p1, GETREGD(opsize)));
			}
			break;
		case(0x3D):
			dw = GETREGD(REGS.REG_1);
			opsize = GETMEMW(PC);
			PC+=2;
			if(dw==0) SETREGD((op&0xFF), GETMEMD(GETREGD(opsize)));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETREGD(op&0xFF, GETMEMDx(p1, GETREGD(opsize)));
			}
			break;
		// The same three loads with the bank taken from REG_2.
		case(0x3E):
			dw = GETREGD(REGS.REG_2);
			opsize = GETMEMW(PC);
			PC+=2;
			if(dw==0) SETREGB((op&0xFF), GETMEMB(GETREGD(opsize)));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETREGB((op&0xFF), GETMEMBx(p1, GETREGD(opsize)));
			}
			break;
		case(0x3F):
			dw = GETREGD(REGS.REG_2);
			opsize = GETMEMW(PC);
			PC+=2;
			if(dw==0) SETREGW((op&0xFF), GETMEMW(GETREGD(opsize)));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETREGW((op&0xFF), GETMEMWx(p1, GETREGD(opsize)));
			}
			break;
		case(0x40):
			dw = GETREGD(REGS.REG_2);
			opsize = GETMEMW(PC);
			PC+=2;
			if(dw==0) SETREGD((op&0xFF), GETMEMD(GETREGD(opsize)));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETREGD((op&0xFF), GETMEMDx(p1, GETREGD(opsize)));
			}
			break;		
		case(0x41):
			// REG_4 is the base, and the selected register supplies the offset.
			SETREGB(op&0xFF, GETMEMB(GETREGD(REGS.REG_4) + GETREGD(GETMEMW(PC))));
			PC+=2;
			break;			
		case(0x42):
			SETREGW(op&0xFF, GETMEMW(GETREGD(REGS.REG_4) + GETREGD(GETMEMW(PC))));
			PC+=2;
			break;			
		case(0x43):
			SETREGD(op&0xFF, GETMEMD(GETREGD(REGS.REG_4) + GETREGD(GETMEMW(PC))));
			PC+=2;
			break;		
		// Indirect stores into kP: the register named by the operand word holds the address, and
		// the low-byte register supplies the value.
		case(0x44):
			SETMEMB(GETREGD(GETMEMW(PC)), GETREGB(op&0xFF));
			PC+=2;
			break;			
		case(0x45):
			SETMEMW(GETREGD(GETMEMW(PC)), GETREGW(op&0xFF));
			PC+=2;
			break;			
		case(0x46):
			SETMEMD(GETREGD(GETMEMW(PC)), GETREGD(op&0xFF));
			PC+=2;
			break;			
		// Bank stores selected by REG_1, zero meaning kP; the address comes from the register
		// named by the operand word.
		case(0x47):
			dw = GETREGD(REGS.REG_1);
			dw2 = GETREGD(GETMEMW(PC));
			PC+=2;
			if(dw==0) SETMEMB(dw2, GETREGB(op&0xFF));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETMEMBx(p1, dw2, GETREGB(op&0xFF));			
			}
			break;
		case(0x48):
			dw = GETREGD(REGS.REG_1);
			dw2 = GETREGD(GETMEMW(PC));
			PC+=2;
			if(dw==0) SETMEMW(dw2, GETREGW(op&0xFF));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETMEMWx(p1, dw2, GETREGW(op&0xFF));			
			}
			break;
		case(0x49):
			dw = GETREGD(REGS.REG_1);
			dw2 = GETREGD(GETMEMW(PC));
			PC+=2;
			if(dw==0) SETMEMD(dw2, GETREGD(op&0xFF));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETMEMDx(p1, dw2, GETREGD(op&0xFF));			
			}
			break;
		// Bank stores selected by REG_2.
		case(0x4A):
			dw = GETREGD(REGS.REG_2);
			dw2 = GETREGD(GETMEMW(PC));
			PC+=2;
			if(dw==0) SETMEMB(dw2, GETREGB(op&0xFF));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETMEMBx(p1, dw2, GETREGB(op&0xFF));			
			}
			break;
		case(0x4B):
			dw = GETREGD(REGS.REG_2);
			dw2 = GETREGD(GETMEMW(PC));
			PC+=2;
			if(dw==0) SETMEMW(dw2, GETREGW(op&0xFF));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETMEMWx(p1, dw2, GETREGW(op&0xFF));			
			}
			break;
		case(0x4C):
			dw = GETREGD(REGS.REG_2);
			dw2 = GETREGD(GETMEMW(PC));
			PC+=2;
			if(dw==0) SETMEMD(dw2, GETREGD(op&0xFF));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETMEMDx(p1, dw2, GETREGD(op&0xFF));			
			}
			break;	
		// Stores at REG_4 plus the register named by the operand word, the write side of 0x41 to
		// 0x43.
		case(0x4D):
			SETMEMB(GETREGD(REGS.REG_4) + GETREGD(GETMEMW(PC)), GETREGB(op&0xFF));
			PC+=2;
			break;			
		case(0x4E):
			SETMEMW(GETREGD(REGS.REG_4) + GETREGD(GETMEMW(PC)), GETREGW(op&0xFF));
			PC+=2;
			break;			
		case(0x4F):
			SETMEMD(GETREGD(REGS.REG_4) + GETREGD(GETMEMW(PC)), GETREGD(op&0xFF));
			PC+=2;
			break;			
		// Store, then move the pointer register up by the operand size. Example: with the pointer
		// at 100, 0x51 writes a word at 100 and leaves the pointer at 102.
		case(0x50):
			w = GETMEMW(PC);
			PC+=2;
			SETMEMB(GETREGD(w), GETREGB(op&0xFF));
			SETREGD(w, GETREGD(w)+1);
			break;			
		case(0x51):
			w = GETMEMW(PC);
			PC+=2;
			SETMEMW(GETREGD(w), GETREGW(op&0xFF));
			SETREGD(w, GETREGD(w)+2);
			break;			
		case(0x52):
			w = GETMEMW(PC);
			PC+=2;
			SETMEMD(GETREGD(w), GETREGD(op&0xFF));
			SETREGD(w, GETREGD(w)+4);
			break;			
		// Move the pointer down, then load: the reverse of 0x50 to 0x52, so the two groups
		// together run a stack through any pointer register.
		case(0x53):
			w = GETMEMW(PC);
			PC+=2;
			SETREGD(w, GETREGD(w)-1);
			SETREGB(op&0xFF, GETMEMB(GETREGD(w)));
			break;			
		case(0x54):
			w = GETMEMW(PC);
			PC+=2;
			SETREGD(w, GETREGD(w)-2);
			SETREGW(op&0xFF, GETMEMW(GETREGD(w)));
			break;
		case(0x55):
			w = GETMEMW(PC);
			PC+=2;
			SETREGD(w, GETREGD(w)-4);
			SETREGD(op&0xFF, GETMEMD(GETREGD(w)));
			break;			
		case(0x56):case(0x57):
			// bits 7-8 give the operand size, the low nibble the addressing mode
			w = GETMEMW(PC);
			PC+=2;
			// Size comes from bit 7 of op and bit 8, the low bit of the subop: 0x56 with bit 7
			// clear is byte, 0x56 with bit 7 set is word, and 0x57 gives dword for either value of
			// bit 7.
			dst = (short)((op&0x180)>>7);
			// Modes 0 to 4 read the source from memory into t, w2 or dw2 and aim at the register
			// in the low byte of w. Modes 5 to 14 take a register or immediate source and set dw3
			// to a memory destination. Depending on the mode, the two bytes of w name the base and
			// source registers.
			switch(op&0x0F) {
			case(0x00):
				if(dst==0) t = GETMEMB(GETREGD((w>>8)&0xFF));
				else if(dst==1) w2 = GETMEMW(GETREGD((w>>8)&0xFF));
				else dw2 = GETMEMD(GETREGD((w>>8)&0xFF));
				w&=0xFF;
				break;
			case(0x01):
				if(dst==0)t = GETMEMB(GETREGD((w>>8)&0xFF)+GETMEMD(PC));
				else if(dst==1)w2 = GETMEMW(GETREGD((w>>8)&0xFF)+GETMEMD(PC));
				else dw2 = GETMEMD(GETREGD((w>>8)&0xFF)+GETMEMD(PC));
				PC+=4;
				w&=0xFF;
				break;			
			case(0x02):
				if(dst==0)t = GETMEMB(GETMEMD(PC));
				else if(dst==1)w2 = GETMEMW(GETMEMD(PC));
				else dw2 = GETMEMD(GETMEMD(PC));
				PC+=4;
				w&=0xFF;
				break;			
			case(0x03):
				dw = GETMEMD(PC);
				PC+=4;
				if(dst==0)t = GETMEMB(GETREGD((w>>8)&0xFF)+dw+GETMEMD(PC));
				else if(dst==1)w2 = GETMEMW(GETREGD((w>>8)&0xFF)+dw+GETMEMD(PC));
				else dw2 = GETMEMD(GETREGD((w>>8)&0xFF)+dw+GETMEMD(PC));
				PC+=4;
				w&=0xFF;
				break;			
			case(0x04):
				if(dst==0)t = GETMEMB(GETREGD((w>>8)&0xFF)+GETREGD(GETMEMW(PC)));
				else if(dst==1)w2 = GETMEMW(GETREGD((w>>8)&0xFF)+GETREGD(GETMEMW(PC)));
				else dw2 = GETMEMD(GETREGD((w>>8)&0xFF)+GETREGD(GETMEMW(PC)));
				PC+=2;
				w&=0xFF;
				break;			
			case(0x05):
				if(dst==0)t = GETREGB((w>>8)&0xFF);
				else if(dst==1)w2 = GETREGW((w>>8)&0xFF);
				else dw2 = GETREGD((w>>8)&0xFF);
				dw3 = GETREGD(w&0xFF);
				break;			
			case(0x06):
				if(dst==0) {
					t = (byte)GETMEMW(PC); PC+=2;
				}
				else if(dst==1){
					w2 = GETMEMW(PC); PC+=2;
				}
				else {
					dw2 = GETMEMD(PC);
					PC+=2; PC+=2;
				}
				dw3 = GETREGD(w&0xFF);
				break;			
			case(0x07):
				if(dst==0) t = GETREGB((w>>8)&0xFF);
				else if(dst==1) w2 = GETREGW((w>>8)&0xFF);
				else dw2 = GETREGD((w>>8)&0xFF);
				dw3 = GETREGD(w&0xFF)+GETMEMD(PC);
				PC+=4;
				break;			
			case(0x08):
				dw3 = GETREGD(w&0xFF)+GETMEMD(PC);
				PC+=4;
				if(dst==0) { t = (byte)GETMEMW(PC); PC+=2; }
				else if(dst==1) { w2 = GETMEMW(PC); PC+=2; }
				else { dw2 = GETMEMD(PC); PC+=2; PC+=2; }
				break;			
			case(0x09):
				if(dst==0) t = GETREGB(w&0xFF);
				else if(dst==1) w2 = GETREGW(w&0xFF);
				else dw2 = GETREGD(w&0xFF);
				dw3 = GETMEMD(PC);
				PC+=4;
				break;			
			case(0x0A):
				// PC steps back over the word already read, so that word and the next one form the
				// 32-bit destination address.
				PC-=2; dw3 = GETMEMD(PC); PC+=4;
				if(dst==0) { t = (byte)GETMEMW(PC); PC+=2; }
				else if(dst==1) { w2 = GETMEMW(PC); PC+=2; }
				else { dw2 = GETMEMD(PC); PC+=2; PC+=2; }
				break;			
			case(0x0B):
				if(dst==0) t = GETREGB((w>>8)&0xFF);
				else if(dst==1) w2 = GETREGW((w>>8)&0xFF);
				else dw2 = GETREGD((w>>8)&0xFF);
				dw3 = GETREGD(w&0xFF)+GETMEMD(PC); PC+=4;
				dw3 += GETMEMD(PC); PC+=4;
				break;			
			case(0x0C):
				dw = GETMEMD(PC); PC+=4;
				dw3 = GETMEMD(PC) + dw + GETREGD(w&0xFF);
				PC+=4;
				if(dst==0) { t = (byte)GETMEMW(PC); PC+=2; }
				else if(dst==1) { w2 = GETMEMW(PC); PC+=2; }
				else { dw2 = GETMEMD(PC); PC+=2; PC+=2; }
				break;			
			case(0x0D):
				dw3 = GETREGD((w>>8)&0xFF) + GETREGD(w&0xFF);
				if(dst==0) t = GETREGB(GETMEMW(PC));
				else if(dst==1) w2 = GETREGW(GETMEMW(PC));
				else dw2 = GETREGD(GETMEMW(PC));
				PC+=2;
				break;			
			case(0x0E):
				dw3 = GETREGD((w>>8)&0xFF) + GETREGD(w&0xFF);
				if(dst==0) { t = (byte)GETMEMW(PC); PC+=2; }
				else if(dst==1) { w2 = GETMEMW(PC); PC+=2; }
				else { dw2 = GETMEMD(PC); PC+=2; PC+=2; }
				break;			
			// Mode 0x0F computes an address instead of an operation, and bits 4-6 of op pick the
			// form. Size bits 0 store the address in register w&0xFF. Size bits 0x80 push it at
			// REG_7.
			case(0x0F):
				// address computation into a register
				if((op&0x180)==0) {
					switch(op&0x70) {
					case(0x00):
						SETREGD(w&0xFF,  GETREGD((w>>8)&0xFF));
						break;
					case(0x10):
						SETREGD(w&0xFF, GETREGD((w>>8)&0xFF)+GETMEMD(PC));
						PC+=4;
						break;
					case(0x20):
						SETREGD(w&0xFF, GETMEMD(PC));
						PC+=4;
						break;
					case(0x30):
						dw2 = GETMEMD(PC); PC+=4;
						SETREGD(w&0xFF, GETREGD((w>>8)&0xFF)+dw2+GETMEMD(PC));
						PC+=4;
						break;
					case(0x40):
						SETREGD(w&0xFF, GETREGD((w>>8)&0xFF) + GETREGD(GETMEMW(PC)));
						PC+=2;
						break;
					}
					doit = true;
					break;
				}
				
				// address computation pushed onto the stack at REG_7
				if((op&0x180)==0x80) {
					switch(op&0x70) {
					case(0x00):
						SETREGD(REGS.REG_7, GETREGD(REGS.REG_7)-4);
						SETMEMD(GETREGD(REGS.REG_7), GETREGD(w));
						break;
					case(0x10):
						SETREGD(REGS.REG_7, GETREGD(REGS.REG_7)-4);
						SETMEMD(GETREGD(REGS.REG_7), GETREGD(w) + GETMEMD(PC));
						PC+=4;
						break;
					case(0x20):
						// PC steps back so the operand word already read becomes the low half of
						// the 32-bit value pushed.
						PC-=2;
						SETREGD(REGS.REG_7, GETREGD(REGS.REG_7)-4);
						SETMEMD(GETREGD(REGS.REG_7), GETMEMD(PC));
						PC+=4;
						break;
					case(0x30):
						SETREGD(REGS.REG_7, GETREGD(REGS.REG_7)-4);
						dw2 = GETMEMD(PC); PC+=4;
						SETMEMD(GETREGD(REGS.REG_7), GETREGD(w) + dw2 + GETMEMD(PC));
						PC+=4;
						break;
					case(0x40):
						SETREGD(REGS.REG_7, GETREGD(REGS.REG_7)-4);
						SETMEMD(GETREGD(REGS.REG_7), GETREGD(w&0xFF) + GETREGD((w>>8)&0xFF));
						break;
					}
					doit = true;
				}
				break;
			}
			// Skipped when mode 0x0F has done its address work.
			if(!doit) {
				// apply the operation to memory at dw3 or to register w
				dst = (short) ((op&0x0F)>4?1:0);
				// The 5-bit selector is bits 4 to 8 of op: its top two bits are the size bits, and
				// bits 4 to 6 choose the operation: 0 move, 1 add, 2 subtract, 3 compare, 4 test,
				// 5 AND, 6 OR, 7 XOR. Example: op 0x5611 is byte size, mode 1, operation 1, adding
				// the byte at the high-byte register plus a 32-bit displacement into the low-byte
				// register.
				switch((op>>4)&0x1F) {
				case(0x00):
					if(dst!=0)SETMEMB(dw3, t);
					else SETREGB(w, t);
					break;
				case(0x01):
					if(dst!=0)SETMEMB(dw3, GETMEMB(dw3)+t);
					else SETREGB(w, GETREGB(w)+t);
					break;
				// Subtract and compare set result to the plain difference in either mode; compare,
				// at 0x03, 0x0B and 0x13, writes nothing else.
				case(0x02):
					if(signedmath)
					{
						if(dst!=0)SETMEMB(dw3, (result = GETMEMB(dw3)-t));
						else SETREGB(w, (result = GETREGB(w)-t));
					} else {
						if(dst!=0)SETMEMB(dw3, (result = GETMEMB(dw3)-t));
						else SETREGB(w, (result = GETREGB(w)-t));
					}
					break;
				case(0x03):
					if(signedmath)
					{
						if(dst!=0)result = GETMEMB(dw3)-t;
						else result = GETREGB(w)-t;
					} else {
						if(dst!=0)result = GETMEMB(dw3)-t;
						else result = GETREGB(w)-t;
					}
					break;
				// Test, at 0x04, 0x0C and 0x14, sets result from the AND without storing it; move,
				// add and OR leave result unchanged.
				case(0x04):
					if(dst!=0)result = (byte)(GETMEMB(dw3)&t);
					else result = (byte) (GETREGB(w)&t);
					result |= (result<<24);
					break;
				case(0x05):
					if(dst!=0)SETMEMB(dw3, (byte)(result = GETMEMB(dw3)&t));
					else SETREGB(w, (byte)(result = GETREGB(w)&t));
					break;
				case(0x06):
					if(dst!=0)SETMEMB(dw3, (GETMEMB(dw3)|t));
					else SETREGB(w, (GETREGB(w)|t));
					break;
				case(0x07):
					if(dst!=0)SETMEMB(dw3, (byte) (result = GETMEMB(dw3)^t));
					else SETREGB(w, (byte) (result = GETREGB(w)^t));
					break;
				case(0x08):
					if(dst!=0)SETMEMW(dw3, w2);
					else SETREGW(w, w2);
					break;
				case(0x09):
					if(dst!=0)SETMEMW(dw3, GETMEMW(dw3)+w2);
					else SETREGW(w, GETREGW(w)+w2);
					break;
				case(0x0A):
					if(signedmath)
					{
						if(dst!=0)SETMEMW(dw3, (short) (result = GETMEMW(dw3)-w2));
						else SETREGW(w, (short) (result = GETREGW(w)-w2));
					} else {
						if(dst!=0)SETMEMW(dw3, (short) (result = GETMEMW(dw3)-w2));
						else SETREGW(w, (short) (result = GETREGW(w)-w2));
					}
					break;
				case(0x0B):
					if(signedmath)
					{
						if(dst!=0)result = GETMEMW(dw3)-w2;
						else result = GETREGW(w)-w2;
					} else {
						if(dst!=0)result = GETMEMW(dw3)-w2;
						else result = GETREGW(w)-w2;
					}
					break;
				case(0x0C):
					if(dst!=0)result = (short)(GETMEMW(dw3)&w2);
					else result = (short) (GETREGW(w)&w2);
					result |= (result<<16);
					break;
				case(0x0D):
					if(dst!=0)SETMEMW(dw3, (short) (result = GETMEMW(dw3)&w2));
					else SETREGW(w, (short) (result = GETREGW(w)&w2));
					break;
				case(0x0E):
					if(dst!=0)SETMEMW(dw3, (GETMEMW(dw3)|w2));
					else SETREGW(w, (GETREGW(w)|w2));
					break;
				case(0x0F):
					if(dst!=0)SETMEMW(dw3, (short) (result = GETMEMW(dw3)^w2));
					else SETREGW(w, (short) (result = GETREGW(w)^w2));
					break;
				case(0x10):
					if(dst!=0)SETMEMD(dw3, dw2);
					else SETREGD(w, dw2);
					break;
				case(0x11):
					if(dst!=0)SETMEMD(dw3, GETMEMD(dw3)+dw2);
					else SETREGD(w, GETREGD(w)+dw2);
					break;
				case(0x12):
					if(signedmath)
					{
						if(dst!=0)SETMEMD(dw3, (result = GETMEMD(dw3)-dw2));
						else SETREGD(w, (result = GETREGD(w)-dw2));
					} else {
						if(dst!=0)SETMEMD(dw3, (result = GETMEMD(dw3)-dw2));
						else SETREGD(w, (result = GETREGD(w)-dw2));
					}
					break;
				case(0x13):
					if(signedmath)
					{
						if(dst!=0)result = GETMEMD(dw3)-dw2;
						else result = GETREGD(w)-dw2;
					} else {
						if(dst!=0)result = GETMEMD(dw3)-dw2;
						else result = GETREGD(w)-dw2;
					}
					break;
				case(0x14):
					if(dst!=0)result = GETMEMD(dw3)&dw2;
					else result = GETREGD(w)&dw2;
					break;				
				case(0x15):
					if(dst!=0)SETMEMD(dw3, (result = GETMEMD(dw3)&dw2));
					else SETREGD(w, (result = GETREGD(w)&dw2));
					break;
				case(0x16):
					if(dst!=0)SETMEMD(dw3, GETMEMD(dw3)|dw2);
					else SETREGD(w, GETREGD(w)|dw2);
					break;
				case(0x17):
					if(dst!=0)SETMEMD(dw3, (result = GETMEMD(dw3)^dw2));
					else SETREGD(w, (result = GETREGD(w)^dw2));
					break;
				}
			}
			break;			
		// Loads from the register named by the operand word plus the 32-bit displacement that
		// follows it.
		case(0x58):
			w = GETMEMW(PC);
			PC+=2;
			SETREGB(op&0xFF, GETMEMB(GETREGD(w)+GETMEMD(PC)));
			PC+=4;
			break;			
		case(0x59):
			w = GETMEMW(PC);
			PC+=2;
			SETREGW(op&0xFF, GETMEMW(GETREGD(w)+GETMEMD(PC)));
			PC+=4;
			break;			
		case(0x5A):
			w = GETMEMW(PC);
			PC+=2;
			SETREGD(op&0xFF, GETMEMD(GETREGD(w)+GETMEMD(PC)));
			PC+=4;
			break;			
		// Bank loads with a displacement, bank chosen by REG_1. dw1 is declared here and reused by
		// later cases, which Java allows because all cases share the switch's scope.
		case(0x5B):
			dw = GETREGD(REGS.REG_1);
			w = GETMEMW(PC);
			PC+=2;
			int dw1 = GETMEMD(PC);
			PC+=4;
			if(dw==0) SETREGB(op&0xFF, GETMEMB(GETREGD(w) + dw1));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETREGB(op&0xFF, GETMEMBx(p1, GETREGD(w)+dw1));
			}
			break;
		case(0x5C):
			dw = GETREGD(REGS.REG_1);
			w = GETMEMW(PC);
			PC+=2;
			dw1 = GETMEMD(PC);
			PC+=4;
			if(dw==0) SETREGW(op&0xFF, GETMEMW(GETREGD(w)+dw1));
			else {
				byte [] pw = (byte[])mP.get(dw);			
				SETREGW(op&0xFF, GETMEMWx(pw, GETREGD(w)+dw1));
			}
			break;
		case(0x5D):
			dw = GETREGD(REGS.REG_1);
			w = GETMEMW(PC);
			PC+=2;
			dw1 = GETMEMD(PC);
			PC+=4;
			if(dw==0) SETREGD(op&0xFF, GETMEMD(GETREGD(w)+dw1));
			else {
				byte [] pd = (byte[])mP.get(dw);			
				// Zero in REG_1 or REG_2 selects the main memory accessors. Any other value
				// indexes mP, and that entry must be a byte[] or the cast throws
				// ClassCastException. An index past the list end throws IndexOutOfBoundsException.
				SETREGD(op&0xFF, GETMEMDx(pd, GETREGD(w)+dw1));
			}
			break;
		// REG_2 versions for byte and word; the dword form is 0x60, decoded in ExecKE.
		case(0x5E):
			dw = GETREGD(REGS.REG_2);
			w = GETMEMW(PC);
			PC+=2;
			dw1 = GETMEMD(PC);
			PC+=4;
			if(dw==0) SETREGB(op&0xFF, GETMEMB(GETREGD(w) + dw1));
			else {
				byte [] pb = (byte[])mP.get(dw);			
				SETREGB(op&0xFF, GETMEMBx(pb, GETREGD(w)+dw1));
			}
			break;
		case(0x5F):
			dw = GETREGD(REGS.REG_2);
			w = GETMEMW(PC);
			PC+=2;
			dw1 = GETMEMD(PC);
			PC+=4;
			if(dw==0) SETREGW(op&0xFF, GETMEMW(GETREGD(w)+dw1));
			else {
				byte [] pw = (byte[])mP.get(dw);			
				SETREGW(op&0xFF, GETMEMWx(pw, GETREGD(w)+dw1));
			}
			break;
		}
		// ExecKE stores the returned PC into REG_3.
		return PC;
	}

	/**
	 * Interprets instructions from the address in REG_3 until killpgm becomes nonzero, then
	 * returns the word in REG_39. An exception from a bad address, bank or zero divisor leaves
	 * REG_3 at the failing instruction.
	 */
	public static final short ExecKE()
  {
	  int PC;
	  short opcode;
	  short r;
	  int reg;
	  int reg1;
	  int bank;
	  
	  // PC lives in a local and is written back to REG_3 after every instruction.
	  PC = GETREGD(REGS.REG_3);

	  while (killpgm == 0)
	  {
		  // The high byte of the opcode word selects the instruction; the low byte is usually a
		  // register offset or a sub-operation.
		  opcode = GETMEMW(PC);
		  PC += 2;
		  r = (short) ((opcode>>8)&0xff);

		  // 0x00 to 0x5F go to ExecKE4, which returns the PC past any operands.
		  if (r < 0x60)
		  {
			  PC = ExecKE4(PC,opcode);
		  }
		  else switch (r)
		  {
		  case 0x60: // MOV r1,r2[r3+x]
			  r = GETMEMW(PC);
			  PC += 2;
			  reg = GETMEMD(PC);
			  PC += 4;
			  // REG_2 selects the bank. 0 uses the main accessors, and any other value
			  // indexes mP, where a number outside the list throws IndexOutOfBoundsException.
			  if (GETREGD(REGS.REG_2) == 0)
			  {
				  SETREGD(opcode&0xff, GETMEMD(GETREGD(r)+reg));
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(GETREGD(REGS.REG_2));
				  SETREGD(opcode&0xff, GETMEMDx(p, GETREGD(r)+reg));
				  break;
			  }
		  // REG_4 is the frame base set by enter frame (0xfe/4). The address is base +
		  // register + 32-bit displacement.
		  case 0x61: // MOV r.b,[REG_4+r+x]
			  r = GETMEMW(PC);
			  PC += 2;
			  SETREGB(opcode&0xff, GETMEMB(GETREGD(REGS.REG_4)+GETREGD(r)+GETMEMD(PC)));
			  PC += 4;
			  break;
		  case 0x62: // MOV r.w,[REG_4+r+x]
			  r = GETMEMW(PC);
			  PC += 2;
			  SETREGW(opcode&0xff, GETMEMW(GETREGD(REGS.REG_4)+GETREGD(r)+GETMEMD(PC)));
			  PC += 4;
			  break;
		  case 0x63: // MOV r,[REG_4+r+x] 32
			  r = GETMEMW(PC);
			  PC += 2;
			  SETREGD(opcode&0xff, GETMEMD(GETREGD(REGS.REG_4)+GETREGD(r)+GETMEMD(PC)));
			  PC += 4;
			  break;
		  // Stores at a register plus a 32-bit displacement; the operand word names the address
		  // register and the opcode's low byte the value.
		  case 0x64: // MOV [r+x].b,r
			  r = GETMEMW(PC);
			  PC += 2;
			  SETMEMB(GETREGD(r)+GETMEMD(PC), GETREGB(opcode&0xff));
			  PC += 4;
			  break;
		  case 0x65: // MOV [r+x].w,r
			  r = GETMEMW(PC);
			  PC += 2;
			  SETMEMW(GETREGD(r)+GETMEMD(PC), GETREGW(opcode&0xff));
			  PC += 4;
			  break;
		  case 0x66: // MOV [r+x],r
			  r = GETMEMW(PC);
			  PC += 2;
			  SETMEMD(GETREGD(r)+GETMEMD(PC), GETREGD(opcode&0xff));
			  PC += 4;
			  break;
		  // Bank stores with a displacement, bank chosen by REG_1 and zero meaning kP; PC moves
		  // past the displacement in both branches.
		  case 0x67: // MOV bank(REG_1)[r+x].b,r
			  r = GETMEMW(PC);
			  PC += 2;
			  if (GETREGD(REGS.REG_1) == 0)
			  {
				  SETMEMB(GETREGD(r)+GETMEMD(PC), GETREGB(opcode&0xff));
				  PC += 4;
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(GETREGD(REGS.REG_1));
				  SETMEMBx(p, GETREGD(r)+GETMEMD(PC), GETREGB(opcode&0xff));
				  PC += 4;
				  break;
			  }
		  case 0x68: // MOV bank(REG_1)[r+x].w,r
			  r = GETMEMW(PC);
			  PC += 2;
			  if (GETREGD(REGS.REG_1) == 0)
			  {
				  SETMEMW(GETREGD(r)+GETMEMD(PC), GETREGW(opcode&0xff));
				  PC += 4;
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(GETREGD(REGS.REG_1));
				  SETMEMWx(p, GETREGD(r)+GETMEMD(PC), GETREGW(opcode&0xff));
				  PC += 4;
				  break;
			  }
		  case 0x69: // MOV bank(REG_1)[r+x],r
			  r = GETMEMW(PC);
			  PC += 2;
			  if (GETREGD(REGS.REG_1) == 0)
			  {
				  SETMEMD(GETREGD(r)+GETMEMD(PC), GETREGD(opcode&0xff));
				  PC += 4;
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(GETREGD(REGS.REG_1));
				  SETMEMDx(p, GETREGD(r)+GETMEMD(PC), GETREGD(opcode&0xff));
				  PC += 4;
				  break;
			  }
		  // The same stores with the bank chosen by REG_2.
		  case 0x6a: // MOV bank(REG_2)[r+x].b,r
			  r = GETMEMW(PC);
			  PC += 2;
			  if (GETREGD(REGS.REG_2) == 0)
			  {
				  SETMEMB(GETREGD(r)+GETMEMD(PC), GETREGB(opcode&0xff));
				  PC += 4;
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(GETREGD(REGS.REG_2));
				  SETMEMBx(p, GETREGD(r)+GETMEMD(PC), GETREGB(opcode&0xff));
				  PC += 4;
				  break;
			  }
		  case 0x6b: // MOV bank(REG_2)[r+x].w,r
			  r = GETMEMW(PC);
			  PC += 2;
			  if (GETREGD(REGS.REG_2) == 0)
			  {
				  SETMEMW(GETREGD(r)+GETMEMD(PC), GETREGW(opcode&0xff));
				  PC += 4;
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(GETREGD(REGS.REG_2));
				  SETMEMWx(p, GETREGD(r)+GETMEMD(PC), GETREGW(opcode&0xff));
				  PC += 4;
				  break;
			  }
		  case 0x6c: // MOV bank(REG_2)[r+x],r
			  r = GETMEMW(PC);
			  PC += 2;
			  if (GETREGD(REGS.REG_2) == 0)
			  {
				  SETMEMD(GETREGD(r)+GETMEMD(PC), GETREGD(opcode&0xff));
				  PC += 4;
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(GETREGD(REGS.REG_2));
				  SETMEMDx(p, GETREGD(r)+GETMEMD(PC), GETREGD(opcode&0xff));
				  PC += 4;
				  break;
			  }
		  // Stores at REG_4 plus a register plus a displacement, the write side of 0x61 to 0x63.
		  case 0x6d: // MOV [REG_4+r+x].b,r2
			  r = GETMEMW(PC);
			  PC += 2;
			  reg = GETMEMD(PC);
			  PC += 4;
			  SETMEMB(GETREGD(REGS.REG_4)+GETREGD(r)+reg, GETREGB(opcode&0xff));
			  break;
		  case 0x6e: // MOV [REG_4+r+x].w,r2
			  r = GETMEMW(PC);
			  PC += 2;
			  reg = GETMEMD(PC);
			  PC += 4;
			  SETMEMW(GETREGD(REGS.REG_4)+GETREGD(r)+reg, GETREGW(opcode&0xff));
			  break;
		  case 0x6f: // MOV [REG_4+r+x],r2
			  r = GETMEMW(PC);
			  PC += 2;
			  reg = GETMEMD(PC);
			  PC += 4;
			  SETMEMD(GETREGD(REGS.REG_4)+GETREGD(r)+reg, GETREGD(opcode&0xff));
			  break;
		  // The pointer register advances by the operand size, not by the displacement: with r at
		  // 200 and x at 8, 0x70 writes at 208 and leaves r at 201.
		  case 0x70: // MOV [r+x].b,r2, r+=1
			  r = GETMEMW(PC);
			  PC += 2;
			  reg = GETMEMD(PC);
			  PC += 4;
			  SETMEMB(GETREGD(r)+reg, GETREGB(opcode&0xff));
			  SETREGD(r,GETREGD(r)+1);
			  break;
		  case 0x71: // MOV [r+x].w,r2, r+=2
			  r = GETMEMW(PC);
			  PC += 2;
			  reg = GETMEMD(PC);
			  PC += 4;
			  SETMEMW(GETREGD(r)+reg, GETREGW(opcode&0xff));
			  SETREGD(r,GETREGD(r)+2);
			  break;
		  case 0x72: // MOV [r+x],r2, r+=4
			  r = GETMEMW(PC);
			  PC += 2;
			  reg = GETMEMD(PC);
			  PC += 4;
			  SETMEMD(GETREGD(r)+reg, GETREGD(opcode&0xff));
			  SETREGD(r,GETREGD(r)+4);
			  break;
		  // The pointer steps back before the load, undoing one 0x70 to 0x72 store of the same
		  // width.
		  case 0x73: // r-=1, MOV r2.b,[r+x]
			  r = GETMEMW(PC);
			  PC += 2;
			  reg = GETMEMD(PC);
			  PC += 4;
			  SETREGD(r,GETREGD(r)-1);
			  SETREGB(opcode&0xff,GETMEMB(GETREGD(r)+reg));
			  break;
		  case 0x74: // r-=2, MOV r2.w,[r+x]
			  r = GETMEMW(PC);
			  PC += 2;
			  reg = GETMEMD(PC);
			  PC += 4;
			  SETREGD(r,GETREGD(r)-2);
			  SETREGW(opcode&0xff,GETMEMW(GETREGD(r)+reg));
			  break;
		  case 0x75: // r-=4, MOV r2,[r+x]
			  r = GETMEMW(PC);
			  PC += 2;
			  reg = GETMEMD(PC);
			  PC += 4;
			  SETREGD(r,GETREGD(r)-4);
			  SETREGD(opcode&0xff,GETMEMD(GETREGD(r)+reg));
			  break;
		  case 0x76: // MOV r,REG_4+x
			  // GETMEMW's short result sign-extends, so the offset from REG_4 ranges from
			  // -32768 to 32767. Word 0xfff0 gives base - 16.
			  SETREGD(opcode&0xff, GETREGD(REGS.REG_4)+GETMEMW(PC));
			  PC += 2;
			  break;
		  // Finds the lowest set bit. Each register's width follows from its offset in the REGS
		  // layout: below 0x80 a dword, below 0xE0 a word, otherwise a byte, and source and
		  // destination are sized separately. Example: 0x28 gives 3 and zero gives -1; result
		  // receives the same value.
		  case 0x77: //bsf
		  {
			  short tmp;
			  int rx;
			  
			  tmp = (short) (opcode&0xff);
			  r = GETMEMW(PC);
			  PC+=2;
			  if (r<0x80) {rx=GETREGD(r); }
			  else if (r<0xe0) {rx=GETREGW(r)&0xffff;}
			  else rx=GETREGB(r)&0xff;
			  
			  if (rx==0) {result=-1;}
			  else
			  {
				  result=0;
				  while ((rx&1)==0)
				  {
					  rx>>=1;
					  result++;
				  }
			  }
			  if (tmp<0x80) SETREGD(opcode&0xff,result);
			  else if (tmp<0xe0) SETREGW(opcode&0xff,(short)result);
			  else SETREGB(opcode&0xff,(byte)result);
			  
		  } break;
		  // Zeros kregs bytes from the low-byte offset through the operand word inclusive; nothing
		  // happens when the end is below the start.
		  case 0x78: // clr seq
		      {
			      int to;
			      int from;
			      
				  r = (short) (opcode&0xff);
				  from = r;
				  r = GETMEMW(PC);
				  PC+=2;
				  to = r;
				  
				  while (from <= to) {kregs[from]=0; from++; }
		      } break;
		  case 0x79: // push
			    {
				      int to;
				      int  to2;
				      int from;
				      
					  // Bounds are inclusive byte offsets: 16 and 23 cover REG_4 and REG_5, so
					  // eight bytes are copied.
					  r = (short) (opcode&0xff);
					  from = r;
					  r = GETMEMW(PC);
					  PC+=2;
					  to = r;
					  
					  to2=GETREGD(REGS.REG_5);
					  // Copies register bytes from..to upward onto the stack at REG_5 and
					  // leaves REG_5 just past them.
					  while (from <= to) {SETMEMB(to2++,GETREGB(from));from++;}
					  SETREGD(REGS.REG_5,to2);
			    } break;
		  case 0x7a: // pop
			    {
				      short to;
				      int to2;
				      short from;
				      
					  // Bytes come back in reverse: to is filled first from the byte just below
					  // REG_5, down to from, so the bounds used for a push restore those registers
					  // exactly.
					  r = (short) (opcode&0xff);
					  from = r;
					  r = GETMEMW(PC);
					  PC+=2;
					  to = r;
					  
					  to2=GETREGD(REGS.REG_5);
					  while (from <= to) {SETREGB(to--,GETMEMB(--to2));}
					  SETREGD(REGS.REG_5,to2);
			    } break;
		  // Does nothing and consumes no operand.
		  case 0x7b: //unused
			  break;
		  // Host services chosen by the low byte; other numbers do nothing.
		  case 0x7c: // call to some sys funcs
			  switch (opcode&0xff)
			  {
			  case 0: //kint0
			  {
				  int ptr;
				  int len;
				  String kostr;
				  
				  // Logs the zero-terminated string at the kP offset in REG_15, decoded with
				  // the platform default charset. With no zero byte before the end of kP, the scan
				  // throws.
				  ptr=GETREGD(REGS.REG_15);
				  len=0;
				  while (kP[ptr+len] != 0) len++;
				  kostr=new String(kP, ptr, len);
				  Log.d("===KINT OUT===", kostr);
			  } break;
			  // Computes a CRC-32 over REG_30 bytes from offset REG_31 of the bank in REG_1, zero
			  // meaning kP, and leaves the checksum in REG_16. A range past the end of the array
			  // throws from CRC32.update.
			  case 1: //kint1 - crc32
			  {
				  int b_num;
				  int b_ofs;
				  int b_len;
				  CRC32 crc;
				  
				  b_num=GETREGD(REGS.REG_1);
				  b_ofs=GETREGD(REGS.REG_31);
				  b_len=GETREGD(REGS.REG_30);
				  
				  crc = new CRC32();
				  
				  if (b_num==0)
				  {
					  crc.update(kP, b_ofs, b_len);
				  }
				  else
				  {
					  byte[] bankData=(byte[])mP.get(b_num);
					  crc.update(bankData, b_ofs, b_len);
				  }
				  // The int cast keeps the low 32 bits of the long checksum, so values above
				  // 0x7FFFFFFF read back as negative ints.
				  SETREGD(REGS.REG_16, (int)crc.getValue());
			  }
			  break;
			  default:
				  break;
			  }
			  break;
		  // Packs result into a byte: bit 0 copies result's bit 0, bit 1 is set when result is
		  // zero, bit 2 copies bit 31, and bit 3 is signedmath. Example: result 0 in signed mode
		  // gives 0x0A.
		  case 0x7d:
			  //getflags
		      int tmp7d;
		      
		      tmp7d=result&1;
		      if (result==0) tmp7d|=2;
		      if ((result&0x80000000)!=0) tmp7d|=4; //zf sf
		      if (signedmath) tmp7d|=8;
		      SETREGB(opcode&0xff,(byte)tmp7d);
			  break;
		  // Rebuilds a result that passes the same jump tests: a clear bit 1 puts 2 into result so
		  // it is nonzero, bit 2 sets bit 31, and bit 3 sets signedmath. Example: 0x0A gives
		  // result 0 in signed mode, and 0x04 gives 0x80000002.
		  case 0x7e:
			      //setflags
			      short tmp;
			      
				  tmp = GETREGB(opcode&0xff);
				  result = (tmp&1) | (~tmp&2);
				  if ((tmp&4)!=0) result |= 0x80000000;
				  signedmath = ((tmp&8)!=0);
				  break;
		  // Each ret pops the return address from the REG_5 stack (4 bytes per entry). It
		  // then sets the register named in the low byte to 0 (0x7f..0x81) or 1 (0x82..0x84) at
		  // byte, word or dword width. result takes that value so the caller can branch on it.
		  case 0x7f: // ret
			  SETREGD(REGS.REG_5,GETREGD(REGS.REG_5)-4);
			  PC=GETMEMD(GETREGD(REGS.REG_5));
			  result=SETREGB(opcode&0xff,0);
			  break;
		  case 0x80: // ret
			  SETREGD(REGS.REG_5,GETREGD(REGS.REG_5)-4);
			  PC=GETMEMD(GETREGD(REGS.REG_5));
			  result=SETREGW(opcode&0xff,0);
			  break;
		  case 0x81: // ret
			  SETREGD(REGS.REG_5,GETREGD(REGS.REG_5)-4);
			  PC=GETMEMD(GETREGD(REGS.REG_5));
			  result=SETREGD(opcode&0xff,0);
			  break;
		  case 0x82: // ret
			  SETREGD(REGS.REG_5,GETREGD(REGS.REG_5)-4);
			  PC=GETMEMD(GETREGD(REGS.REG_5));
			  result=SETREGB(opcode&0xff,1);
			  break;
		  case 0x83: // ret
			  SETREGD(REGS.REG_5,GETREGD(REGS.REG_5)-4);
			  PC=GETMEMD(GETREGD(REGS.REG_5));
			  result=SETREGW(opcode&0xff,1);
			  break;
		  case 0x84: // ret
			  SETREGD(REGS.REG_5,GETREGD(REGS.REG_5)-4);
			  PC=GETMEMD(GETREGD(REGS.REG_5));
			  result=SETREGD(opcode&0xff,1);
			  break;
		      
		  // inc, dec, not and neg at each width all write result, so jz and js can test the new
		  // value.
		  case 0x85: // inc
			  r = (short) (opcode&0xff);
			  result=SETREGB(r,GETREGB(r)+1);
			  result|=result<<24;
			  break;
		  case 0x86: // inc
			  r = (short) (opcode&0xff);
			  result=SETREGW(r,GETREGW(r)+1);
			  result|=result<<16;
			  break;
		  case 0x87: // inc
			  r = (short) (opcode&0xff);
			  result=SETREGD(r,GETREGD(r)+1);
			  break;
		  case 0x88: // dec
			  r = (short) (opcode&0xff);
			  result=SETREGB(r,GETREGB(r)-1);
			  result|=result<<24;
			  break;
		  case 0x89: // dec
			  r = (short) (opcode&0xff);
			  result=SETREGW(r,GETREGW(r)-1);
			  result|=result<<16;
			  break;
		  case 0x8a: // dec
			  r = (short) (opcode&0xff);
			  result=SETREGD(r,GETREGD(r)-1);
			  break;
		  case 0x8b: // not
			  r = (short) (opcode&0xff);
			  result=SETREGB(r,~GETREGB(r));
			  result|=result<<24;
			  break;
		  case 0x8c: // not
			  r = (short) (opcode&0xff);
			  result=SETREGW(r,~GETREGW(r));
			  result|=result<<16;
			  break;
		  case 0x8d: // not
			  r = (short) (opcode&0xff);
			  result=SETREGD(r,~GETREGD(r));
			  break;
		  case 0x8e: // neg
			  r = (short) (opcode&0xff);
			  result=SETREGB(r,-GETREGB(r));
			  result|=result<<24;
			  break;
		  case 0x8f: // neg
			  r = (short) (opcode&0xff);
			  result=SETREGW(r,-GETREGW(r));
			  result|=result<<16;
			  break;
		  case 0x90: // neg
			  r = (short) (opcode&0xff);
			  result=SETREGD(r,-GETREGD(r));
			  break;
		  // The REG_5 stack grows upward: pushes store then advance, and pops step back then
		  // load. A byte push still uses a 2-byte slot, so 0x91 pairs with 0x94.
		  case 0x91: // push w, reg.b
			  SETMEMW(GETREGD(REGS.REG_5), GETREGB(opcode&0xff));
			  SETREGD(REGS.REG_5,GETREGD(REGS.REG_5)+2);
			  break;
		  case 0x92: // push w, reg
			  SETMEMW(GETREGD(REGS.REG_5), GETREGW(opcode&0xff));
			  SETREGD(REGS.REG_5,GETREGD(REGS.REG_5)+2);
			  break;
		  case 0x93: // push
			  SETMEMD(GETREGD(REGS.REG_5), GETREGD(opcode&0xff));
			  SETREGD(REGS.REG_5,GETREGD(REGS.REG_5)+4);
			  break;
		  case 0x94: // pop w, reg.b
			  SETREGD(REGS.REG_5,GETREGD(REGS.REG_5)-2);
			  SETREGB(opcode&0xff, GETMEMB(GETREGD(REGS.REG_5)));
			  break;
		  case 0x95: // pop w, reg
			  SETREGD(REGS.REG_5,GETREGD(REGS.REG_5)-2);
			  SETREGW(opcode&0xff, GETMEMW(GETREGD(REGS.REG_5)));
			  break;
		  case 0x96: // pop d, reg
			  SETREGD(REGS.REG_5,GETREGD(REGS.REG_5)-4);
			  SETREGD(opcode&0xff, GETMEMD(GETREGD(REGS.REG_5)));
			  break;
		  // Sign-extends the byte at the register's offset into the word at the same offset: 0x80
		  // becomes 0xFF80.
		  case 0x97: //movsx
			  SETREGW(opcode&0xff, GETREGB(opcode&0xff));
			  break;
		  // Loads from an absolute 32-bit address that follows the opcode.
		  case 0x98: // mov br, byte[x]
			  SETREGB(opcode&0xff,GETMEMB(GETMEMD(PC)));
			  PC += 4;
			  break;
		  case 0x99: // mov wr, word[x]
			  SETREGW(opcode&0xff,GETMEMW(GETMEMD(PC)));
			  PC += 4;
			  break;
		  case 0x9a: // mov dwr, dword[x]
			  SETREGD(opcode&0xff,GETMEMD(GETMEMD(PC)));
			  PC += 4;
			  break;
		  // Absolute-address loads through the bank in REG_1, zero meaning kP; 0x9e to 0xa0 do the
		  // same with REG_2.
		  case 0x9b: // mov r1, r2[x]
			  bank = GETREGD(REGS.REG_1);
			  reg = GETMEMD(PC);
			  PC += 4;
			  if (bank == 0)
			  {
				  SETREGB(opcode&0xff, GETMEMB(reg));
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(bank);
				  SETREGB(opcode&0xff, GETMEMBx(p, reg));
				  break;
			  }
		  case 0x9c: // mov r1, r2[x]
			  bank = GETREGD(REGS.REG_1);
			  reg = GETMEMD(PC);
			  PC += 4;
			  if (bank == 0)
			  {
				  SETREGW(opcode&0xff, GETMEMW(reg));
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(bank);
				  SETREGW(opcode&0xff, GETMEMWx(p, reg));
				  break;
			  }
		  case 0x9d: // mov r1, r2[x]
			  bank = GETREGD(REGS.REG_1);
			  reg = GETMEMD(PC);
			  PC += 4;
			  if (bank == 0)
			  {
				  SETREGD(opcode&0xff, GETMEMD(reg));
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(bank);
				  SETREGD(opcode&0xff, GETMEMDx(p, reg));
				  break;
			  }
		  case 0x9e: // mov r1, r2[x]
			  bank = GETREGD(REGS.REG_2);
			  reg = GETMEMD(PC);
			  PC += 4;
			  if (bank == 0)
			  {
				  SETREGB(opcode&0xff, GETMEMB(reg));
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(bank);
				  SETREGB(opcode&0xff, GETMEMBx(p, reg));
				  break;
			  }
		  case 0x9f: // mov r1, r2[x]
			  bank = GETREGD(REGS.REG_2);
			  reg = GETMEMD(PC);
			  PC += 4;
			  if (bank == 0)
			  {
				  SETREGW(opcode&0xff, GETMEMW(reg));
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(bank);
				  SETREGW(opcode&0xff, GETMEMWx(p, reg));
				  break;
			  }
		  case 0xa0: // mov r1, r2[x]
			  bank = GETREGD(REGS.REG_2);
			  reg = GETMEMD(PC);
			  PC += 4;
			  if (bank == 0)
			  {
				  SETREGD(opcode&0xff, GETMEMD(reg));
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(bank);
				  SETREGD(opcode&0xff, GETMEMDx(p, reg));
				  break;
			  }
		  // Frame-relative loads at REG_4 plus a signed 16-bit offset, as in 0x76.
		  case 0xa1: // mov r,[r+x].b
			  SETREGB(opcode&0xff, GETMEMB(GETREGD(REGS.REG_4)+GETMEMW(PC)));
			  PC += 2;
			  break;
		  case 0xa2: // mov r,[r+x].w
			  SETREGW(opcode&0xff, GETMEMW(GETREGD(REGS.REG_4)+GETMEMW(PC)));
			  PC += 2;
			  break;
		  case 0xa3: // mov r,[r+x]
			  SETREGD(opcode&0xff, GETMEMD(GETREGD(REGS.REG_4)+GETMEMW(PC)));
			  PC += 2;
			  break;
		  // Absolute-address stores; 0xa7 to 0xac are the bank versions.
		  case 0xa4: // mov [x].b,r
			  SETMEMB(GETMEMD(PC),GETREGB(opcode&0xff));
			  PC += 4;
			  break;
		  case 0xa5: // mov [x].w,r
			  SETMEMW(GETMEMD(PC),GETREGW(opcode&0xff));
			  PC += 4;
			  break;
		  case 0xa6: // mov [x],r
			  SETMEMD(GETMEMD(PC),GETREGD(opcode&0xff));
			  PC += 4;
			  break;
		  case 0xa7: // mov r2[x],r1
			  bank = GETREGD(REGS.REG_1);
			  reg = GETMEMD(PC);
			  PC += 4;
			  if (bank == 0)
			  {
				  SETMEMB(reg,GETREGB(opcode&0xff));
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(bank);
				  SETMEMBx(p,reg,GETREGB(opcode&0xff));
				  break;
			  }
		  case 0xa8: // mov r2[x],r1
			  bank = GETREGD(REGS.REG_1);
			  reg = GETMEMD(PC);
			  PC += 4;
			  if (bank == 0)
			  {
				  SETMEMW(reg,GETREGW(opcode&0xff));
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(bank);
				  SETMEMWx(p,reg,GETREGW(opcode&0xff));
				  break;
			  }
		  case 0xa9: // mov r2[x],r1
			  bank = GETREGD(REGS.REG_1);
			  reg = GETMEMD(PC);
			  PC += 4;
			  if (bank == 0)
			  {
				  SETMEMD(reg,GETREGD(opcode&0xff));
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(bank);
				  SETMEMDx(p,reg,GETREGD(opcode&0xff));
				  break;
			  }
		  case 0xaa: // mov r2[x],r1
			  bank = GETREGD(REGS.REG_2);
			  reg = GETMEMD(PC);
			  PC += 4;
			  if (bank == 0)
			  {
				  SETMEMB(reg,GETREGB(opcode&0xff));
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(bank);
				  SETMEMBx(p,reg,GETREGB(opcode&0xff));
				  break;
			  }
		  case 0xab: // mov r2[x],r1
			  bank = GETREGD(REGS.REG_2);
			  reg = GETMEMD(PC);
			  PC += 4;
			  if (bank == 0)
			  {
				  SETMEMW(reg,GETREGW(opcode&0xff));
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(bank);
				  SETMEMWx(p,reg,GETREGW(opcode&0xff));
				  break;
			  }
		  case 0xac: // mov r2[x],r1
			  bank = GETREGD(REGS.REG_2);
			  reg = GETMEMD(PC);
			  PC += 4;
			  if (bank == 0)
			  {
				  SETMEMD(reg,GETREGD(opcode&0xff));
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(bank);
				  SETMEMDx(p,reg,GETREGD(opcode&0xff));
				  break;
			  }
		  // Frame-relative stores at REG_4 plus a signed 16-bit offset.
		  case 0xad: // mov [r+x].b,r
			  SETMEMB(GETREGD(REGS.REG_4)+GETMEMW(PC),GETREGB(opcode&0xff));
			  PC += 2;
			  break;
		  case 0xae: // mov [r+x].w,r
			  SETMEMW(GETREGD(REGS.REG_4)+GETMEMW(PC),GETREGW(opcode&0xff));
			  PC += 2;
			  break;
		  case 0xaf: // mov [r+x],r
			  SETMEMD(GETREGD(REGS.REG_4)+GETMEMW(PC),GETREGD(opcode&0xff));
			  PC += 2;
			  break;
		  // Indexed jump. The table address follows the opcode; the table's first dword is the
		  // highest index, and the target addresses follow it. Example: a table at T holding 2,
		  // A0, A1, A2 sends index 1 to A1 at T+8, and index 9 is clamped to 2 and goes to A2.
		  case 0xb0: //bswitch.b
		  {
			  int index;
			  int table;
			  int lastIndex;
			  int entry;
			  
			  index = GETREGB(opcode&0xff);
			  table = GETMEMD(PC);
			  lastIndex = GETMEMD(table);
			  // index past the table size selects the last entry
			  if (index > lastIndex) index = lastIndex;
			  entry = index + 1;
			  
			  table += entry*4;
			  PC = GETMEMD(table);
		  } break;
		  case 0xb1: // bswitch.w
		      {
			      int index;
			      int table;
			      int lastIndex;
			      int entry;
			      
				  index = GETREGW(opcode&0xff);
					table = GETMEMD(PC);
					lastIndex = GETMEMD(table);
					if (index > lastIndex) index = lastIndex;
					entry = index + 1;
				  
					table += entry*4;
					PC = GETMEMD(table);
		      } break;
		  case 0xb2: //bswitch.d
		      {
			      int index;
			      int table;
			      int lastIndex;
			      int entry;
			      
				  index = GETREGD(opcode&0xff);
					table = GETMEMD(PC);
					lastIndex = GETMEMD(table);
					if (index > lastIndex) index = lastIndex;
					entry = index + 1;
				  
					table += entry*4;
					PC = GETMEMD(table);
		      } break;
		      
		  // Value search. The table holds a pair count N, then N pairs of value and address, then
		  // a default address. Example with N 2 at T: matching the second value stops after
		  // comparing T+12 and takes the address at T+16, while no match leaves the pointer at
		  // T+20, the default. The byte register is sign-extended before each compare.
		  case 0xb3: // switch-table.b
		      {
			      int value;
			      int table;
			      int pairs;
			      int pair;
				  
				  value = GETREGB(opcode&0xff);
					table = GETMEMD(PC);
					pairs = GETMEMD(table);
					table += 4;
					// entries are (value, address) pairs; the default address follows them
					for (pair=pairs; pair!=0; pair--)
					{
						if (value==GETMEMD(table))
						{
							table += 4;
							break;
						}
						table+=8;
					}
					PC = GETMEMD(table);
		      } break;
		  case 0xb4: // switch-table.w
		      
		      {
			      int value;
			      int table;
			      int pairs;
			      int pair;
				  
				  value = GETREGW(opcode&0xff);
					table = GETMEMD(PC);
					pairs = GETMEMD(table);
					table += 4;
					for (pair=pairs; pair!=0; pair--)
					{
						if (value==GETMEMD(table))
						{
							table += 4;
							break;
						}
						table+=8;
					}
					PC = GETMEMD(table);
		      } break;
		  case 0xb5: // switch-table.d
		      
		      {
			      int value;
			      int table;
			      int pairs;
			      int pair;
				  
				  value = GETREGD(opcode&0xff);
					table = GETMEMD(PC);
					pairs = GETMEMD(table);
					table += 4;
					for (pair=pairs; pair!=0; pair--)
					{
						if (value==GETMEMD(table))
						{
							table += 4;
							break;
						}
						table+=8;
					}
					PC = GETMEMD(table);
		      } break;
		      
		  case 0xb6: // call r+x
			  reg = GETREGD(opcode&0xff) + GETMEMD(PC);
			  PC += 4;
			  // The return address is the one after the 4-byte displacement. It goes on the
			  // REG_5 stack, which 0xfd and 0x7f..0x84 pop.
			  SETMEMD(GETREGD(REGS.REG_5), PC);
			  SETREGD(REGS.REG_5,GETREGD(REGS.REG_5)+4);
			  PC = reg;
			  break;
		  // Calls the address stored in memory at register plus displacement, pushing the return
		  // address on the REG_5 stack as 0xb6 does.
		  case 0xb7: // call [r+x]
			  reg = GETMEMD(GETREGD(opcode&0xff) + GETMEMD(PC));
			  PC += 4;
			  SETMEMD(GETREGD(REGS.REG_5), PC);
			  SETREGD(REGS.REG_5,GETREGD(REGS.REG_5)+4);
			  PC = reg;
			  break;
		  // 0xb8 and 0xb9 sign-extend in place: a byte 0xFF or a word 0xFFFF becomes 0xFFFFFFFF.
		  case 0xb8: // ext b,d
			  SETREGD(opcode&0xff,GETREGB(opcode&0xff));
			  break;
		  case 0xb9: // ext d,w
			  SETREGD(opcode&0xff,GETREGW(opcode&0xff));
			  break;
		  // Immediates: the byte form still takes a 2-byte slot and keeps its low byte, the word
		  // form takes 2 bytes and the dword form 4.
		  case 0xba: // mov r.b,imm
			  SETREGB(opcode&0xff,(byte)GETMEMW(PC));
			  PC += 2;
			  break;
		  case 0xbb: // mov r.w,imm
			  SETREGW(opcode&0xff,GETMEMW(PC));
			  PC += 2;
			  break;
		  case 0xbc: // mov r,imm
			  SETREGD(opcode&0xff,GETMEMD(PC));
			  PC += 4;
			  break;
		  // Shift counts come from the immediate word, masked to the operand width; the shifts and
		  // rotates here all set result.
		  case 0xbd: // sal reg,#b
			  r = (short) (opcode&0xff);
			  result=SETREGB(r, (byte) (GETREGB(r) << (byte)(GETMEMW(PC)&0x7)));
			  PC += 2;
			  result|=result<<24;
			  break;
		  case 0xbe: // sal reg,imm w
			  r = (short) (opcode&0xff);
			  result=SETREGW(r,(short)(GETREGW(r) << (byte) (GETMEMW(PC)&0x0f)));
			  PC += 2;
			  result|=result<<16;
			  break;
		  case 0xbf: // sal reg,imm d
			  r = (short) (opcode&0xff);
			  result=SETREGD(r,GETREGD(r) << (byte) (GETMEMW(PC)&0x1f));
			  PC += 2;
			  break;
		  case 0xc0: // sar reg, imm byte
			  r = (short) (opcode&0xff);
			  byte contr;
			  contr=(byte) (GETMEMW(PC)&0x07);
			  PC += 2;
			  if (signedmath) result=SETREGB(r,(byte) (GETREGB(r) >> contr));
			  else result=SETREGB(r,(byte)((GETREGB(r)&0xff) >> contr));
			  result|=result<<24;
			  break;
		  case 0xc1: // sar reg, imm word
			  r = (short) (opcode&0xff);
			  short contrw;
			  contrw = (short) (GETMEMW(PC)&0x0f);
			  PC += 2;
			  if (signedmath) result=SETREGW(r,(short) (GETREGW(r) >> contrw));
			  else result=SETREGW(r,((GETREGW(r)&0xffff) >> contrw));
			  result|=result<<16;
			  break;
		  // The unsigned dword shift uses the same one-logical-step method as ExecKE4's 0x08.
		  case 0xc2: // sar reg, imm dword
			  r = (short) (opcode&0xff);
			  contrw = (short) (GETMEMW(PC)&0x1f);
			  PC += 2;
			  reg = GETREGD(r);
			  if (contrw!=0)
			  {
				  if (signedmath) result = reg >> contrw;
				  else
				  {
					  reg >>= 1;
					  reg &= 0x7fffffff;
					  if (--contrw!=0) result = reg >> contrw;
					  else result = reg;
				  }
			  }
			  else result = reg;

			  SETREGD(r, result);
			  break;
		  // Rotates left with the count masked to 0 through 7.
		  case 0xc3: // rol reg, imm byte
			  r = (short) (opcode&0xff);
			  contrw = (short) (GETMEMW(PC)&0x07);
			  PC += 2;
			  contr=GETREGB(r);
			  while (contrw--!=0)
			  {
				  if ((contr&0x80)!=0) { contr<<=1; contr|=1; }
				  else contr<<=1;
			  }
			  result=SETREGB(r,contr);
			  result|=result<<24;
			  break;
		  // Word rotate; tmp is the short declared in the 0x7e case, usable here because every
		  // case shares the switch's scope. The count is masked to 0 through 31.
		  case 0xc4: // rol reg, imm word
			  r = (short) (opcode&0xff);
			  contr = (byte) (GETMEMW(PC)&0x1f);
			  PC += 2;
			  tmp=GETREGW(r);
			  while (contr-->0)
			  {
				  if ((tmp&0x8000)!=0) { tmp<<=1; tmp|=1; }
				  else tmp<<=1;
			  }
			  result=SETREGW(r,tmp);
			  result|=result<<16;
			  break;
		  // Dword rotate: each step copies the old bit 31 into bit 0.
		  case 0xc5: // rol reg, imm dword
			  r = (short) (opcode&0xff);
			  reg = GETREGD(r);
			  
			  contrw = (short) (GETMEMW(PC)&0x1f);
			  PC += 2;
			  while (contrw-->0)
			  {
				  int tmp32;
				  tmp32=reg;
				  reg<<=1;
				  if ((tmp32&0x80000000)!=0) reg |= 1;
			  }
			  result=SETREGD(r,reg);
			  break;
		  // Byte rotate right held in the short tmp: a set low bit makes the value negative
		  // through the byte cast, and the 0xff mask on later steps keeps that sign from
		  // spreading. Example: 0x03 becomes 0x81.
		  case 0xc6: // ror reg, imm byte
			  r = (short) (opcode&0xff);
			  contrw = (short) (GETMEMW(PC)&0x07);
			  PC += 2;
			  tmp=GETREGB(r);
			  while (contrw--!=0)
			  {
				  if ((tmp&1)!=0) { tmp=(byte) ((tmp>>1)|0x80); }
				  else tmp=(short) ((tmp&0xff)>>1);
			  }
			  result=SETREGB(r,tmp);
			  result|=result<<24;
			  break;
		  case 0xc7: // ror reg, imm word
			  r = (short) (opcode&0xff);
			  contr = (byte) (GETMEMW(PC)&0x1f);
			  PC += 2;
			  tmp=GETREGW(r);
			  while (contr-->0)
			  {
				  if ((tmp&1)!=0) { tmp=(short) ((tmp>>1)|0x8000); }
				  else tmp=(short) ((tmp&0xffff)>>1);
			  }
			  result=SETREGW(r,tmp);
			  result|=result<<16;
			  break;
		  // Dword rotate right with >>> so only the saved low bit reaches bit 31.
		  case 0xc8: // ror reg, imm dword
			  r = (short) (opcode&0xff);
			  reg = GETREGD(r);
			  
			  contrw = (short) (GETMEMW(PC)&0x1f);
			  PC += 2;
			  while (contrw-->0)
			  {
				  int tmp32;
				  tmp32=reg;
				  reg>>>=1;
				  if ((tmp32&1)!=0) reg |= 0x80000000;
			  }
			  result=SETREGD(r,reg);
			  break;
		  // Immediate add, multiply and OR leave result alone; a byte immediate is the low byte of
		  // its word, sign-extended.
		  case 0xc9: // add imm byte
			  r = (short) (opcode&0xff);
			  SETREGB(r,(byte) (GETREGB(r)+(byte)GETMEMW(PC)));
			  PC += 2;
			  break;
			  
		  case 0xca: // add imm word
			  r = (short) (opcode&0xff);
			  SETREGW(r,(GETREGW(r)+GETMEMW(PC)));
			  PC += 2;
			  break;
		  case 0xcb: // add imm dword
			  r = (short) (opcode&0xff);
			  SETREGD(r,(GETREGD(r)+GETMEMD(PC)));
			  PC += 4;
			  break;
		  // Immediate subtract sets result; in unsigned mode it subtracts the zero-extended low
		  // bytes and may set bit 31 as ExecKE4's 0x12 does. Only the low byte is stored.
		  case 0xcc: // sub imm byte
			  r = (short) (opcode&0xff);
			  result=GETREGB(r);
			  tmp=GETMEMW(PC);
			  PC += 2;
			  if (signedmath) result-=tmp;
			  else
			  {
				  result = (result&0xff) - (tmp&0xff);
				  if ((GETREGB(r)>=0 && tmp<0) || (result<0 && (GETREGB(r)>=0 || tmp<0))) result|=0x80000000;
			  }
			  SETREGB(r, (byte) result);
			  break;
		  case 0xcd: // sub imm word
			  r = (short) (opcode&0xff);
			  result=GETREGW(r);
			  tmp=GETMEMW(PC);
			  PC += 2;
			  if (signedmath) result-=tmp;
			  else
			  {
				  result = (result&0xffff) - (tmp&0xffff);
				  if ((GETREGW(r)>=0 && tmp<0) || (result<0 && (GETREGW(r)>=0 || tmp<0))) result|=0x80000000;
			  }
			  SETREGW(r, (short) result);
			  break;
		  // qresult and qreg, declared here, are reused as long temporaries by the dword divide,
		  // remainder and compare cases further down.
		  case 0xce: // sub imm dword
			  r = (short) (opcode&0xff);
			  long qresult = GETREGD(r);
			  long qreg = GETMEMD(PC);
			  PC += 4;
			  if (signedmath) result = (int) (qresult - qreg);
			  else
			  {
				  result = (int) ((qresult&0xffffffffL) - (qreg&0xffffffffL));
				  if ((qresult>=0 && qreg<0) || (result<0 && (qresult>=0 || qreg<0))) result|=0x80000000;
			  }
			  SETREGD(r, result);
			  break;
		  case 0xcf: // mul imm byte
			  r = (short) (opcode&0xff);
			  SETREGB(r,GETREGB(r)*(byte)GETMEMW(PC));
			  PC += 2;
			  break;
		  case 0xd0: // mul imm word
			  r = (short) (opcode&0xff);
			  SETREGW(r,GETREGW(r)*GETMEMW(PC));
			  PC += 2;
			  break;
		  case 0xd1: // mul imm dword
			  r = (short) (opcode&0xff);
			  SETREGD(r,GETREGD(r)*GETMEMD(PC));
			  PC += 4;
			  break;
		  // Immediate divide and remainder split on signedmath as the register forms do; a zero
		  // immediate throws ArithmeticException.
		  case 0xd2: // div imm byte
			  r = (short) (opcode&0xff);
			  contr = (byte) GETMEMW(PC);
			  PC += 2;
			  if (signedmath) SETREGB(r,(byte)(GETREGB(r)/contr));
			  else SETREGB(r,(byte)((GETREGB(r)&0xff)/(contr&0xff)));
			  break;
		  case 0xd3: // div imm word
			  r = (short) (opcode&0xff);
			  contrw = GETMEMW(PC);
			  PC += 2;
			  if (signedmath) SETREGW(r,(short)(GETREGW(r)/contrw));
			  else SETREGW(r,(short)((GETREGW(r)&0xffff)/(contrw&0xffff)));
			  break;
		  case 0xd4: // div imm dword
			  r = (short) (opcode&0xff);
			  reg = GETMEMD(PC);
			  PC += 4;
			  if (signedmath) SETREGD(r,(int)((qresult=GETREGD(r))/reg));
			  else SETREGD(r,(int)((qresult=(GETREGD(r)&0xffffffffL))/(reg&0xffffffffL)));
			  break;
		  case 0xd5: // mod imm byte
			  r = (short) (opcode&0xff);
			  contr = (byte) GETMEMW(PC);
			  PC += 2;
			  if (signedmath) SETREGB(r,(byte)(GETREGB(r)%contr));
			  else SETREGB(r,(byte)((GETREGB(r)&0xff) % (contr&0xff)));
			  break;
		  case 0xd6: // mod imm word
			  r = (short) (opcode&0xff);
			  contrw = GETMEMW(PC);
			  PC += 2;
			  if (signedmath) SETREGW(r,(short)(GETREGW(r)%contrw));
			  else SETREGW(r,(short)((GETREGW(r)&0xffff)%(contrw&0xffff)));
			  break;
		  case 0xd7: // mod imm dword
			  r = (short) (opcode&0xff);
			  reg = GETMEMD(PC);
			  PC += 4;
			  if (signedmath) SETREGD(r,(int)((qresult=GETREGD(r))%reg));
			  else SETREGD(r,(int)((qresult=(GETREGD(r)&0xffffffffL))%(reg&0xffffffffL)));
			  break;
		  case 0xd8: // or imm byte
			  r = (short) (opcode&0xff);
			  SETREGB(r,(GETREGB(r)|(byte)GETMEMW(PC)));
			  PC += 2;
			  break;
		  case 0xd9: // or imm word
			  r = (short) (opcode&0xff);
			  SETREGW(r,(GETREGW(r)|GETMEMW(PC)));
			  PC += 2;
			  break;
		  case 0xda: // or imm dword
			  r = (short) (opcode&0xff);
			  SETREGD(r,(GETREGD(r)|GETMEMD(PC)));
			  PC += 4;
			  break;
		  // Immediate AND, unlike OR, sets result.
		  case 0xdb: // and imm byte
			  r = (short) (opcode&0xff);
			  result = GETREGB(r);
			  result&=0xff;
			  result &= GETMEMW(PC)&0xff;
			  result=SETREGB(r,(byte)result);
			  PC += 2;
			  result|=result<<24;
			  break;

		  case 0xdc: // and imm word
			  r = (short) (opcode&0xff);
			  result=SETREGW(r,(short)((GETREGW(r)&0xffff) & (GETMEMW(PC)&0xffff)));
			  PC += 2;
			  result|=result<<16;
			  break;
		  case 0xdd: // and imm dword
			  r = (short) (opcode&0xff);
			  result=SETREGD(r,GETREGD(r)&GETMEMD(PC));
			  PC += 4;
			  break;
		  case 0xde: // xor imm byte
			  r = (short) (opcode&0xff);
			  result=SETREGB(r,(byte)(GETREGB(r)^(byte)GETMEMW(PC)));
			  PC += 2;
			  result|=result<<24;
			  break;
		  case 0xdf: // xor imm word
			  r = (short) (opcode&0xff);
			  result=SETREGW(r,(short)(GETREGW(r)^GETMEMW(PC)));
			  PC += 2;
			  result|=result<<16;
			  break;
		  case 0xe0: // xor imm dword
			  r = (short) (opcode&0xff);
			  result=SETREGD(r,GETREGD(r)^GETMEMD(PC));
			  PC += 4;
			  break;
		  // Immediate compare: subtract as in 0xcc to 0xce, but only result changes.
		  case 0xe1: // cmp imm byte
			  r = (short) (opcode&0xff);
			  result=GETREGB(r);
			  tmp=GETMEMW(PC);
			  PC += 2;
			  if (signedmath) result-=tmp;
			  else
			  {
				  result = (result&0xff) - (tmp&0xff);
				  if ((GETREGB(r)>=0 && tmp<0) || (result<0 && (GETREGB(r)>=0 || tmp<0))) result|=0x80000000;
			  }
			  break;
		  case 0xe2: // cmp imm word
			  r = (short) (opcode&0xff);
			  result=GETREGW(r);
			  tmp=GETMEMW(PC);
			  PC += 2;
			  if (signedmath) result-=tmp;
			  else
			  {
				  result = (result&0xffff) - (tmp&0xffff);
				  if ((GETREGW(r)>=0 && tmp<0) || (result<0 && (GETREGW(r)>=0 || tmp<0))) result|=0x80000000;
			  }
			  break;
		  case 0xe3: // cmp imm dword
			  r = (short) (opcode&0xff);
			  qresult = GETREGD(r);
			  qreg = GETMEMD(PC);
			  PC += 4;
			  if (signedmath) result = (int)(qresult - qreg);
			  else
			  {
				  result = (int)((qresult&0xffffffffL) - (qreg&0xffffffffL));
				  if ((qresult>=0 && qreg<0) || (result<0 && (qresult>=0 || qreg<0))) result|=0x80000000;
			  }
			  break;
		  // Immediate test: AND into result only.
		  case 0xe4: // test imm byte
			  result = (byte) (GETREGB(opcode&0xff)&(byte)GETMEMW(PC));
			  PC += 2;
			  result|=result<<24;
			  break;
		  case 0xe5: // test imm word
			  result = (short) (GETREGW(opcode&0xff)&GETMEMW(PC));
			  PC += 2;
			  result|=result<<16;
			  break;
		  case 0xe6: // test imm dword
			  result = GETREGD(opcode&0xff)&GETMEMD(PC);
			  PC += 4;
			  break;
		  // Absolute jump to the dword after the opcode.
		  case 0xe7: // jmp addr
			  PC=GETMEMD(PC);
			  break;
		  // Short jumps take their offset from the low 9 bits of the opcode, in 2-byte units from
		  // the word after the opcode. Bit 8 is the low bit of the high byte, so 0xe8 has it clear
		  // and jumps forward, while 0xe9 has it set and the OR sign-extends it: 0xE805 advances
		  // 10 bytes, and 0xE9FE gives -2 and goes back 4.
		  case 0xe8: // jz addr
			  if (result == 0)
			  {
				  PC += (opcode&0x1ff)*2;
			  }
			  break;
		  case 0xe9: // jz addr (minus)
			  if (result == 0)
			  {
				  PC += ((opcode&0x1ff)|0xfffffe00)*2;
			  }
			  break;
		  case 0xea: // jnz addr
			  if (result != 0)
			  {
				  PC += (opcode&0x1ff)*2;
			  }
			  break;
		  case 0xeb: // jnz addr (minus)
			  if (result != 0)
			  {
				  PC += ((opcode&0x1ff)|0xfffffe00)*2;
			  }
			  break;
		  // The later pairs use the same encoding: js tests bit 31 set, jle zero or bit 31, jg
		  // neither, jns bit 31 clear, jnc bit 0 clear and jb bit 0 set.
		  case 0xec: //js
			  if ((result&0x80000000) != 0)
			  {
				  PC += (opcode&0x1ff)*2;
			  }
			  break;
		  case 0xed: //js - address minus
			  if ((result&0x80000000) != 0)
			  {
				  PC += ((opcode&0x1FF)|0xfffffe00)*2;
			  }
			  break;
		  case 0xee: //jle
			  if (result==0 || (result&0x80000000)!=0)
			  {
				  PC += (opcode&0x1ff)*2;
			  }
			  break;
		  case 0xef: //jle - minus
			  if (result==0 || (result&0x80000000)!=0)
			  {
				  PC += ((opcode&0x1FF)|0xfffffe00)*2;
			  }
			  break;
		  case 0xf0: //jg
			  if (result!=0 && (result&0x80000000)==0)
			  {
				  PC += (opcode&0x1ff)*2;
			  }
			  break;
		  case 0xf1: //jg - minus
			  if (result!=0 && (result&0x80000000)==0)
			  {
				  PC += ((opcode&0x1FF)|0xfffffe00)*2;
			  }
			  break;
		  case 0xf2: // jns
			  if ((result&0x80000000)==0)
			  {
				  PC += (opcode&0x1ff)*2;
			  }
			  break;
		  case 0xf3: // jns - minus
			  if ((result&0x80000000)==0)
			  {
				  PC += ((opcode&0x1FF)|0xfffffe00)*2;
			  }
			  break;
		  case 0xf4: //jnc
			  if ((result&0x01)==0)
			  {
				  PC += (opcode&0x1ff)*2;
			  }
			  break;
		  case 0xf5: //jnc (minus)
			  if ((result&0x01)==0)
			  {
				  PC += ((opcode&0x1FF)|0xfffffe00)*2;
			  }
			  break;
		  case 0xf6: // jb addr
			  if ((result&0x01)!=0)
			  {
				  PC += (opcode&0x1ff)*2;
			  }
			  break;
		  case 0xf7: // jb addr (minus)
			  if ((result&0x01)!=0)
			  {
				  PC += ((opcode&0x1FF)|0xfffffe00)*2;
			  }
			  break;
		  // Unconditional short jump.
		  case 0xf8: // jmp addr
			  PC += (opcode&0x1ff)*2;
			  break;
		  case 0xf9: // jmp addr (minus)
			  PC += ((opcode&0x1FF)|0xfffffe00)*2;
			  break;
		  case 0xfa: // int
			  // REG_3 still holds this instruction's address during the call, and any change
			  // sysfunc makes to it is overwritten when the loop stores PC.
			  sysfunc.exec(opcode&0xff);
			  break;
		  // The 4 bytes after the opcode are read as a target and skipped before the mode is
		  // looked at. Programs whose header major revision, read back from kP, is below 3 have
		  // the mode cleared to 0, which makes every 0xfb a plain call.
		  case 0xfb: //CALL
		    {
			    int to;
		      
			      to = GETMEMD(PC);
				  PC += 4;
				  if (GETMEMB(CMD.KHDR_MAJOR_INTERP_REV)<3)
				  {
					  opcode&=0xff00;
				  }
				  switch (opcode&0xff)
				  {
				  // Mode 0 pushes the return address, the word after the target, onto the REG_5
				  // stack.
				  case 0: // imm addr
					  SETMEMD(GETREGD(REGS.REG_5),PC);
					  SETREGD(REGS.REG_5,GETREGD(REGS.REG_5)+4);
					  PC=to;
					  break;
				  // Modes 2 to 6 jump without saving a return address. PC first steps back over
				  // the 4 bytes, which are then reread as a register word and displacements: in
				  // mode 3 the word at PC names the register and the dword at PC+2 is added to it.
				  case 2: // [r]
					  PC -= 4;
					  PC=GETMEMD(GETREGD(GETMEMW(PC)));
					  break;
				  case 3: // [r+x]
					  PC -= 4;
					  reg = GETREGD(GETMEMW(PC));
					  PC=GETMEMD(GETMEMD(PC+2)+reg);
					  break;
				  case 4: //word[word]
					  PC -= 4;
					  PC=GETMEMD(GETMEMD(PC));
					  break;
				  case 5: // word[r+expr]
					  PC -= 4;
					  reg = GETREGD(GETMEMW(PC));
					  PC+=2;
					  reg+= GETMEMD(PC);
					  PC=GETMEMD(GETMEMD(PC+4)+reg);
					  break;
				  case 6: //[r1+r2]
					  PC -= 4;
					  r = GETMEMW(PC);
					  PC=GETMEMD(GETREGD(r&0xff)+GETREGD((r>>8)&0xff));
					  break;
				  // Modes 8 to 15 jump to the target when the condition on result holds and
				  // otherwise continue after it; modes 1, 7 and those above 15 only skip the
				  // target.
				  case 8: // jz imm_addr
					  if (result == 0) {
						  PC = to;
					  }
					  break;
				  case 9: // jnz imm_addr
					  if (result != 0) {
						  PC = to;
					  }
					  break;
				  case 10: // js imm_addr
					  if ((result&0x80000000)!=0)
					  {
						  PC = to;
					  }
					  break;
				  case 11: // jle imm_addr
					  if (result==0 || (result&0x80000000)!=0)
					  {
						  PC = to;
					  }
					  break;
				  case 12: // jg imm_addr
					  if (result!=0 && (result&0x80000000)==0)
					  {
						  PC = to;
					  }
					  break;
				  case 13: // jns addr
					  if ((result&0x80000000)==0)
					  {
						  PC = to;
					  }
					  break;
				  case 14: // jnc addr
					  if ((result&0x01)==0)
					  {
						  PC = to;
					  }
					  break;
				  case 15: // jb addr
					  if ((result&0x01)!=0)
					  {
						  PC = to;
					  }
					  break;
				  default:
					  break;
				  }
		    }
		    
			  break;
		  // Calls the address stored at the absolute address that follows, pushing the return
		  // address on the REG_5 stack.
		  case 0xfc:
			  //call [word]
			  int ofn;
			  ofn=GETMEMD(GETMEMD(PC));
			  PC += 4;
			  SETMEMD(GETREGD(REGS.REG_5), PC);
			  SETREGD(REGS.REG_5,GETREGD(REGS.REG_5)+4);
			  PC = ofn;
			  break;
		  // Returns through the REG_5 stack, matching 0xb6, 0xb7, 0xfc and 0xfb mode 0.
		  case 0xfd: //RET
			  SETREGD(REGS.REG_5,GETREGD(REGS.REG_5)-4);
			  PC=GETMEMD(GETREGD(REGS.REG_5));
			  break;
		  case 0xfe: //MISC
			  switch (opcode&0xff)
			  {
			  case 0:
				  GETMEMW(PC);
				  GETMEMW(PC+2);
				  GETMEMW(PC+4);
				  GETMEMW(PC+6);
				  break;
			  case 2: // kexit
				  killpgm|=1;
				  // PC moves back onto this instruction, so REG_3 is left pointing at it and
				  // running again stops here at once.
				  PC-=2;
				  break;
			  // Like kexit but sets bit 2, which ExecKE clears on return, so only the current
			  // message ends.
			  case 3: // kabort
				  killpgm|=4;
				  PC-=2;
				  break;
			  // Example: with REG_5 0x2000, REG_4 0x1F00 and a size word of 16, the old REG_4 is
			  // saved at 0x2000, REG_4 becomes 0x2004 and REG_5 0x2014. The size word is signed,
			  // so 0xFFF0 would move REG_5 down by 16.
			  case 4: // enter frame
				  SETMEMD(GETREGD(REGS.REG_5), GETREGD(REGS.REG_4));
				  SETREGD(REGS.REG_5,GETREGD(REGS.REG_5)+4);
				  SETREGD(REGS.REG_4,GETREGD(REGS.REG_5));
				  SETREGD(REGS.REG_5,GETREGD(REGS.REG_5)+GETMEMW(PC));
				  PC+=2;
				  break;
			  // Undoes enter frame: REG_5 drops back to the saved slot just below REG_4 and REG_4
			  // reloads from it, restoring 0x2000 and 0x1F00 in the example above.
			  case 5: // leave frame
				  SETREGD(REGS.REG_5,GETREGD(REGS.REG_4)-4);
				  SETREGD(REGS.REG_4,GETMEMD(GETREGD(REGS.REG_5)));
				  break;
			  // The mode persists across messages, since signedmath is static and KEmsg does not
			  // reset it.
			  case 6: // unsigned
				  signedmath=false;
				  break;
			  case 7: // signed
				  signedmath=true;
				  break;

			  // 16-18: pre-decrement byte pointer register, load
			  case 16: r = GETMEMW(PC);
			  		// In 16 to 33 the operand word's low byte names a byte register holding a
			  		// kregs offset, and the high byte names the data register; the pointer steps
			  		// by the access width. Example: a pointer byte of 0x20 makes 19 read the byte
			  		// at kregs offset 32, the start of REG_8.
			  		PC+=2;
			  		SETREGB(r&0xff,GETREGB(r&0xff)-1);
			  		SETREGB(r>>8&0xff,GETREGB(GETREGB(r&0xff)));
			  		break;
			  case 17: r = GETMEMW(PC);
						PC+=2;
						SETREGB(r&0xff,GETREGB(r&0xff)-2);
						SETREGW(r>>8&0xff,GETREGW(GETREGB(r&0xff)));
						break;
			  case 18: r = GETMEMW(PC);
						PC+=2;
						SETREGB(r&0xff,GETREGB(r&0xff)-4);
						SETREGD(r>>8&0xff,GETREGD(GETREGB(r&0xff)));
						break;

			  // 19-21: load through byte pointer register
			  case 19: r = GETMEMW(PC);
			  		PC+=2;
			  		SETREGB(r>>8&0xff,GETREGB(GETREGB(r&0xff)));
			  		break;
			  case 20: r = GETMEMW(PC);
						PC+=2;
						SETREGW(r>>8&0xff,GETREGW(GETREGB(r&0xff)));
						break;
			  case 21: r = GETMEMW(PC);
						PC+=2;
						SETREGD(r>>8&0xff,GETREGD(GETREGB(r&0xff)));
						break;

			  // 22-24: load, post-increment byte pointer register
			  case 22: r = GETMEMW(PC);
						PC+=2;
						SETREGB(r>>8&0xff,GETREGB(GETREGB(r&0xff)));
						SETREGB(r&0xff,GETREGB(r&0xff)+1);
						break;
			  case 23: r = GETMEMW(PC);
						PC+=2;
						SETREGW(r>>8&0xff,GETREGW(GETREGB(r&0xff)));
						SETREGB(r&0xff,GETREGB(r&0xff)+2);
						break;
			  case 24: r = GETMEMW(PC);
						PC+=2;
						SETREGD(r>>8&0xff,GETREGD(GETREGB(r&0xff)));
						SETREGB(r&0xff,GETREGB(r&0xff)+4);
						break;

			  // 25-27: pre-decrement byte pointer register, store
			  case 25: r = GETMEMW(PC);
			  		PC+=2;
			  		SETREGB(r&0xff,GETREGB(r&0xff)-1);
			  		SETREGB(GETREGB(r&0xff),GETREGB(r>>8&0xff));
			  		break;
			  case 26: r = GETMEMW(PC);
						PC+=2;
						SETREGB(r&0xff,GETREGB(r&0xff)-2);
						SETREGW(GETREGB(r&0xff),GETREGW(r>>8&0xff));
						break;
			  case 27: r = GETMEMW(PC);
						PC+=2;
						SETREGB(r&0xff,GETREGB(r&0xff)-4);
						SETREGD(GETREGB(r&0xff),GETREGD(r>>8&0xff));
						break;

			  // 28-30: store through byte pointer register
			  case 28: r = GETMEMW(PC);
			  		PC+=2;
			  		SETREGB(GETREGB(r&0xff),GETREGB(r>>8&0xff));
			  		break;
			  case 29: r = GETMEMW(PC);
						PC+=2;
						SETREGW(GETREGB(r&0xff),GETREGW(r>>8&0xff));
						break;
			  case 30: r = GETMEMW(PC);
						PC+=2;
						SETREGD(GETREGB(r&0xff),GETREGD(r>>8&0xff));
						break;

			  // 31-33: store, post-increment byte pointer register
			  case 31: r = GETMEMW(PC);
						PC+=2;
						SETREGB(GETREGB(r&0xff),GETREGB(r>>8&0xff));
						SETREGB(r&0xff,GETREGB(r&0xff)+1);
						break;
			  case 32: r = GETMEMW(PC);
						PC+=2;
						SETREGW(GETREGB(r&0xff),GETREGW(r>>8&0xff));
						SETREGB(r&0xff,GETREGB(r&0xff)+2);
						break;
			  case 33: r = GETMEMW(PC);
						PC+=2;
						SETREGD(GETREGB(r&0xff),GETREGD(r>>8&0xff));
						SETREGB(r&0xff,GETREGB(r&0xff)+4);
						break;

			  // REG_7 is a second stack that grows downward: pushes pre-decrement, and pops
			  // read then move up. Byte values occupy a 2-byte slot, so byte and word entries both
			  // take 2 bytes.
			  case 34: case 35:
					// 34 and 35 both push the immediate word.
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 2);
					SETMEMW(GETREGD(REGS.REG_7), GETMEMW(PC));
					PC += 2;
					break;// push W, imm
			  case 36:
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 4);
					SETMEMD(GETREGD(REGS.REG_7), GETMEMD(PC));
					PC += 4;
					break;// push D, imm
			  case 37:
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 2);
					SETMEMW(GETREGD(REGS.REG_7), GETMEMB(GETREGD(GETMEMW(PC))));
					PC += 2;
					break;// push W, byte[r]
			  case 38:
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 2);
					reg = GETREGD(GETMEMW(PC));
					PC += 2;
					SETMEMW(GETREGD(REGS.REG_7), GETMEMB(GETMEMD(PC)+reg));
					PC += 4;
					break;// push W, byte[r+x]
			  case 39:
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 2);
					SETMEMW(GETREGD(REGS.REG_7), GETMEMB(GETMEMD(PC)));
					PC += 4;
					break;// push W, byte[x]
			  case 40:
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 2);
					reg = GETREGD(GETMEMW(PC));
					PC += 2;
					reg += GETMEMD(PC);
					PC += 4;
					SETMEMW(GETREGD(REGS.REG_7), GETMEMB(GETMEMD(PC)+reg));
					PC += 4;
					break;// push W, byte[r+x+y]
			  case 41:
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 2);
					r = GETMEMW(PC);
					PC += 2;
					SETMEMW(GETREGD(REGS.REG_7), GETMEMB(GETREGD(r&0xff)+GETREGD(r>>8&0xff)));
					break;// push W, byte[r+r]
			  case 42:
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 2);
					SETMEMW(GETREGD(REGS.REG_7), GETMEMW(GETREGD(GETMEMW(PC))));
					PC += 2;
					break;// push W, word[r]
			  case 43:
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 2);
					reg = GETREGD(GETMEMW(PC));
					PC += 2;
					SETMEMW(GETREGD(REGS.REG_7), GETMEMW(GETMEMD(PC)+reg));
					PC += 4;
					break;// push W, word[r+x]
			  case 44:
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 2);
					SETMEMW(GETREGD(REGS.REG_7), GETMEMW(GETMEMD(PC)));
					PC += 4;
					break;// push W, word[x]
			  case 45:
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 2);
					reg = GETREGD(GETMEMW(PC));
					PC += 2;
					reg += GETMEMD(PC);
					PC += 4;
					SETMEMW(GETREGD(REGS.REG_7), GETMEMW(GETMEMD(PC)+reg));
					PC += 4;
					break;// push W, word[r+x+y]
			  case 46:
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 2);
					r = GETMEMW(PC);
					PC += 2;
					SETMEMW(GETREGD(REGS.REG_7), GETMEMW(GETREGD(r&0xff)+GETREGD(r>>8&0xff)));
					break;// push W, word[r+r]
					
			  case 47:
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 4);
					SETMEMD(GETREGD(REGS.REG_7), GETMEMD(GETREGD(GETMEMW(PC))));
					PC += 2;
					break;// push D, [r]
			  case 48:
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 4);
					reg = GETREGD(GETMEMW(PC));
					PC += 2;
					SETMEMD(GETREGD(REGS.REG_7), GETMEMD(GETMEMD(PC)+reg));
					PC += 4;
					break;// push D, [r+x]
			  case 49:
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 4);
					SETMEMD(GETREGD(REGS.REG_7), GETMEMD(GETMEMD(PC)));
					PC += 4;
					break;// push D, [x]
			  case 50:
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 4);
					reg = GETREGD(GETMEMW(PC));
					PC += 2;
					reg += GETMEMD(PC);
					PC += 4;
					SETMEMD(GETREGD(REGS.REG_7), GETMEMD(GETMEMD(PC)+reg));
					PC += 4;
					break;// push D, [r+x+y]
			  case 51:
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 4);
					r = GETMEMW(PC);
					PC += 2;
					SETMEMD(GETREGD(REGS.REG_7), GETMEMD(GETREGD(r&0xff)+GETREGD(r>>8&0xff)));
					break;// push D, [r+r]

			  // Pops read the value at REG_7 and then raise REG_7 by 2 for bytes and words or 4
			  // for dwords, mirroring the pushes above. Addressing forms repeat in fives: [r],
			  // [r+x], [x], [r+x+y], [r+r].
			  case 52: // pop byte[r]
				  SETMEMB(GETREGD(GETMEMW(PC)), GETMEMB(GETREGD(REGS.REG_7)));
				  PC += 2;
				  SETREGD(REGS.REG_7,GETREGD(REGS.REG_7)+2);
				  break;
			  case 53: // pop byte[r+x]
				  reg = GETREGD(GETMEMW(PC));
				  PC += 2;
				  SETMEMB(GETMEMD(PC)+reg, GETMEMB(GETREGD(REGS.REG_7)));PC+=4;
				  SETREGD(REGS.REG_7,GETREGD(REGS.REG_7)+2);
				  break;
			  case 54: // pop byte[x]
				  SETMEMB(GETMEMD(PC), GETMEMB(GETREGD(REGS.REG_7)));PC+=4;
				  SETREGD(REGS.REG_7,GETREGD(REGS.REG_7)+2);
				  break;
			  case 55: // pop byte[r+x+y]
				  reg = GETREGD(GETMEMW(PC));
				  PC += 2;
				  reg += GETMEMD(PC);
				  PC+=4;
				  SETMEMB(GETMEMD(PC)+reg, GETMEMB(GETREGD(REGS.REG_7)));PC+=4;
				  SETREGD(REGS.REG_7,GETREGD(REGS.REG_7)+2);
				  break;
			  case 56: // pop byte[r+r]
				  r = GETMEMW(PC); PC+=2;
				  SETMEMB(GETREGD(r&0xff)+GETREGD(r>>8&0xff), GETMEMB(GETREGD(REGS.REG_7)));
				  SETREGD(REGS.REG_7,GETREGD(REGS.REG_7)+2);
				  break;
			  case 57: // pop word[r]
				  SETMEMW(GETREGD(GETMEMW(PC)), GETMEMW(GETREGD(REGS.REG_7)));
				  PC += 2;
				  SETREGD(REGS.REG_7,GETREGD(REGS.REG_7)+2);
				  break;
			  case 58: // pop word[r+x]
				  reg = GETREGD(GETMEMW(PC));
				  PC += 2;
				  SETMEMW(GETMEMD(PC)+reg, GETMEMW(GETREGD(REGS.REG_7)));PC+=4;
				  SETREGD(REGS.REG_7,GETREGD(REGS.REG_7)+2);
				  break;
			  case 59: // pop word[x]
				  SETMEMW(GETMEMD(PC), GETMEMW(GETREGD(REGS.REG_7)));PC+=4;
				  SETREGD(REGS.REG_7,GETREGD(REGS.REG_7)+2);
				  break;
			  case 60: // pop word[r+x+y]
				  reg = GETREGD(GETMEMW(PC));
				  PC += 2;
				  reg += GETMEMD(PC);
				  PC+=4;
				  SETMEMW(GETMEMD(PC)+reg, GETMEMW(GETREGD(REGS.REG_7)));PC+=4;
				  SETREGD(REGS.REG_7,GETREGD(REGS.REG_7)+2);
				  break;
			  case 61: // pop word[r+r]
				  r = GETMEMW(PC); PC+=2;
				  SETMEMW(GETREGD(r&0xff)+GETREGD(r>>8&0xff), GETMEMW(GETREGD(REGS.REG_7)));
				  SETREGD(REGS.REG_7,GETREGD(REGS.REG_7)+2);
				  break;
			  case 62: // pop dword[r]
				  SETMEMD(GETREGD(GETMEMW(PC)), GETMEMD(GETREGD(REGS.REG_7)));
				  PC += 2;
				  SETREGD(REGS.REG_7,GETREGD(REGS.REG_7)+4);
				  break;
			  case 63: // pop dword[r+x]
				  reg = GETREGD(GETMEMW(PC));
				  PC += 2;
				  SETMEMD(GETMEMD(PC)+reg, GETMEMD(GETREGD(REGS.REG_7)));PC+=4;
				  SETREGD(REGS.REG_7,GETREGD(REGS.REG_7)+4);
				  break;
			  case 64: // pop dword[x]
				  SETMEMD(GETMEMD(PC), GETMEMD(GETREGD(REGS.REG_7)));PC+=4;
				  SETREGD(REGS.REG_7,GETREGD(REGS.REG_7)+4);
				  break;
			  case 65: // pop dword[r+x+y]
				  reg = GETREGD(GETMEMW(PC));
				  PC += 2;
				  reg += GETMEMD(PC);
				  PC+=4;
				  SETMEMD(GETMEMD(PC)+reg, GETMEMD(GETREGD(REGS.REG_7)));PC+=4;
				  SETREGD(REGS.REG_7,GETREGD(REGS.REG_7)+4);
				  break;
			  case 66: // pop dword[r+r]
				  r = GETMEMW(PC); PC+=2;
				  SETMEMD(GETREGD(r&0xff)+GETREGD(r>>8&0xff), GETMEMD(GETREGD(REGS.REG_7)));
				  SETREGD(REGS.REG_7,GETREGD(REGS.REG_7)+4);
				  break;

			  // 67-96: inc/dec memory
				  case 67:
					  // Each group of five uses the forms [r], [r+x], [x], [r+x+y] and [r+r]: 67
					  // to 81 increment byte, word and dword memory, 82 to 96 decrement it. None
					  // of them set result.
					  reg = GETREGD(GETMEMW(PC));
					  SETMEMB(reg, GETMEMB(reg)+1);
					  PC+=2;
					  break;
				  case 68:
					  reg = GETREGD(GETMEMW(PC));
					  PC += 2;
					  reg += GETMEMD(PC);
					  SETMEMB(reg, GETMEMB(reg)+1);
					  PC+=4;
					  break;
				  case 69:
					  reg = GETMEMD(PC);
					  SETMEMB(reg, GETMEMB(reg)+1);
					  PC+=4;
					  break;
				  case 70:
					  reg = GETREGD(GETMEMW(PC));
					  PC += 2;
					  reg += GETMEMD(PC);
					  PC+=4;
					  reg += GETMEMD(PC);
					  SETMEMB(reg, GETMEMB(reg)+1);
					  PC+=4;
					  break;
				  case 71:
					  r = GETMEMW(PC); PC+=2;
					  reg = GETREGD(r&0xff)+GETREGD(r>>8&0xff);
					  SETMEMB(reg, GETMEMB(reg)+1);
					  break;
			    
				  case 72:
					  reg = GETREGD(GETMEMW(PC));
					  SETMEMW(reg, GETMEMW(reg)+1);
					  PC+=2;
					  break;
				  case 73:
					  reg = GETREGD(GETMEMW(PC));
					  PC += 2;
					  reg += GETMEMD(PC);
					  SETMEMW(reg, GETMEMW(reg)+1);
					  PC+=4;
					  break;
				  case 74:
					  reg = GETMEMD(PC);
					  SETMEMW(reg, GETMEMW(reg)+1);
					  PC+=4;
					  break;
				  case 75:
					  reg = GETREGD(GETMEMW(PC));
					  PC += 2;
					  reg += GETMEMD(PC);
					  PC+=4;
					  reg += GETMEMD(PC);
					  SETMEMW(reg, GETMEMW(reg)+1);
					  PC+=4;
					  break;
				  case 76:
					  r = GETMEMW(PC); PC+=2;
					  reg = GETREGD(r&0xff)+GETREGD(r>>8&0xff);
					  SETMEMW(reg, GETMEMW(reg)+1);
					  break;
			    
				  case 77:
					  reg = GETREGD(GETMEMW(PC));
					  SETMEMD(reg, GETMEMD(reg)+1);
					  PC+=2;
					  break;
				  case 78:
					  reg = GETREGD(GETMEMW(PC));
					  PC += 2;
					  reg += GETMEMD(PC);
					  SETMEMD(reg, GETMEMD(reg)+1);
					  PC+=4;
					  break;
				  case 79:
					  reg = GETMEMD(PC);
					  SETMEMD(reg, GETMEMD(reg)+1);
					  PC+=4;
					  break;
				  case 80:
					  reg = GETREGD(GETMEMW(PC));
					  PC += 2;
					  reg += GETMEMD(PC);
					  PC+=4;
					  reg += GETMEMD(PC);
					  SETMEMD(reg, GETMEMD(reg)+1);
					  PC+=4;
					  break;
				  case 81:
					  r = GETMEMW(PC); PC+=2;
					  reg = GETREGD(r&0xff)+GETREGD(r>>8&0xff);
					  SETMEMD(reg, GETMEMD(reg)+1);
					  break;

			    
				  case 82:
					  reg = GETREGD(GETMEMW(PC));
					  SETMEMB(reg, GETMEMB(reg)-1);
					  PC+=2;
					  break;
				  case 83:
					  reg = GETREGD(GETMEMW(PC));
					  PC += 2;
					  reg += GETMEMD(PC);
					  SETMEMB(reg, GETMEMB(reg)-1);
					  PC+=4;
					  break;
				  case 84:
					  reg = GETMEMD(PC);
					  SETMEMB(reg, GETMEMB(reg)-1);
					  PC+=4;
					  break;
				  case 85:
					  reg = GETREGD(GETMEMW(PC));
					  PC += 2;
					  reg += GETMEMD(PC);
					  PC+=4;
					  reg += GETMEMD(PC);
					  SETMEMB(reg, GETMEMB(reg)-1);
					  PC+=4;
					  break;
				  case 86:
					  r = GETMEMW(PC); PC+=2;
					  reg = GETREGD(r&0xff)+GETREGD(r>>8&0xff);
					  SETMEMB(reg, GETMEMB(reg)-1);
					  break;
			    
				  case 87:
					  reg = GETREGD(GETMEMW(PC));
					  SETMEMW(reg, GETMEMW(reg)-1);
					  PC+=2;
					  break;
				  case 88:
					  reg = GETREGD(GETMEMW(PC));
					  PC += 2;
					  reg += GETMEMD(PC);
					  SETMEMW(reg, GETMEMW(reg)-1);
					  PC+=4;
					  break;
				  case 89:
					  reg = GETMEMD(PC);
					  SETMEMW(reg, GETMEMW(reg)-1);
					  PC+=4;
					  break;
				  case 90:
					  reg = GETREGD(GETMEMW(PC));
					  PC += 2;
					  reg += GETMEMD(PC);
					  PC+=4;
					  reg += GETMEMD(PC);
					  SETMEMW(reg, GETMEMW(reg)-1);
					  PC+=4;
					  break;
				  case 91:
					  r = GETMEMW(PC); PC+=2;
					  reg = GETREGD(r&0xff)+GETREGD(r>>8&0xff);
					  SETMEMW(reg, GETMEMW(reg)-1);
					  break;
			    
				  case 92:
					  reg = GETREGD(GETMEMW(PC));
					  SETMEMD(reg, GETMEMD(reg)-1);
					  PC+=2;
					  break;
				  case 93:
					  reg = GETREGD(GETMEMW(PC));
					  PC += 2;
					  reg += GETMEMD(PC);
					  SETMEMD(reg, GETMEMD(reg)-1);
					  PC+=4;
					  break;
				  case 94:
					  reg = GETMEMD(PC);
					  SETMEMD(reg, GETMEMD(reg)-1);
					  PC+=4;
					  break;
				  case 95:
					  reg = GETREGD(GETMEMW(PC));
					  PC += 2;
					  reg += GETMEMD(PC);
					  PC+=4;
					  reg += GETMEMD(PC);
					  SETMEMD(reg, GETMEMD(reg)-1);
					  PC+=4;
					  break;
				  case 96:
					  r = GETMEMW(PC); PC+=2;
					  reg = GETREGD(r&0xff)+GETREGD(r>>8&0xff);
					  SETMEMD(reg, GETMEMD(reg)-1);
					  break;

			  // Register pushes and pops on the REG_7 stack: the operand word names the register,
			  // and a byte still takes a 2-byte slot.
			  case 97: // push w, reg.b
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 2);
					SETMEMW(GETREGD(REGS.REG_7), GETREGB(GETMEMW(PC)));
					PC += 2;
					break;
			  case 98: // push w, reg.w
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 2);
					SETMEMW(GETREGD(REGS.REG_7), GETREGW(GETMEMW(PC)));
					PC += 2;
					break;
			  case 99: // push d, reg
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 4);
					SETMEMD(GETREGD(REGS.REG_7), GETREGD(GETMEMW(PC)));
					PC += 2;
					break;
			  case 100: // pop b reg
					SETREGB(GETMEMW(PC),GETMEMB(GETREGD(REGS.REG_7)));
					PC += 2;
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) + 2);
					break;
			  case 101: // pop w reg
					SETREGW(GETMEMW(PC),GETMEMW(GETREGD(REGS.REG_7)));
					PC += 2;
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) + 2);
					break;
			  case 102: // pop d reg
					SETREGD(GETMEMW(PC),GETMEMD(GETREGD(REGS.REG_7)));
					PC += 2;
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) + 4);
					break;
			  // These calls push the address after all operands onto the REG_7 stack, and
			  // retn (107) pops it. This stack is separate from the REG_5 one used by 0xfb
			  // mode 0 and 0xfd.
			  case 103: // call imm
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 4);
					reg = GETMEMD(PC);
					PC += 4;
					SETMEMD(GETREGD(REGS.REG_7), PC);
					PC=reg;
					break;
			  case 104: // call [imm]
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 4);
					reg = GETMEMD(GETMEMD(PC));
					PC += 4;
					SETMEMD(GETREGD(REGS.REG_7), PC);
					PC=reg;
					break;
			  case 105: // call r+imm
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 4);
					r = GETMEMW(PC);
					PC+=2;
					reg = GETREGD(r)+GETMEMD(PC);
					PC += 4;
					SETMEMD(GETREGD(REGS.REG_7), PC);
					PC=reg;
					break;
			  case 106: // call [r+imm]
					SETREGD(REGS.REG_7, GETREGD(REGS.REG_7) - 4);
					r = GETMEMW(PC);
					PC+=2;
					reg = GETMEMD(GETREGD(r)+GETMEMD(PC));
					PC += 4;
					SETMEMD(GETREGD(REGS.REG_7), PC);
					PC=reg;
					break;
			  // retn reads the address at REG_7, then moves REG_7 up by 4.
			  case 107: // retn
					PC=GETMEMD(GETREGD(REGS.REG_7));
					SETREGD(REGS.REG_7,GETREGD(REGS.REG_7)+4);
					break;
			    
			  // Floats live in registers and memory as raw IEEE 754 bits, converted with
			  // Float.intBitsToFloat and back with Float.floatToIntBits.
			  case 112: // neg float
					r = GETMEMW(PC);
					PC+=2;
					reg = GETREGD(r);
					float fv1=Float.intBitsToFloat(reg);
					fv1=-fv1;
				  	SETREGD(r,Float.floatToIntBits(fv1));
					break;
			  case 113: // add float
					// In 113 to 116 the operand word's low byte names the destination and first
					// operand, the high byte the second.
					r = GETMEMW(PC);
					PC+=2;
					reg = GETREGD(r&0xff);
					fv1=Float.intBitsToFloat(reg);
					float fv2=Float.intBitsToFloat(GETREGD(r>>8&0xff));
					fv1+=fv2;
				  	SETREGD(r&0xff,Float.floatToIntBits(fv1));
					break;
			  case 114: // sub float
					r = GETMEMW(PC);
					PC+=2;
					reg = GETREGD(r&0xff);
					fv1=Float.intBitsToFloat(reg);
					fv2=Float.intBitsToFloat(GETREGD(r>>8&0xff));
					fv1-=fv2;
				  	SETREGD(r&0xff,Float.floatToIntBits(fv1));
					break;
			  case 115: // mul float
					r = GETMEMW(PC);
					PC+=2;
					reg = GETREGD(r&0xff);
					fv1=Float.intBitsToFloat(reg);
					fv2=Float.intBitsToFloat(GETREGD(r>>8&0xff));
					fv1*=fv2;
				  	SETREGD(r&0xff,Float.floatToIntBits(fv1));
					break;
			  case 116: // div float
					r = GETMEMW(PC);
					PC+=2;
					reg = GETREGD(r&0xff);
					fv1=Float.intBitsToFloat(reg);
					fv2=Float.intBitsToFloat(GETREGD(r>>8&0xff));
					fv1/=fv2;
					reg=Float.floatToIntBits(fv1);
				  	SETREGD(r&0xff,reg);
					break;
			  // The Java cast truncates toward zero: 2.7 gives 2 and -2.7 gives -2, NaN gives 0,
			  // and values beyond the int range clamp to its ends.
			  case 117: // ftoi reg
					r = GETMEMW(PC);
					PC+=2;
					reg = GETREGD(r);
					fv1=Float.intBitsToFloat(reg);

					reg = (int)(fv1);
					SETREGD(r,reg);
					break;
			  case 118: // itof reg
					r = GETMEMW(PC);
					PC+=2;
					fv1=(float)GETREGD(r);
					reg=Float.floatToIntBits(fv1);
					SETREGD(r,reg);
					break;
			  // result becomes Integer.MIN_VALUE, 0 or 1 for less, equal or greater, so js, jz and
			  // jg serve as float branches. A NaN difference is neither below nor equal to zero
			  // and gives 1.
			  case 119: // cmp float
					r = GETMEMW(PC);
					PC+=2;
					reg = GETREGD(r&0xff);
					fv1=Float.intBitsToFloat(reg);
					fv2=Float.intBitsToFloat(GETREGD(r>>8&0xff));
					fv1-=fv2;
					result=fv1<0?Integer.MIN_VALUE:fv1==0?0:1;
					break;
			  case 120: // push float [r]
			  case 121: // push float [r+x]
			  case 122: // push float [x]
			  case 123: // push float [r+x+y]
			  case 124: // push float [r+r]
			  case 125: // push float reg
			  case 126: // push float imm
			  case 127: // push float 0.0

					// float stack lives in memory words 20..48, top at 48
					SETMEMD(20,GETMEMD(24));
					SETMEMD(24,GETMEMD(28));
					SETMEMD(28,GETMEMD(32));
					SETMEMD(32,GETMEMD(36));
					SETMEMD(36,GETMEMD(40));
					SETMEMD(40,GETMEMD(44));
					SETMEMD(44,GETMEMD(48));
			    
					// The moves above shift every slot one place toward 20, losing the value that
					// was at 20, and the switch then writes the new top at 48. The stack holds at
					// most eight values, and older ones drop silently.
					switch (opcode&0xff)
					{
					case 120: reg = GETREGD(GETMEMW(PC));
					PC += 2;
					SETMEMD(48, GETMEMD(reg));
						break;
					case 121: reg = GETREGD(GETMEMW(PC));
					PC += 2;
					reg += GETMEMD(PC);
					PC += 4;
					SETMEMD(48, GETMEMD(reg));
						break;
					case 122: SETMEMD(48, GETMEMD(GETMEMD(PC))); PC += 4;
						break;
					case 123: reg = GETREGD(GETMEMW(PC));
					PC += 2;
					reg += GETMEMD(PC);
					PC += 4;
					reg += GETMEMD(PC);
					PC += 4;
					SETMEMD(48, GETMEMD(reg));
						break;
					case 124: r = GETMEMW(PC);
					PC += 2;
					reg = GETREGD(r&0xff)+GETREGD(r>>8&0xff);
					SETMEMD(48, GETMEMD(reg));
						break;
					case 125: SETMEMD(48, GETREGD(GETMEMW(PC)));
					PC+=2;
						break;
					case 126: SETMEMD(48, GETMEMD(PC));
					PC+=4;
						break;
					case 127: reg=Float.floatToIntBits(0.0f);
					SETMEMD(48, reg);
						break;
					default: break;
					}
					break;
					
				  case 128: //pop float [r]
				  case 129: //pop float [r+x]
				  case 130: //pop float [x]
				  case 131: //pop float [r+x+y]
				  case 132: //pop float [r+r]
				  case 133: //pop float reg
				  case 134: //pop float, discard
				  case 135: //pop two floats, discard
				  	// Pop: the top goes into reg and the rest move one place toward 48; slot 20
				  	// keeps its value, so it is copied into 24. 134 discards the popped value, and
				  	// 135 shifts once more to discard a second.
				  	reg=GETMEMD(48);
				  	SETMEMD(48,GETMEMD(44));
				  	SETMEMD(44,GETMEMD(40));
				  	SETMEMD(40,GETMEMD(36));
				  	SETMEMD(36,GETMEMD(32));
				  	SETMEMD(32,GETMEMD(28));
				  	SETMEMD(28,GETMEMD(24));
				  	SETMEMD(24,GETMEMD(20));
					switch (opcode&0xff)
					{
					case 128: reg1 = GETREGD(GETMEMW(PC));
					PC += 2;
					SETMEMD(reg1, reg);
					break;
					case 129: reg1 = GETREGD(GETMEMW(PC));
					PC += 2;
					reg1 += GETMEMD(PC);
					PC += 4;
					SETMEMD(reg1, reg);
						break;
					case 130: reg1 = GETMEMD(PC);
					PC += 4;
					SETMEMD(reg1, reg);
						break;
					case 131: reg1 = GETREGD(GETMEMW(PC));
					PC += 2;
					reg1 += GETMEMD(PC);
					PC += 4;
					reg1 += GETMEMD(PC);
					PC += 4;
					SETMEMD(reg1, reg);
						break;
					case 132: r = GETMEMW(PC);
					PC += 2;
					reg1 = GETREGD(r&0xff)+GETREGD(r>>8&0xff);
					SETMEMD(reg1, reg);
						break;
					case 133: SETREGD(GETMEMW(PC),reg);
					PC+=2;
						break;
					case 135: SETMEMD(48,GETMEMD(44));
						  	  SETMEMD(44,GETMEMD(40));
						  	  SETMEMD(40,GETMEMD(36));
						  	  SETMEMD(36,GETMEMD(32));
						  	  SETMEMD(32,GETMEMD(28));
						  	  SETMEMD(28,GETMEMD(24));
						  	  SETMEMD(24,GETMEMD(20));
						break;
					default: break;
					}
					break;

				  // Binary float ops combine the slot below the top with the top: after pushing 5
				  // and then 2, fsub leaves 3 at 48. The rest then move up one place.
				  case 136: //fadd
					    fv1 = Float.intBitsToFloat(GETMEMD(44));
					    fv2 = Float.intBitsToFloat(GETMEMD(48));
					    SETMEMD(48, Float.floatToIntBits(fv1+fv2));
					SETMEMD(44,GETMEMD(40));
				  	SETMEMD(40,GETMEMD(36));
				  	SETMEMD(36,GETMEMD(32));
				  	SETMEMD(32,GETMEMD(28));
				  	SETMEMD(28,GETMEMD(24));
				  	SETMEMD(24,GETMEMD(20));
				    break;
				  case 137: //fsub
					    fv1 = Float.intBitsToFloat(GETMEMD(44));
					    fv2 = Float.intBitsToFloat(GETMEMD(48));
					    SETMEMD(48, Float.floatToIntBits(fv1 - fv2));
					SETMEMD(44,GETMEMD(40));
				  	SETMEMD(40,GETMEMD(36));
				  	SETMEMD(36,GETMEMD(32));
				  	SETMEMD(32,GETMEMD(28));
				  	SETMEMD(28,GETMEMD(24));
				  	SETMEMD(24,GETMEMD(20));
				    break;
				  case 138: //fmul
					    fv1 = Float.intBitsToFloat(GETMEMD(44));
					    fv2 = Float.intBitsToFloat(GETMEMD(48));
					    SETMEMD(48, Float.floatToIntBits(fv1 * fv2));
					SETMEMD(44,GETMEMD(40));
				  	SETMEMD(40,GETMEMD(36));
				  	SETMEMD(36,GETMEMD(32));
				  	SETMEMD(32,GETMEMD(28));
				  	SETMEMD(28,GETMEMD(24));
				  	SETMEMD(24,GETMEMD(20));
				    break;
				  case 139: //fdiv
					    fv1 = Float.intBitsToFloat(GETMEMD(44));
					    fv2 = Float.intBitsToFloat(GETMEMD(48));
					    SETMEMD(48, Float.floatToIntBits(fv1 / fv2));
					SETMEMD(44,GETMEMD(40));
				  	SETMEMD(40,GETMEMD(36));
				  	SETMEMD(36,GETMEMD(32));
				  	SETMEMD(32,GETMEMD(28));
				  	SETMEMD(28,GETMEMD(24));
				  	SETMEMD(24,GETMEMD(20));
				    break;
					

				  // fcmp sets result as 119 does and removes both operands by shifting the stack
				  // two places.
				  case 140: //fcmp
					    fv1 = Float.intBitsToFloat(GETMEMD(44));
					    fv2 = Float.intBitsToFloat(GETMEMD(48));
					    fv1-=fv2;
					    result=fv1<0?Integer.MIN_VALUE:fv1==0?0:1;
					SETMEMD(48,GETMEMD(40));
				  	SETMEMD(44,GETMEMD(36));
				  	SETMEMD(40,GETMEMD(32));
				  	SETMEMD(36,GETMEMD(28));
				  	SETMEMD(32,GETMEMD(24));
				  	SETMEMD(28,GETMEMD(20));
				    break;
				  case 141: //fneg
					    fv1 = Float.intBitsToFloat(GETMEMD(48));
					    SETMEMD(48, Float.floatToIntBits(-fv1));
				    break;
					
				  // Pushes an int register converted to float.
				  case 142: //flt reg
					SETMEMD(20,GETMEMD(24));
					SETMEMD(24,GETMEMD(28));
					SETMEMD(28,GETMEMD(32));
					SETMEMD(32,GETMEMD(36));
					SETMEMD(36,GETMEMD(40));
					SETMEMD(40,GETMEMD(44));
					SETMEMD(44,GETMEMD(48));
					
					SETMEMD(48, Float.floatToIntBits((float)GETREGD(GETMEMW(PC)))); PC += 2;
				    break;
					
				  // Pops the top into an int register, truncating toward zero as 117 does.
				  case 143: //fix reg
					r = GETMEMW(PC); PC += 2;
					fv1 = Float.intBitsToFloat(GETMEMD(48));
					reg = (int)(fv1);
					SETREGD(r,reg);
					SETMEMD(48,GETMEMD(44));
				  	SETMEMD(44,GETMEMD(40));
				  	SETMEMD(40,GETMEMD(36));
				  	SETMEMD(36,GETMEMD(32));
				  	SETMEMD(32,GETMEMD(28));
				  	SETMEMD(28,GETMEMD(24));
				  	SETMEMD(24,GETMEMD(20));
				    break;
				  
				  // 170 to 199 negate or invert memory in groups of five forms, byte, word then
				  // dword; result is left unchanged.
				  case 170: // neg b [r]
					reg = GETREGD(GETMEMW(PC));
					SETMEMB(reg,-GETMEMB(reg));
					PC+=2;
				    break;
				  case 171: // neg b [r+x]
					reg = GETREGD(GETMEMW(PC)); PC+=2;
					reg += GETMEMD(PC);
					SETMEMB(reg,-GETMEMB(reg));
					PC+=4;
				    break;
				  case 172: // neg b [x]
					reg = GETMEMD(PC); PC+=4;
					SETMEMB(reg,-GETMEMB(reg));
				    break;
				  case 173: // neg b [r+x+y]
					reg = GETREGD(GETMEMW(PC)); PC+=2;
					reg += GETMEMD(PC); PC+=4;
					reg += GETMEMD(PC); PC+=4;
					SETMEMB(reg,-GETMEMB(reg));
				    break;
				  case 174: // neg b [r+r]
					    r = GETMEMW(PC); PC+=2;
					    reg = GETREGD(r&0xff)+GETREGD(r>>8&0xff);
					    SETMEMB(reg, -GETMEMB(reg));
				    break;
				  case 175: // neg w [r]
					reg = GETREGD(GETMEMW(PC));
					SETMEMW(reg,-GETMEMW(reg));
					PC+=2;
				    break;
				  case 176: // neg w [r+x]
					reg = GETREGD(GETMEMW(PC)); PC+=2;
					reg += GETMEMD(PC);
					SETMEMW(reg,-GETMEMW(reg));
					PC+=4;
				    break;
				  case 177: // neg w [x]
					reg = GETMEMD(PC); PC+=4;
					SETMEMW(reg,-GETMEMW(reg));
				    break;
				  case 178: // neg w [r+x+y]
					reg = GETREGD(GETMEMW(PC)); PC+=2;
					reg += GETMEMD(PC); PC+=4;
					reg += GETMEMD(PC); PC+=4;
					SETMEMW(reg,-GETMEMW(reg));
				    break;
				  case 179: // neg w [r+r]
					    r = GETMEMW(PC); PC+=2;
					    reg = GETREGD(r&0xff)+GETREGD(r>>8&0xff);
					    SETMEMW(reg, -GETMEMW(reg));
				    break;
				  case 180: // neg d [r]
					reg = GETREGD(GETMEMW(PC));
					SETMEMD(reg,-GETMEMD(reg));
					PC+=2;
				    break;
				  case 181: // neg d [r+x]
					reg = GETREGD(GETMEMW(PC)); PC+=2;
					reg += GETMEMD(PC);
					SETMEMD(reg,-GETMEMD(reg));
					PC+=4;
				    break;
				  case 182: // neg d [x]
					reg = GETMEMD(PC); PC+=4;
					SETMEMD(reg,-GETMEMD(reg));
				    break;
				  case 183: // neg d [r+x+y]
					reg = GETREGD(GETMEMW(PC)); PC+=2;
					reg += GETMEMD(PC); PC+=4;
					reg += GETMEMD(PC); PC+=4;
					SETMEMD(reg,-GETMEMD(reg));
				    break;
				  case 184: // neg d [r+r]
					    r = GETMEMW(PC); PC+=2;
					    reg = GETREGD(r&0xff)+GETREGD(r>>8&0xff);
					    SETMEMD(reg, -GETMEMD(reg));
				    break;

				  case 185: // not b [r]
					reg = GETREGD(GETMEMW(PC));
					SETMEMB(reg,~GETMEMB(reg));
					PC+=2;
				    break;
				  case 186: // not b [r+x]
					reg = GETREGD(GETMEMW(PC)); PC+=2;
					reg += GETMEMD(PC);
					SETMEMB(reg,~GETMEMB(reg));
					PC+=4;
				    break;
				  case 187: // not b [x]
					reg = GETMEMD(PC); PC+=4;
					SETMEMB(reg,~GETMEMB(reg));
				    break;
				  case 188: // not b [r+x+y]
					reg = GETREGD(GETMEMW(PC)); PC+=2;
					reg += GETMEMD(PC); PC+=4;
					reg += GETMEMD(PC); PC+=4;
					SETMEMB(reg,~GETMEMB(reg));
				    break;
				  case 189: // not b [r+r]
					    r = GETMEMW(PC); PC+=2;
					    reg = GETREGD(r&0xff)+GETREGD(r>>8&0xff);
					    SETMEMB(reg, ~GETMEMB(reg));
				    break;
				  case 190: // not w [r]
					reg = GETREGD(GETMEMW(PC));
					SETMEMW(reg,~GETMEMW(reg));
					PC+=2;
				    break;
				  case 191: // not w [r+x]
					reg = GETREGD(GETMEMW(PC)); PC+=2;
					reg += GETMEMD(PC);
					SETMEMW(reg,~GETMEMW(reg));
					PC+=4;
				    break;
				  case 192: // not w [x]
					reg = GETMEMD(PC); PC+=4;
					SETMEMW(reg,~GETMEMW(reg));
				    break;
				  case 193: // not w [r+x+y]
					reg = GETREGD(GETMEMW(PC)); PC+=2;
					reg += GETMEMD(PC); PC+=4;
					reg += GETMEMD(PC); PC+=4;
					SETMEMW(reg,~GETMEMW(reg));
				    break;
				  case 194: // not w [r+r]
					    r = GETMEMW(PC); PC+=2;
					    reg = GETREGD(r&0xff)+GETREGD(r>>8&0xff);
					    SETMEMW(reg, ~GETMEMW(reg));
				    break;
				  case 195: // not d [r]
					reg = GETREGD(GETMEMW(PC));
					SETMEMD(reg,~GETMEMD(reg));
					PC+=2;
				    break;
				  case 196: // not d [r+x]
					reg = GETREGD(GETMEMW(PC)); PC+=2;
					reg += GETMEMD(PC);
					SETMEMD(reg,~GETMEMD(reg));
					PC+=4;
				    break;
				  case 197: // not d [x]
					reg = GETMEMD(PC); PC+=4;
					SETMEMD(reg,~GETMEMD(reg));
				    break;
				  case 198: // not d [r+x+y]
					reg = GETREGD(GETMEMW(PC)); PC+=2;
					reg += GETMEMD(PC); PC+=4;
					reg += GETMEMD(PC); PC+=4;
					SETMEMD(reg,~GETMEMD(reg));
				    break;
				  case 199: // not d [r+r]
					    r = GETMEMW(PC); PC+=2;
					    reg = GETREGD(r&0xff)+GETREGD(r>>8&0xff);
					    SETMEMD(reg, ~GETMEMD(reg));
				    break;

				  // mov to result
				  case 200: // mov res,[r].b
					// 200 to 214 load memory into result only, sign-extending bytes and words, so
					// the next conditional jump can test a memory value without using a register.
					reg=GETREGD(GETMEMW(PC)); PC+=2;
					reg=GETMEMB(reg);
					result=reg;
					result|=result<<24;
					break;
				  case 201: // mov res,[r+x].b
					reg=GETREGD(GETMEMW(PC)); PC+=2;
					reg+=GETMEMD(PC); PC+=4;
					reg=GETMEMB(reg);
					result=reg;
					result|=result<<24;
					break;
				  case 202: // mov res,[x].b
					reg=GETMEMD(PC); PC+=4;
					reg=GETMEMB(reg);
					result=reg;
					result|=result<<24;
					break;
				  case 203: // mov res,[r+x+y].b
					reg=GETREGD(GETMEMW(PC)); PC+=2;
					reg+=GETMEMD(PC); PC+=4;
					reg+=GETMEMD(PC); PC+=4;
					reg=GETMEMB(reg);
					result=reg;
					result|=result<<24;
					break;
				  case 204: // mov res,[r+r].b
					r=GETMEMW(PC); PC+=2;
					reg=GETREGD(r&0xff)+GETREGD(r>>8&0xff);
					reg=GETMEMB(reg);
					result=reg;
					result|=result<<24;
					break;
				  case 205: // mov res,[r].w
					reg=GETREGD(GETMEMW(PC)); PC+=2;
					reg=GETMEMW(reg);
					result=reg;
					result|=result<<16;
					break;
				  case 206: // mov res,[r+x].w
					reg=GETREGD(GETMEMW(PC)); PC+=2;
					reg+=GETMEMD(PC); PC+=4;
					reg=GETMEMW(reg);
					result=reg;
					result|=result<<16;
					break;
				  case 207: // mov res,[x].w
					reg=GETMEMD(PC); PC+=4;
					reg=GETMEMW(reg);
					result=reg;
					result|=result<<16;
					break;
				  case 208: // mov res,[r+x+y].w
					reg=GETREGD(GETMEMW(PC)); PC+=2;
					reg+=GETMEMD(PC); PC+=4;
					reg+=GETMEMD(PC); PC+=4;
					reg=GETMEMW(reg);
					result=reg;
					result|=result<<16;
					break;
				  case 209: // mov res,[r+r].w
					r=GETMEMW(PC); PC+=2;
					reg=GETREGD(r&0xff)+GETREGD(r>>8&0xff);
					reg=GETMEMW(reg);
					result=reg;
					result|=result<<16;
					break;
				  case 210: // mov res,[r].d
					reg=GETREGD(GETMEMW(PC)); PC+=2;
					reg=GETMEMD(reg);
					result=reg;
					break;
				  case 211: // mov res,[r+x].d
					reg=GETREGD(GETMEMW(PC)); PC+=2;
					reg+=GETMEMD(PC); PC+=4;
					reg=GETMEMD(reg);
					result=reg;
					break;
				  case 212: // mov res,[x].d
					reg=GETMEMD(PC); PC+=4;
					reg=GETMEMD(reg);
					result=reg;
					break;
				  case 213: // mov res,[r+x+y].d
					reg=GETREGD(GETMEMW(PC)); PC+=2;
					reg+=GETMEMD(PC); PC+=4;
					reg+=GETMEMD(PC); PC+=4;
					reg=GETMEMD(reg);
					result=reg;
					break;
				  case 214: // mov res,[r+r].d
					r=GETMEMW(PC); PC+=2;
					reg=GETREGD(r&0xff)+GETREGD(r>>8&0xff);
					reg=GETMEMD(reg);
					result=reg;
					break;
				  // Other sub-operations do nothing and consume no operand.
				  default:
					  break;
			  }
			  break;
		  }

		  // Stored every pass so REG_3 always names the next instruction, which a later
		  // ExecKE call resumes from.
		  SETREGD(REGS.REG_3,PC);
	  }
	  
	  // Only the abort bit is cleared; a set exit bit stays for KEmsg. REG_39 is a 2-byte register
	  // at offset 142, and its word is the return value.
	  killpgm&=~4;
	  return GETREGW(REGS.REG_39);
  }

	/**
	 * Key and button codes in the program's own numbering. onKeyDown and onKeyUp pass Android key
	 * codes unchanged, while touch events pass 1, the value of K_LBUTT. The extra buttons and
	 * wheels have bit 15 set, which keeps them apart from the mouse buttons 1, 2 and 4.
	 */
	public class KEY
	{
		public static final int K_LBUTT = 0x0001;
		public static final int K_RBUTT = 0x0002;
		public static final int K_MBUTT = 0x0004;
		public static final int K_BACKBUTT = 0x8001;
		public static final int K_FWDBUTT = 0x8002;
		public static final int K_WHEEL = 0x8003;
		public static final int K_HWHEEL = 0x8004;
		public static final int K_BACK = 0x08;
		public static final int K_TAB = 0x09;
		public static final int K_ENTER = 0x0D;
		public static final int K_CLEAR = 0x0C;
		public static final int K_CTL = 0x11;
		public static final int K_SHIFT = 0x10;
		public static final int K_ESC = 0x1B;
		public static final int K_MENU = 0x12;
		public static final int K_SPACE = 0x20;
		public static final int K_PGUP = 0x21;
		public static final int K_PGDN = 0x22;
		public static final int K_END = 0x23;
		public static final int K_HOME = 0x24;
		public static final int K_LFCURS = 0x25;
		public static final int K_UPCURS = 0x26;
		public static final int K_RTCURS = 0x27;
		public static final int K_DNCURS = 0x28;
		public static final int K_INS = 0x2D;
		public static final int K_DEL = 0x2E;
		public static final int K_0 = 0x30;
		public static final int K_1 = 0x31;
		public static final int K_2 = 0x32;
		public static final int K_3 = 0x33;
		public static final int K_4 = 0x34;
		public static final int K_5 = 0x35;
		public static final int K_6 = 0x36;
		public static final int K_7 = 0x37;
		public static final int K_8 = 0x38;
		public static final int K_9 = 0x39;
		public static final int K_A = 0x41;
		public static final int K_B = 0x42;
		public static final int K_C = 0x43;
		public static final int K_D = 0x44;
		public static final int K_E = 0x45;
		public static final int K_F = 0x46;
		public static final int K_G = 0x47;
		public static final int K_H = 0x48;
		public static final int K_I = 0x49;
		public static final int K_J = 0x4A;
		public static final int K_K = 0x4B;
		public static final int K_L = 0x4C;
		public static final int K_M = 0x4D;
		public static final int K_N = 0x4E;
		public static final int K_O = 0x4F;
		public static final int K_P = 0x50;
		public static final int K_Q = 0x51;
		public static final int K_R = 0x52;
		public static final int K_S = 0x53;
		public static final int K_T = 0x54;
		public static final int K_U = 0x55;
		public static final int K_V = 0x56;
		public static final int K_W = 0x57;
		public static final int K_X = 0x58;
		public static final int K_Y = 0x59;
		public static final int K_Z = 0x5A;
		public static final int K_LWIN = 0x5B;
		public static final int K_RWIN = 0x5C;
		public static final int K_APPS = 0x5D;
		public static final int K_NUMPAD0 = 0x60;
		public static final int K_NUMPAD1 = 0x61;
		public static final int K_NUMPAD2 = 0x62;
		public static final int K_NUMPAD3 = 0x63;
		public static final int K_NUMPAD4 = 0x64;
		public static final int K_NUMPAD5 = 0x65;
		public static final int K_NUMPAD6 = 0x66;
		public static final int K_NUMPAD7 = 0x67;
		public static final int K_NUMPAD8 = 0x68;
		public static final int K_NUMPAD9 = 0x69;
		public static final int K_MULTIPLY = 0x6A;
		public static final int K_NUMPADADD = 0x6B;
		public static final int K_SEPARATOR = 0x6C;
		public static final int K_NUMPADSUB = 0x6D;
		public static final int K_DECIMAL = 0x6E;
		public static final int K_NUMPADDIV = 0x6F;
		public static final int K_F1 = 0x70;
		public static final int K_F2 = 0x71;
		public static final int K_F3 = 0x72;
		public static final int K_F4 = 0x73;
		public static final int K_F5 = 0x74;
		public static final int K_F6 = 0x75;
		public static final int K_F7 = 0x76;
		public static final int K_F8 = 0x77;
		public static final int K_F9 = 0x78;
		public static final int K_F10 = 0x79;
		public static final int K_F11 = 0x7A;
		public static final int K_F12 = 0x7B;
		public static final int K_F13 = 0x7C;
		public static final int K_F14 = 0x7D;
		public static final int K_F15 = 0x7E;
		public static final int K_F16 = 0x7F;
		public static final int K_F17 = 0x80;
		public static final int K_F18 = 0x81;
		public static final int K_F19 = 0x82;
		public static final int K_F20 = 0x83;
		public static final int K_F21 = 0x84;
		public static final int K_F22 = 0x85;
		public static final int K_F23 = 0x86;
		public static final int K_F24 = 0x87;
		public static final int K_NUMLOCK = 0x90;
		public static final int K_SCROLL = 0x91;
		public static final int K_SEMICOLON = 0xBA;
		public static final int K_EQPLUS = 0xBB;
		public static final int K_COMMA = 0xBC;
		public static final int K_UNDERSUB = 0xBD;
		public static final int K_PERIOD = 0xBE;
		public static final int K_SLASH = 0xBF;
		public static final int K_TILDE = 0xC0;
		public static final int K_OPENBRACKET = 0xDB;
		public static final int K_BACKSLASH = 0xDC;
		public static final int K_CLOSEBRACKET = 0xDD;
		
		/**
		 * Modifier and button masks, each a distinct single bit, so several can be OR-ed into one
		 * value.
		 */
		public static final int MK_LBUTT = 0x0001;
		public static final int MK_RBUTT = 0x0002;
		public static final int MK_SHIFT = 0x0004;
		public static final int MK_CTL = 0x0008;
		public static final int MK_MBUTT = 0x0010;
		public static final int MK_BBUTT = 0x0020;
		public static final int MK_FBUTT = 0x0040;
		public static final int MK_ALT = 0x8000;
}
	
	/**
	 * Byte offsets into the program header inside kP. LoadKcodes reads 6, 7, 8, 12 and 16; the
	 * values from 56 to 124 are message codes, and each is also the slot where KEmsg finds that
	 * message's handler address.
	 */
	public class CMD
	{
		public static final int KHDR_NULLPTR = 0;
		public static final int KHDR_STACK_SIZE = 16;
		public static final int KHDR_ZERODATA_SIZE = 12;
		public static final int KHDR_UNUSED1 = 20;
		public static final int KHDR_UNUSED2 = 24;
		public static final int KHDR_UNUSED3 = 28;
		public static final int KHDR_UNUSED4 = 32;
		public static final int KHDR_UNUSED5 = 36;
		public static final int KHDR_UNUSED6 = 40;
		public static final int KHDR_UNUSED7 = 44;
		public static final int KHDR_UNUSED8 = 48;
		public static final int KHDR_UNUSED9 = 52;
		public static final int KHDR_CODE_SIZE = 8;
		public static final int KHDR_MAJOR_INTERP_REV = 6;
		public static final int KHDR_MINOR_INTERP_REV = 7;
		public static final int KHDR_DRAW_SCREEN = 56;
		public static final int KHDR_SCREEN_CHANGE = 60;
		public static final int KHDR_ALPHAKEY_DOWN = 64;
		public static final int KHDR_ALPHAKEY_UP = 68;
		public static final int KHDR_BEGIN_STARTUP = 72;
		public static final int KHDR_END_STARTUP = 76;
		public static final int KHDR_WINDOW_HIDDEN = 80;
		public static final int KHDR_WINDOW_MOVE = 84;
		public static final int KHDR_WINDOW_SIZE = 88;
		public static final int KHDR_POINTER_MOVE = 92;
		public static final int KHDR_KEY_DOWN = 96;
		public static final int KHDR_KEY_UP = 100;
		public static final int KHDR_CHAR = 104;
		public static final int KHDR_TIMER = 108;
		public static final int KHDR_IDLE = 112;
		public static final int KHDR_MUSIC_DONE = 116;
		public static final int KHDR_QUERY_QUIT = 120;
		public static final int KHDR_SHUT_DOWN = 124;
}
	/**
	 * Byte offsets into kregs. REG_0 to REG_31 are 4 bytes apart for dwords, REG_32 to REG_79 are
	 * 2 apart for words from offset 128, and REG_80 to REG_111 are single bytes from 224 to 255,
	 * filling the 256-byte array. The 0x80 and 0xE0 boundaries are the ones bsf uses to pick
	 * widths.
	 */
	public class REGS
	{
		public static final int REG_0 = 0;
		public static final int REG_1 = 4;
		public static final int REG_2 = 8;
		public static final int REG_3 = 12;
		public static final int REG_4 = 16;
		public static final int REG_5 = 20;
		public static final int REG_6 = 24;
		public static final int REG_7 = 28;
		public static final int REG_8 = 32;
		public static final int REG_9 = 36;
		public static final int REG_10 = 40;
		public static final int REG_11 = 44;
		public static final int REG_12 = 48;
		public static final int REG_13 = 52;
		public static final int REG_14 = 56;
		public static final int REG_15 = 60;
		public static final int REG_16 = 64;
		public static final int REG_17 = 68;
		public static final int REG_18 = 72;
		public static final int REG_19 = 76;
		public static final int REG_20 = 80;
		public static final int REG_21 = 84;
		public static final int REG_22 = 88;
		public static final int REG_23 = 92;
		public static final int REG_24 = 96;
		public static final int REG_25 = 100;
		public static final int REG_26 = 104;
		public static final int REG_27 = 108;
		public static final int REG_28 = 112;
		public static final int REG_29 = 116;
		public static final int REG_30 = 120;
		public static final int REG_31 = 124;
		public static final int REG_32 = 128;
		public static final int REG_33 = 130;
		public static final int REG_34 = 132;
		public static final int REG_35 = 134;
		public static final int REG_36 = 136;
		public static final int REG_37 = 138;
		public static final int REG_38 = 140;
		public static final int REG_39 = 142;
		public static final int REG_40 = 144;
		public static final int REG_41 = 146;
		public static final int REG_42 = 148;
		public static final int REG_43 = 150;
		public static final int REG_44 = 152;
		public static final int REG_45 = 154;
		public static final int REG_46 = 156;
		public static final int REG_47 = 158;
		public static final int REG_48 = 160;
		public static final int REG_49 = 162;
		public static final int REG_50 = 164;
		public static final int REG_51 = 166;
		public static final int REG_52 = 168;
		public static final int REG_53 = 170;
		public static final int REG_54 = 172;
		public static final int REG_55 = 174;
		public static final int REG_56 = 176;
		public static final int REG_57 = 178;
		public static final int REG_58 = 180;
		public static final int REG_59 = 182;
		public static final int REG_60 = 184;
		public static final int REG_61 = 186;
		public static final int REG_62 = 188;
		public static final int REG_63 = 190;
		public static final int REG_64 = 192;
		public static final int REG_65 = 194;
		public static final int REG_66 = 196;
		public static final int REG_67 = 198;
		public static final int REG_68 = 200;
		public static final int REG_69 = 202;
		public static final int REG_70 = 204;
		public static final int REG_71 = 206;
		public static final int REG_72 = 208;
		public static final int REG_73 = 210;
		public static final int REG_74 = 212;
		public static final int REG_75 = 214;
		public static final int REG_76 = 216;
		public static final int REG_77 = 218;
		public static final int REG_78 = 220;
		public static final int REG_79 = 222;
		public static final int REG_80 = 224;
		public static final int REG_81 = 225;
		public static final int REG_82 = 226;
		public static final int REG_83 = 227;
		public static final int REG_84 = 228;
		public static final int REG_85 = 229;
		public static final int REG_86 = 230;
		public static final int REG_87 = 231;
		public static final int REG_88 = 232;
		public static final int REG_89 = 233;
		public static final int REG_90 = 234;
		public static final int REG_91 = 235;
		public static final int REG_92 = 236;
		public static final int REG_93 = 237;
		public static final int REG_94 = 238;
		public static final int REG_95 = 239;
		public static final int REG_96 = 240;
		public static final int REG_97 = 241;
		public static final int REG_98 = 242;
		public static final int REG_99 = 243;
		public static final int REG_100 = 244;
		public static final int REG_101 = 245;
		public static final int REG_102 = 246;
		public static final int REG_103 = 247;
		public static final int REG_104 = 248;
		public static final int REG_105 = 249;
		public static final int REG_106 = 250;
		public static final int REG_107 = 251;
		public static final int REG_108 = 252;
		public static final int REG_109 = 253;
		public static final int REG_110 = 254;
		public static final int REG_111 = 255;
}
	 public class COLORS
{
	 public static final int CLR_NONE = 0;
}
}
