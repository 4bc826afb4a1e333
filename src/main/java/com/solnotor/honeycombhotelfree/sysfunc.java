/*
 * Carries out numbered system calls for exec. It reads arguments from pmach registers and from
 * byte arrays held in the pmach.mP slot list, and writes results back there. File calls resolve
 * names with BuildPath, which tags each path with a one-letter location prefix, and keep kFile
 * handles in mP slots through Kopen, Kread and Kclose. Drawing calls render into pmach.VBM2 or an
 * mP bitmap, clip to the shared ScrClip rectangle and call Invalidate. Invalidate copies the
 * changed area to pmach.VBM1 and asks kView.kv to redraw it, or only gathers it while
 * SYS_FLUSHSCREEN holds updates back. Text calls need SYS_TEXTSTYLE to select a Paint first.
 */
package com.solnotor.honeycombhotelfree;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * All state is static and shared by every call. The clip rectangle, the pending dirty area, the
 * selected text Paint and the directory search cursor persist between exec calls, so later calls
 * see what earlier ones set.
 */
public final class sysfunc
{
	/**
	 * Makes a rectangle of VBM2 visible by copying it into VBM1 and posting a redraw of that area
	 * to kView.kv. While updates are suspended, the rectangle only widens the pending dirty area
	 * instead. Drawing ops call this with the area they changed.
	 */
	public static void Invalidate(int x1, int y1, int x2, int y2) {
		if (x1 < 0) x1 = 0;
		if (y1 < 0) y1 = 0;
		// Clamping comes before the swap. With VW 800 the call (-5, 10, 900, 4) becomes (0, 10,
		// 800, 4), and after the y values are swapped it becomes (0, 4, 800, 10).
		if (x2 > pmach.VW) x2 = pmach.VW;
		if (y2 > pmach.VH) y2 = pmach.VH;
		if (x2 < x1) {int swp = x2; x2 = x1; x1 = swp;}
		if (y2 < y1) {int swp = y2; y2 = y1; y1 = swp;}

		if (SuspendInvalidates) {
			// Collect the dirty area until the screen is flushed
			if (InvRectX1 < 0) {
				// InvRectX1 below zero marks an empty pending area. SYS_FLUSHSCREEN sets it to -1
				// when suspension starts, so the first rectangle is taken as is.
				InvRectX1 = x1; InvRectY1 = y1; InvRectX2 = x2; InvRectY2 = y2;
			}
			else {
				// Later rectangles grow the pending area to the bounding box of every rectangle
				// seen, so one copy on resume covers all changes made while suspended.
				if (x1<InvRectX1)InvRectX1 = x1;
				if (x2>InvRectX2)InvRectX2 = x2;
				if (y1<InvRectY1)InvRectY1 = y1;
				if (y2>InvRectY2)InvRectY2 = y2;
			}
		}
		else {
			// kPaint is shared by all drawing ops, and setFilterBitmap changes its flags, so the
			// flags are saved here and restored after the copy. Filtering is off so the copy is
			// pixel for pixel, with equal source and destination rectangles.
			int savflags = pmach.kPaint.getFlags();
			Canvas dC = new Canvas(pmach.VBM1);
			dRect.set(x1, y1, x2, y2);
			pmach.kPaint.setFilterBitmap(false);
			dC.clipRect(0, 0, pmach.VW, pmach.VH);
			dC.drawBitmap(pmach.VBM2, dRect, dRect, pmach.kPaint);
			pmach.kPaint.setFlags(savflags);

			// postInvalidate queues the redraw on the view's UI thread, so this call may run from
			// another thread.
			kView.kv.postInvalidate(x1, y1, x2, y2);
		}
	}

	/**
	 * True while SYS_FLUSHSCREEN has suspended screen updates; Invalidate then only records dirty
	 * areas.
	 */
	public static boolean SuspendInvalidates = false;
	/**
	 * Bounding box of the changes made while suspended, in view coordinates. An InvRectX1 of -1
	 * means nothing has been recorded yet.
	 */
	public static int InvRectX1, InvRectY1, InvRectX2, InvRectY2;
	/**
	 * Scratch rectangles reused by several ops; their contents are only meaningful inside the op
	 * that set them. SYS_GETTEXTSIZE replaces dRect with a new instance.
	 */
	public static Rect sRect = new Rect();
	public static Rect dRect = new Rect();
	/**
	 * CurClipRect is scratch space for intersections with the clip. ScrClipRect is rebuilt from
	 * the ScrClip fields before each use.
	 */
	public static Rect CurClipRect = new Rect();
	public static Rect ScrClipRect = new Rect();
	/**
	 * Current clip as left, top, right, bottom. SYS_CLIP sets it, and SYS_GETCLIP and the drawing
	 * ops read it. It is one rectangle for all targets, not one per bitmap.
	 */
	public static int ScrClipX1, ScrClipY1, ScrClipX2, ScrClipY2;
	/**
	 * Text background colour with red in the low byte, swapped when drawn; zero means no
	 * background is drawn.
	 */
	public static int fontBackColor;
	/**
	 * Paint used by SYS_TEXT and SYS_GETTEXTSIZE. SYS_TEXTSTYLE chooses it from an mP slot and
	 * SYS_ENDTEXT clears it.
	 */
	public static Paint fontPaint;
	/**
	 * Height and ascent of the text as measured by the last FitFont call, handed back to the
	 * caller by SYS_GETFONT.
	 */
	public static int FitFontH;
	public static int FitFontAH;
	public static boolean SysMessActive;
	/**
	 * Directory search cursor: the names listed by SYS_FFINDFIRST, the index of the next one to
	 * return, and the folder they came from (null for an asset listing). Only one search can be in
	 * progress at a time.
	 */
	private static String[] findFile;
	private static int curFindFile;
	private static File findDir;
	public static String title;

	/**
	 * Writes val in decimal without padding and returns the position after the last digit. The
	 * recursion on val / 10 emits the high digits first, so 1234 becomes '1','2','3','4'. A value
	 * of 0 writes '0'; val is expected to be zero or more.
	 */
	private static int NumPush(byte[] buf, int pos, int val)
	{
		if (val > 9) pos = NumPush(buf, pos, val / 10);
		buf[pos++] = (byte) (48 + val % 10);
		return pos;
	}

	/**
	 * Writes exactly two digits of val modulo 100, zero padded: 7 gives '0','7' and 123 gives
	 * '2','3'.
	 */
	private static int NumPush2(byte[] buf, int pos, int val)
	{
		buf[pos++] = (byte) (48 + (val % 100) / 10);
		buf[pos++] = (byte) (48 + (val % 100) % 10);
		return pos;
	}

	/**
	 * Copies the bytes of str into buf starting at pos and returns the next position. No
	 * terminator is written; callers add it. One byte is taken per character, so the text is
	 * expected to be single-byte in the platform encoding.
	 */
	private static int StringPush(byte[] buf, int pos, String str)
	{
		int sl = str.length();
		byte[] sb = str.getBytes();
		for (int i = 0; i < sl; ++i) buf[pos++] = sb[i];
		return pos;
	}

	/**
	 * Turns a guest file name into a tagged path whose first character tells where it lives. 'P'
	 * is a path inside the packaged assets (DIR_GAME), 'I' is the app's private internal
	 * directory, and 'E' is the app's folder on external storage. Callers strip the tag with
	 * substring(1). Any targetDir of 2 or more is external when pmach.externalData is set. Only
	 * DIR_BACKGNDS also checks that storage is writable and the folder can be made.
	 */
	public static String BuildPath(String fname, int targetDir) {
		String path;
		String fn, dn;
		boolean ext = pmach.externalData;
		int i;
		if (fname != null) {
			// Splits at the last '/' after the first character, so 'saves/game1.dat' gives folder
			// 'saves' and name 'game1.dat'. A name with no such slash, including one whose only
			// slash is at index 0, is kept whole with no folder.
			for (i = fname.length() - 1; i > 0; i--) {
				if (fname.charAt(i) == '/') break;
			}
			if (i != 0 && fname.charAt(i) == '/') {
				dn = fname.substring(0, i);
				fn = fname.substring(i + 1);
			} else {
				dn = null;
				fn = fname.substring(i);
			}
		} else {
			dn = null;
			fn = "";
		}

		path = "";
		// Assets are addressed by a relative path, so 'saves/game1.dat' yields 'Psaves/game1.dat'.
		if (targetDir == 0) {
			// Application Data Sub-Dir
			if (dn != null)	path += "P" + dn + "/" + fn;
			else            path += "P" + fn;
		} else if (targetDir == 3) {

			// External storage counts as writable only in state MEDIA_MOUNTED. A read-only or any
			// other state sends this target to internal storage, as does a folder that neither
			// exists nor can be created.
			if (ext) {
				boolean mExternalStorageWriteable;
				String state = Environment.getExternalStorageState();

				if (Environment.MEDIA_MOUNTED.equals(state)) {
					// We can read and write the media
					mExternalStorageWriteable = true;
				} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
					// We can only read the media
					mExternalStorageWriteable = false;
				} else {
					// Something else is wrong. It may be one of many other states, but all we need
					//  to know is we can neither read nor write
					mExternalStorageWriteable = false;
				}
				if (!mExternalStorageWriteable) ext = false;
				else {
					File f;
					if (dn == null) {
						f = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + pmach.kApp.getString(R.string.package_name));
					} else {
						f = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + pmach.kApp.getString(R.string.package_name) + "/" + dn);
					}
					if (f.exists() == false && f.mkdirs() == false) ext = false;
				}
			}
		}

		// External result: the app folder under the external storage root, plus the subfolder if
		// any, then the file name. With a null name only the folder path is returned, which is
		// what SYS_GETSYSTEMDATA asks for.
		if (ext && targetDir >= 2) {
			File f = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + pmach.kApp.getString(R.string.package_name));
			try {
				// A SecurityException from mkdirs is ignored. The path is still returned, and
				// later file access reports any failure.
				f.mkdirs();
			} catch (SecurityException e) {
			}
			if (dn != null) f = new File(Environment.getExternalStorageDirectory(), "/Android/data/" + pmach.kApp.getString(R.string.package_name) + "/" + dn);
			path += "E" + f.getPath();
			if (fname != null) path += "/" + fn;
		} else if (targetDir > 0) {
			path += "I";
			if (fname != null) {
				File f = pmach.kApp.getDir("", Context.MODE_PRIVATE);
				if (dn != null) path += f.getPath() + "/" + dn + "/" + fn;
				else            path += f.getPath() + "/" + fn;
			}
		}

		return path;
	}

	/**
	 * Copies a packaged asset to a file in 1 KB chunks. Try-with-resources closes both streams
	 * even when a read or write throws, and the IOException reaches the caller.
	 */
	public static void copyAsset(String src, File dst) throws IOException {
		try (InputStream in = pmach.kApp.getAssets().open(src);
				OutputStream out = new FileOutputStream(dst)) {
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}

	/**
	 * Looks the name up in the DIR_IMAGES location, then DIR_UI, then the packaged assets, and
	 * reports in registers. REG_93 is 0 when missing, 1 for a file and 2 for a folder. REG_13
	 * holds the size in bytes or -1. REG_14 holds the modification time in seconds since the
	 * epoch, for disk files only. Returns REG_13.
	 */
	public static int Kfilesize(String fn) {
		String pn;

		InputStream is;
		File ff;
		pn = BuildPath(fn, DIRS.DIR_IMAGES);
		ff = new File(pn.substring(1));
		if (ff.exists() == false) {
			pn = BuildPath(fn, DIRS.DIR_UI);
			ff = new File(pn.substring(1));
			if (ff.exists() == false) {
				// Fall back to the packaged assets
				pn = BuildPath(fn, DIRS.DIR_GAME);
				// For an asset the size is the stream's available() count, and REG_14 is not
				// written.
				try {
					is = pmach.kApp.getAssets().open(pn.substring(1));
					pmach.SETREGD(REGS.REG_13, is.available());
					pmach.SETREGB(REGS.REG_93, 1);
					is.close();
				} catch (IOException e) {
					pmach.SETREGD(REGS.REG_13, -1);
					pmach.SETREGB(REGS.REG_93, 0);
				}
				return pmach.GETREGD(REGS.REG_13);
			}
		}
		try {
			// A folder sets only REG_93, so REG_13 and the return value keep whatever REG_13 held
			// before.
			if (ff.isDirectory()) {
				pmach.SETREGB(REGS.REG_93, 2);
			} else {
				pmach.SETREGB(REGS.REG_93, 1);
				pmach.SETREGD(REGS.REG_14, (int)(ff.lastModified() / 1000));
				pmach.SETREGD(REGS.REG_13, (int)ff.length());
			}
		} catch (IllegalArgumentException e) {
			pmach.SETREGD(REGS.REG_13, -1);
			pmach.SETREGB(REGS.REG_93, 0);
		} catch (SecurityException e) {
			pmach.SETREGD(REGS.REG_13, -1);
			pmach.SETREGB(REGS.REG_93, 0);
		}
		return pmach.GETREGD(REGS.REG_13);
	}

	/**
	 * Opens a file and returns its handle, which is the mP slot holding a new kFile, or -1. Any
	 * oflags other than O_RDBIN opens read-write, and O_WRBINNEW also truncates to zero length.
	 * Reads search DIR_IMAGES, DIR_UI and then the assets; an asset handle wraps a stream instead
	 * of a RandomAccessFile.
	 */
	public static int Kopen(String fname, int oflags, boolean forceInternal) {
		File ff;
		String mode;
		int retval;
		if (oflags != K_O.O_RDBIN) {
			// forceInternal sends writes to the DIR_UI location. Otherwise writes go to
			// DIR_IMAGES, and if no file exists there yet the asset of the same name is copied in
			// first, so a write edits a copy. A failed copy is ignored, and RandomAccessFile then
			// creates an empty file.
			if (forceInternal) {
				String pn = BuildPath(fname, DIRS.DIR_UI);
				ff = new File(pn.substring(1));
			} else {
				String pn = BuildPath(fname, DIRS.DIR_IMAGES);
				ff = new File(pn.substring(1));
				pn = BuildPath(fname, DIRS.DIR_GAME);
				try {
					if (!ff.exists()) copyAsset(pn.substring(1), ff);
				} catch (IOException e) {
				}
			}
			mode = "rw";
		} else {
			String pn = BuildPath(fname, DIRS.DIR_IMAGES);
			ff = new File(pn.substring(1));
			if (!ff.exists()) {
				pn = BuildPath(fname, DIRS.DIR_UI);
				ff = new File(pn.substring(1));
				if (!ff.exists()) {
					// Read-only open falls back to the packaged assets
					pn = BuildPath(fname, DIRS.DIR_GAME);
					kFile kF = new kFile();
					kF.isAsset = true;
					try {
						kF.aIS = pmach.kApp.getAssets().open(pn.substring(1));
						// The first free (null) slot in mP is reused. With none free the kFile is
						// appended and its index looked up.
						retval = pmach.mP.indexOf(null);
						if (retval == -1) {
							pmach.mP.add(kF);
							retval = pmach.mP.indexOf(kF);
						} else {
							pmach.mP.set(retval, kF);
						}
						return retval;
					} catch (IOException e) {
						return -1;
					}
				}
			}
			mode = "r";
		}
		kFile kF = new kFile();
		kF.isAsset = false;
		retval = -1;
		try {
			// Mode 'r' throws FileNotFoundException when the file is absent, while 'rw' creates
			// it.
			kF.raF = new RandomAccessFile(ff, mode);
			if (oflags == K_O.O_WRBINNEW) kF.raF.setLength(0L);
		} catch (FileNotFoundException | IllegalArgumentException | SecurityException e) {
			return retval;
		} catch (IOException e) {
			// setLength failed after the file opened, so the file is closed before -1 is reported.
			try {
				kF.raF.close();
			} catch (IOException ee) {
			}
			return -1;
		}
		// Handles are plain mP indices shared with buffers, bitmaps and Paints, so a freed slot
		// may later hold any of them.
		retval = pmach.mP.indexOf(null);
		if (retval == -1) {
			pmach.mP.add(kF);
			retval = pmach.mP.indexOf(kF);
		} else {
			pmach.mP.set(retval, kF);
		}
		return retval;
	}

	/**
	 * Reads up to num2read bytes into buf at bufoff from the handle's stream or file. Returns the
	 * count read, or -1 at end of data or on an IOException. hFile must name a kFile slot.
	 */
	public static int Kread(int hFile, byte[] buf, int bufoff, int num2read) {
		kFile kF = (kFile)pmach.mP.get(hFile);
		int i = -1;
		try {
			if (kF.isAsset) i = kF.aIS.read(buf, bufoff, num2read);
			else            i = kF.raF.read(buf, bufoff, num2read);
		} catch (IOException e) {
		}
		return i;
	}

	/**
	 * Closes the handle and clears its mP slot for reuse. If close throws, the slot is left as it
	 * was.
	 */
	public static void Kclose(int hFile) {
		kFile kF = (kFile)pmach.mP.get(hFile);
		try {
			if (kF.isAsset) kF.aIS.close();
			else            kF.raF.close();
			kF.aIS = null;
			kF.raF = null;
			pmach.mP.set(hFile, null);
		} catch (IOException e) {
		}
	}

	/**
	 * Open modes passed to Kopen, which only tests oflags for equality with O_RDBIN and
	 * O_WRBINNEW.
	 */
	public class K_O
	{	// kfile open flags
		public static final int O_RDBIN         = 0x00008000;   // Open for reading binary only;
		public static final int O_WRBIN         = 0x00008002;   // Open for writing binary only;
		public static final int O_WRBINNEW      = 0x00008302;   // Open for writing binary only but force a rewrite;
	}

	/**
	 * Location selectors for BuildPath. 0 maps to the packaged assets and 1 to internal storage. 2
	 * or above maps to external storage when it is enabled, and 3 also checks the media state.
	 */
	public class DIRS
	{	// kfile directory selectors
		public static final int DIR_GAME		= 0x0000;
		public static final int DIR_UI			= 0x0001;
		public static final int DIR_IMAGES		= 0x0002;
		public static final int DIR_BACKGNDS	= 0x0003;
		public static final int DIR_MUSIC		= 0x0004;
		public static final int DIR_SOUNDS		= 0x0005;
   		public static final int DIR_GAME_IMG	= 0x0006;
   		public static final int DIR_UI_COMMON	= 0x0007;
   		public static final int DIR_INTERNAL	= 0x0008;
		public static final int DIR_LOSSY		= 0x0040;
		public static final int DIR_NOEXT		= 0x0080;
	}

	/**
	 * Byte offsets of pmach registers. REG_0 to REG_31 are 4 bytes apart and accessed here as
	 * dwords. REG_32 to REG_79 are 2 bytes apart for word access. REG_80 to REG_111 are 1 byte
	 * apart for byte access. Together they fill offsets 0x00 to 0xFF.
	 */
	public class REGS
	{
		public static final int REG_0 = 0x00;
		public static final int REG_1 = 0x04;
		public static final int REG_2 = 0x08;
		public static final int REG_3 = 0x0C;
		public static final int REG_4 = 0x10;
		public static final int REG_5 = 0x14;
		public static final int REG_6 = 0x18;
		public static final int REG_7 = 0x1C;
		public static final int REG_8 = 0x20;
		public static final int REG_9 = 0x24;
		public static final int REG_10 = 0x28;
		public static final int REG_11 = 0x2C;
		public static final int REG_12 = 0x30;
		public static final int REG_13 = 0x34;
		public static final int REG_14 = 0x38;
		public static final int REG_15 = 0x3C;
		public static final int REG_16 = 0x40;
		public static final int REG_17 = 0x44;
		public static final int REG_18 = 0x48;
		public static final int REG_19 = 0x4C;
		public static final int REG_20 = 0x50;
		public static final int REG_21 = 0x54;
		public static final int REG_22 = 0x58;
		public static final int REG_23 = 0x5C;
		public static final int REG_24 = 0x60;
		public static final int REG_25 = 0x64;
		public static final int REG_26 = 0x68;
		public static final int REG_27 = 0x6C;
		public static final int REG_28 = 0x70;
		public static final int REG_29 = 0x74;
		public static final int REG_30 = 0x78;
		public static final int REG_31 = 0x7c;
		public static final int REG_32 = 0x80;
		public static final int REG_33 = 0x82;
		public static final int REG_34 = 0x84;
		public static final int REG_35 = 0x86;
		public static final int REG_36 = 0x88;
		public static final int REG_37 = 0x8A;
		public static final int REG_38 = 0x8C;
		public static final int REG_39 = 0x8E;
		public static final int REG_40 = 0x90;
		public static final int REG_41 = 0x92;
		public static final int REG_42 = 0x94;
		public static final int REG_43 = 0x96;
		public static final int REG_44 = 0x98;
		public static final int REG_45 = 0x9A;
		public static final int REG_46 = 0x9C;
		public static final int REG_47 = 0x9E;
		public static final int REG_48 = 0xA0;
		public static final int REG_49 = 0xA2;
		public static final int REG_50 = 0xA4;
		public static final int REG_51 = 0xA6;
		public static final int REG_52 = 0xA8;
		public static final int REG_53 = 0xAA;
		public static final int REG_54 = 0xAC;
		public static final int REG_55 = 0xAE;
		public static final int REG_56 = 0xB0;
		public static final int REG_57 = 0xB2;
		public static final int REG_58 = 0xB4;
		public static final int REG_59 = 0xB6;
		public static final int REG_60 = 0xB8;
		public static final int REG_61 = 0xBA;
		public static final int REG_62 = 0xBC;
		public static final int REG_63 = 0xBE;
		public static final int REG_64 = 0xC0;
		public static final int REG_65 = 0xC2;
		public static final int REG_66 = 0xC4;
		public static final int REG_67 = 0xC6;
		public static final int REG_68 = 0xC8;
		public static final int REG_69 = 0xCA;
		public static final int REG_70 = 0xCC;
		public static final int REG_71 = 0xCE;
		public static final int REG_72 = 0xD0;
		public static final int REG_73 = 0xD2;
		public static final int REG_74 = 0xD4;
		public static final int REG_75 = 0xD6;
		public static final int REG_76 = 0xD8;
		public static final int REG_77 = 0xDA;
		public static final int REG_78 = 0xDC;
		public static final int REG_79 = 0xDE;
		public static final int REG_80 = 0xE0;
		public static final int REG_81 = 0xE1;
		public static final int REG_82 = 0xE2;
		public static final int REG_83 = 0xE3;
		public static final int REG_84 = 0xE4;
		public static final int REG_85 = 0xE5;
		public static final int REG_86 = 0xE6;
		public static final int REG_87 = 0xE7;
		public static final int REG_88 = 0xE8;
		public static final int REG_89 = 0xE9;
		public static final int REG_90 = 0xEA;
		public static final int REG_91 = 0xEB;
		public static final int REG_92 = 0xEC;
		public static final int REG_93 = 0xED;
		public static final int REG_94 = 0xEE;
		public static final int REG_95 = 0xEF;
		public static final int REG_96 = 0xF0;
		public static final int REG_97 = 0xF1;
		public static final int REG_98 = 0xF2;
		public static final int REG_99 = 0xF3;
		public static final int REG_100 = 0xF4;
		public static final int REG_101 = 0xF5;
		public static final int REG_102 = 0xF6;
		public static final int REG_103 = 0xF7;
		public static final int REG_104 = 0xF8;
		public static final int REG_105 = 0xF9;
		public static final int REG_106 = 0xFA;
		public static final int REG_107 = 0xFB;
		public static final int REG_108 = 0xFC;
		public static final int REG_109 = 0xFD;
		public static final int REG_110 = 0xFE;
		public static final int REG_111 = 0xFF;
	}

//
// SYS FUNC OPS
//
	public class SFOP
	{
		/**
		 * Op codes for exec. Codes that exec's switch has no case for, such as SYS_SETCURSOR or
		 * SYS_PRINTSTOP, reach the default case and do nothing.
		 */
		public static final int SYS_FILESIZE = 0;
		public static final int SYS_FOPEN = 1;
		public static final int SYS_FEOF = 2;
		public static final int SYS_FREAD = 3;
		public static final int SYS_FWRITE = 4;
		public static final int SYS_FSEEK = 5;
		public static final int SYS_FCLOSE = 6;
		public static final int SYS_FFINDFIRST = 7;
		public static final int SYS_FFINDNEXT = 8;
		public static final int SYS_FFINDCLOSE = 9;
		public static final int SYS_DELETE = 10;
		public static final int SYS_MAKESHARECOPY = 11;
		public static final int SYS_PRINTSTART = 12;
		public static final int SYS_PRINTBEGPAGE = 13;
		public static final int SYS_PRINTENDPAGE = 14;
		public static final int SYS_PRINTSTOP = 15;
		public static final int SYS_ALLOCMEM = 16;
		public static final int SYS_FREEMEM = 17;
		public static final int SYS_TIMEREG = 18;
		public static final int SYS_TIMERSTR = 19;
		public static final int SYS_TIMEMILLI = 20;         // Milli-Seconds
		public static final int SYS_STRCAT = 21;
		public static final int SYS_MEMCPY = 22;
		public static final int SYS_MEMMOVE = 23;
		public static final int SYS_STRCPY = 24;
		public static final int SYS_STRCMP = 25;            // (CASE SENSITIVE)
		public static final int SYS_STRICMP = 26;           // (CASE INSENSITIVE)
		public static final int SYS_STRLEN = 27;
		public static final int SYS_MEMSET = 28;
		public static final int SYS_MEMCMP = 29;            // (CASE SENSITIVE)
		public static final int SYS_SETCURSOR = 30;
		public static final int SYS_SETPGMTITLE = 31;
		public static final int SYS_CREBM = 32;
		public static final int SYS_DELBM = 33;
		public static final int SYS_ALPHABLEND = 34;
		public static final int SYS_SIZEBM = 35;
		public static final int SYS_DRAWBM = 36;
		public static final int SYS_STRETCHBM = 37;
		public static final int SYS_DRAWMBM = 38;
		public static final int SYS_LOADBM = 39;
		public static final int SYS_LOADMBM = 40;
		public static final int SYS_STRETCHMBM = 41;
		public static final int SYS_GETWINDOWPOS = 42;
		public static final int SYS_SETWINDOWPOS = 43;
		public static final int SYS_GETVIEWSIZE = 44;
		public static final int SYS_ORIENTBM = 45;
		public static final int SYS_GETSCREENSIZE = 46;
		public static final int SYS_FLUSHSCREEN = 47;
		public static final int SYS_RECTEDGED = 48;
		public static final int SYS_RECTSOLID = 49;
		public static final int SYS_RECTOUTLINE = 50;
		public static final int SYS_LINES = 51;
		public static final int SYS_SETPIXEL = 52;
		public static final int SYS_GETPIXEL = 53;
		public static final int SYS_COLORIZE = 54;
		public static final int SYS_RECT = 55;
		public static final int SYS_OVAL = 56;
		public static final int SYS_GETTEXTSIZE = 57;
		public static final int SYS_GETFONT = 58;
		public static final int SYS_RELFONT = 59;
		public static final int SYS_BEGTEXT = 60;
		public static final int SYS_TEXTSTYLE = 61;
		public static final int SYS_TEXT = 62;
		public static final int SYS_ENDTEXT = 63;
		public static final int SYS_PLAYSOUND = 64;
		public static final int SYS_PLAYMUSIC = 65;
		public static final int SYS_STOPMUSIC = 66;
		public static final int SYS_ISMUSIC = 67;
		public static final int SYS_CAPTUREMOUSE = 68;
		public static final int SYS_MEMSET2 = 69;
		public static final int SYS_MEMSET4 = 70;
		public static final int SYS_PRINTFONT = 71;
		public static final int SYS_STARTTIMER = 72;
		public static final int SYS_STOPTIMER = 73;
		public static final int SYS_GETEOL = 74;
		public static final int SYS_PRINTGETTEXTSIZE = 75;
		public static final int SYS_PRINTTEXT = 76;
		public static final int SYS_PRINTBM = 77;
		public static final int SYS_PRINTLINES = 78;
		public static final int SYS_SYSTEMMSG = 79;
		public static final int SYS_LOADKE = 80;
		public static final int SYS_UNLOADKE = 81;
		public static final int SYS_MSGKE = 82;
		public static final int SYS_LOADLOSSYBM = 84;
		public static final int SYS_INVDRAWBM = 85;
		public static final int SYS_INVDRAWMBM = 86;
		public static final int SYS_LINESTYLE = 87;
		public static final int SYS_MAKEFOLDER = 88;
		public static final int SYS_DELFOLDER = 89;
		public static final int SYS_CLIP = 90;
		public static final int SYS_GETCLIP = 91;
		public static final int SYS_MASKBM = 92;
		public static final int SYS_RGB2HSL = 93;           // incoming RGB, Alpha unused; outgoing HSL
		public static final int SYS_HSL2RGB = 94;           // reverse of 93
		public static final int SYS_SAVEBM = 95;
		public static final int SYS_PRINTRECT = 96;
		public static final int SYS_SLEEP = 97;
		public static final int SYS_GETSYSTEMDATA = 98;
		public static final int SYS_MEMSET200 = 99;
		public static final int SYS_MEMSET400 = 100;
		public static final int SYS_STRCAT00 = 101;
		public static final int SYS_MEMCPY00 = 102;
		public static final int SYS_MEMMOVE00 = 103;
		public static final int SYS_STRCPY00 = 104;
		public static final int SYS_STRCMP00 = 105;         // (CASE SENSITIVE)
		public static final int SYS_STRICMP00 = 106;        // (CASE INSENSITIVE)
		public static final int SYS_STRLEN00 = 107;
		public static final int SYS_MEMSET00 = 108;
		public static final int SYS_MEMCMP00 = 109;         // (CASE SENSITIVE)
	}

	/**
	 * Runs one system call; arguments and results pass through pmach registers. A buffer argument
	 * is named by a register number in a byte register plus an offset in a dword register. A
	 * bitmap handle of 0 selects VBM2. Ops whose names end in 00 work on pmach's own memory
	 * through GETMEMB and SETMEMB instead of an mP array.
	 */
	public static final void exec(int SYSOP) {
		Bitmap sRFD;
		Bitmap dRFD;

		switch(SYSOP) {

			case SFOP.SYS_FILESIZE: { 				// 0
				// The byte in REG_95 is a register number. Shifted left by 2 it becomes that dword
				// register's offset, so 3 gives 0x0C, which is REG_3. That register's value is the
				// mP slot of the byte array, and REG_15 gives the offset of the zero-terminated
				// name inside it.
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int P3 = pmach.GETREGD(REGS.REG_15);
				int fi;
				// Scans to the terminating zero to get the name's length; the bytes are decoded
				// with the platform default charset.
				for (fi = 0; pmach.GETMEMBx(P1, P3 + fi) != 0; fi++) {}
				Kfilesize(new String(P1, P3, fi));
			} break;
			case SFOP.SYS_FOPEN: { 					// 1
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int P3 = pmach.GETREGD(REGS.REG_15);
				int fi;
				for (fi = 0; pmach.GETMEMBx(P1, P3 + fi) != 0; fi++) {}
				String fn = new String(P1, P3, fi);
				// The mode is word REG_39 masked to 16 bits, which turns a negative short back
				// into 0x8000 so it matches O_RDBIN. A nonzero byte in REG_94 forces internal
				// storage, and the handle or -1 returns in REG_15.
				pmach.SETREGD(REGS.REG_15, Kopen(fn, 0xFFFF & pmach.GETREGW(REGS.REG_39), pmach.GETREGB(REGS.REG_94) != 0));
			} break;
			case SFOP.SYS_FEOF: { 					// 2
				// REG_12 becomes 1 at end of data and 0 before it; for an asset, end means
				// available() is 0. An IOException reports -1.
				kFile kF = (kFile)(pmach.mP.get(pmach.GETREGD(REGS.REG_15)));
				try {
					if (kF.isAsset) pmach.SETREGD(REGS.REG_12, (kF.aIS.available() == 0 ? 1 : 0));
					else {
						pmach.SETREGD(REGS.REG_12, (kF.raF.getFilePointer() < kF.raF.length() ? 0 : 1));
					}
				} catch (IOException e) {
					pmach.SETREGD(REGS.REG_12, -1);
				}
			} break;
			case SFOP.SYS_FREAD: { 					// 3
				// Handle in REG_15, buffer via REG_95 at offset REG_14, byte count in REG_13.
				// Kread's result lands in REG_12.
				pmach.SETREGD(REGS.REG_12, Kread(pmach.GETREGD(REGS.REG_15),
						(byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2)),
						pmach.GETREGD(REGS.REG_14), pmach.GETREGD(REGS.REG_13)));
			} break;
			case SFOP.SYS_FWRITE: { 				// 4
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int dw = pmach.GETREGD(REGS.REG_14);
				int len = pmach.GETREGD(REGS.REG_13);
				kFile kF = (kFile)(pmach.mP.get(pmach.GETREGD(REGS.REG_15)));
				try {
					// On success REG_12 reports the full requested length, since
					// RandomAccessFile.write writes all bytes or throws.
					if (kF.isAsset) pmach.SETREGD(REGS.REG_12, -1);	// assets are read only
					else {
						kF.raF.write(P1, dw, len);
						pmach.SETREGD(REGS.REG_12, len);
					}
				} catch (IOException e) {
					pmach.SETREGD(REGS.REG_12, -1);
				}
			} break;
			case SFOP.SYS_FSEEK: { // 5
				// Only an absolute position (REG_95 byte 0) is handled. Any other origin, and any
				// asset handle, returns -1; otherwise the new position is echoed into REG_12.
				if (pmach.GETREGB(REGS.REG_95) == 0) {
					final long seekptr = pmach.GETREGD(REGS.REG_14);
					kFile kF = (kFile)(pmach.mP.get(pmach.GETREGD(REGS.REG_15)));
					try {
						if (kF.isAsset) pmach.SETREGD(REGS.REG_12, -1);
						else {
							kF.raF.seek(seekptr);
							pmach.SETREGD(REGS.REG_12, (int)seekptr);
						}
					} catch (IOException e) {
						pmach.SETREGD(REGS.REG_12, -1);
					}
				} else {
					pmach.SETREGD(REGS.REG_12, -1);
				}
			} break;
			case SFOP.SYS_FCLOSE: { 				// 6
				Kclose(pmach.GETREGD(REGS.REG_15));
			} break;
			// Starts a listing of the folder named at REG_95/REG_15. Each name found is written to
			// the array named by REG_94 at offset REG_14. REG_15 returns 1 for the first name or
			// -1 if there is none. REG_95's byte gets 16 for a folder and 0 otherwise.
			case SFOP.SYS_FFINDFIRST: { 				// 7
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int P3 = pmach.GETREGD(REGS.REG_15);
				byte[] P2 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_94) << 2));
				int dh = pmach.GETREGD(REGS.REG_14);
				int fi;
				for (fi = 0; pmach.GETMEMBx(P1, P3 + fi) != 0; fi++) {}
				String fn = new String(P1, P3, fi);
				curFindFile = 0;
				findDir = null;
				// REG_93 selects the source: 0 lists the packaged assets under the name, and any
				// other value lists the DIR_IMAGES folder on disk.
				if (pmach.GETREGB(REGS.REG_93) == 0) {
					try {
						findFile = pmach.kApp.getAssets().list(fn);
					} catch (IOException e) {
						findFile = null;
					}
				}
				else {
					String pn = BuildPath(fn, DIRS.DIR_IMAGES);
					File ff = new File(pn.substring(1));
					findFile = ff.list();
					findDir = ff;
				}
				if (findFile == null || curFindFile >= findFile.length) {
					pmach.SETREGD(REGS.REG_15, -1);
					findFile = null;
				} else {
					pmach.SETREGD(REGS.REG_15, 1);
					byte[] ffb = findFile[curFindFile].getBytes();
					// Only the part after the last '/' is copied. The loop stops at index 0 or at
					// a slash, and a slash found there is skipped.
					for (fi = ffb.length - 1; fi > 0 && ffb[fi] != '/'; fi--) {}
					if (ffb[fi] == '/') ++fi;
					while (fi < ffb.length) {
						pmach.SETMEMDx(P2, dh, ffb[fi]); ++fi; ++dh;
					}
					File ff = new File(findDir, findFile[curFindFile]);
					pmach.SETREGB(REGS.REG_95, ff.isDirectory() ? 16 : 0);
					// The cursor advances only after a name is returned, so SYS_FFINDNEXT
					// continues with the next entry.
					++curFindFile;
				}
			} break;
			// Continues the listing begun by SYS_FFINDFIRST. REG_15 returns 0 with a name, or -1
			// once the list is used up, at which point the list is dropped.
			case SFOP.SYS_FFINDNEXT: { 				// 8
				byte[] P2 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_94) << 2));
				int dh = pmach.GETREGD(REGS.REG_14);
				if (findFile == null || curFindFile >= findFile.length) {
					pmach.SETREGD(REGS.REG_15, -1);
					findFile = null;
				}
				else {
					pmach.SETREGD(REGS.REG_15, 0);
					byte[] ffb = findFile[curFindFile].getBytes();
					int fi;
					for (fi = ffb.length - 1; fi > 0 && ffb[fi] != '/'; fi--) {}
					if (ffb[fi] == '/') ++fi;
					while (fi < ffb.length) {
						pmach.SETMEMDx(P2, dh, ffb[fi]); ++fi; ++dh;
					}
					File ff = new File(findDir, findFile[curFindFile]);
					pmach.SETREGB(REGS.REG_95, ff.isDirectory() ? 16 : 0);
					++curFindFile;
				}
			} break;
			// Ends a search early; later SYS_FFINDNEXT calls report -1 until a new SYS_FFINDFIRST.
			case SFOP.SYS_FFINDCLOSE: { 				// 9
				findFile = null;
				curFindFile = 0;
			} break;
			case SFOP.SYS_DELETE: { 				// 10
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int P3 = pmach.GETREGD(REGS.REG_15);
				int fi;
				for (fi = 0; pmach.GETMEMBx(P1, P3 + fi) != 0; fi++) {}
				String fn = new String(P1, P3, fi);
				String pn = BuildPath(fn, DIRS.DIR_IMAGES);
				File ff = new File(pn.substring(1));
				// The name resolves in the DIR_IMAGES location, and the result of delete is not
				// reported back.
				ff.delete();
			} break;
			case SFOP.SYS_MAKESHARECOPY: { 			// 11
				// The sub-op is read from REG_96. 0 shows an HTML help page and blocks, 1 opens a
				// link, and 2 returns the version code in REG_15. 3 copies pmach.pmQ into memory,
				// and 4 writes the version name as a zero-terminated string.
				switch (pmach.GETREGB(REGS.REG_96)) {
					case 0: {
						byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
						int P3 = pmach.GETREGD(REGS.REG_15);
						int fi;
						for (fi = 0; pmach.GETMEMBx(P1, P3 + fi) != 0; fi++) {}
						String fn = new String(P1, P3, fi);
						kintActivity.kAct.LaunchHTMLHelp(fn);
						try {
							// An interrupt ends the wait without any error being reported.
							kintActivity.sem.acquire();		// wait for the help view to return
						} catch (InterruptedException e) {}
					} break;
					case 1: {
						byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
						int P3 = pmach.GETREGD(REGS.REG_15);
						int fi;
						for (fi = 0; pmach.GETMEMBx(P1, P3 + fi) != 0; fi++) {}
						String fn = new String(P1, P3, fi);
						kintActivity.kAct.LaunchLINKto(fn);
					} break;
					case 2:
						try {
							// REG_15 gets 0 if the package lookup fails.
							pmach.SETREGD(REGS.REG_15, pmach.kApp.getPackageManager().getPackageInfo(pmach.kApp.getPackageName(), 0).versionCode);
						} catch (PackageManager.NameNotFoundException e) {
							pmach.SETREGD(REGS.REG_15, 0);
						}
						break;
					case 3: {
						byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
						int dw = pmach.GETREGD(REGS.REG_15);
						// The bound is inclusive, so pmQP + 1 bytes are copied, pmQ[0] through
						// pmQ[pmQP].
						for (int i = 0; i <= pmach.pmQP; i++) {
							pmach.SETMEMBx(P1, dw + i, pmach.pmQ[i]);
						}
					} break;
					case 4:
						try {
							String pn = pmach.kApp.getPackageManager().getPackageInfo(pmach.kApp.getPackageName(), 0).versionName;
							byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
							int dw = pmach.GETREGD(REGS.REG_15);
							dw = StringPush(P1, dw, pn);
							// StringPush writes no terminator, so the zero byte is added here. On
							// lookup failure REG_15 is set to 0 and memory is left unchanged.
							P1[dw] = 0;
						} catch (PackageManager.NameNotFoundException e) {
							pmach.SETREGD(REGS.REG_15, 0);
						}
						break;
					default:
						break;
				}
			} break;
			case SFOP.SYS_PRINTSTART: { // 12
				// These print ops only set fixed result values: start reports 0 in REG_15, and
				// page begin and end clear REG_95's byte.
				pmach.SETREGD(REGS.REG_15, 0);
			} break;
			case SFOP.SYS_PRINTBEGPAGE: { // 13
				pmach.SETREGB(REGS.REG_95, 0);
			} break;
			case SFOP.SYS_PRINTENDPAGE: { // 14
				pmach.SETREGB(REGS.REG_95, 0);
			} break;
			case SFOP.SYS_ALLOCMEM: { // 16
				// Allocates a zeroed byte array of REG_15 bytes and returns its mP slot in REG_15.
				// That slot number is what later ops receive through a pointer register.
				byte[] BM = new byte[pmach.GETREGD(REGS.REG_15)];
				int i = pmach.mP.indexOf(null);
				if (i == -1) {
					pmach.mP.add(BM);
					i = pmach.mP.indexOf(BM);
				}
				else {
					pmach.mP.set(i, BM);
				}
				if (i == -1) i = 0;
				pmach.SETREGD(REGS.REG_15, i); // targ
			} break;
			case SFOP.SYS_FREEMEM: { // 17
				// Frees by clearing the slot, so the next allocation of any kind can reuse it.
				pmach.mP.set(pmach.GETREGD(REGS.REG_15), null);
			} break;
			case SFOP.SYS_TIMEREG: { // 18
				Calendar cal = new GregorianCalendar();
				Date trialTime = new Date();
				cal.setTime(trialTime);

				// Year, month, day, hour, minute and second go to word registers REG_39 down to
				// REG_34. The month is Calendar's zero-based value and the hour runs 0 to 23.
				pmach.SETREGW(REGS.REG_39, cal.get(Calendar.YEAR));
				pmach.SETREGW(REGS.REG_38, cal.get(Calendar.MONTH));
				pmach.SETREGW(REGS.REG_37, cal.get(Calendar.DAY_OF_MONTH));
				pmach.SETREGW(REGS.REG_36, cal.get(Calendar.HOUR_OF_DAY));
				pmach.SETREGW(REGS.REG_35, cal.get(Calendar.MINUTE));
				pmach.SETREGW(REGS.REG_34, cal.get(Calendar.SECOND));
			} break;
			case SFOP.SYS_TIMERSTR: { // 19
				int dw;
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int P5 = pmach.GETREGD(REGS.REG_15);

				Calendar cal = new GregorianCalendar();
				Date trialTime = new Date();
				cal.setTime(trialTime);
				// Builds "month-day-year hh:mm:ss" with a zero-based month and a 24-hour hour (0
				// to 23). Month, day and year are unpadded; the time fields are always two digits.
				// At most 20 bytes are written, including the final 0.
				dw = NumPush(P1, P5, cal.get(Calendar.MONTH));
				P1[dw++] = (byte)'-';
				dw = NumPush(P1, dw, cal.get(Calendar.DAY_OF_MONTH));
				P1[dw++] = (byte)'-';
				dw = NumPush(P1, dw, cal.get(Calendar.YEAR));
				P1[dw++] = (byte)' ';
				dw = NumPush2(P1, dw, cal.get(Calendar.HOUR_OF_DAY));
				P1[dw++] = (byte)':';
				dw = NumPush2(P1, dw, cal.get(Calendar.MINUTE));
				P1[dw++] = (byte)':';
				dw = NumPush2(P1, dw, cal.get(Calendar.SECOND));
				P1[dw++] = (byte)0x00;
			} break;
			case SFOP.SYS_TIMEMILLI: { // 20
				// Uptime since boot in milliseconds, cut to 32 bits, so it turns negative after
				// about 24.8 days. Differences between two readings stay correct across one wrap.
				pmach.SETREGD(REGS.REG_15, (int)SystemClock.uptimeMillis());
			} break;
			case SFOP.SYS_STRCAT: { // 21
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int sd = pmach.GETREGD(REGS.REG_15);
				byte[] P2 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_94) << 2));
				int ss = pmach.GETREGD(REGS.REG_14);
				// Finds the zero that ends the destination string, then copies the source over it,
				// terminator included.
				while (pmach.GETMEMBx(P1, sd) != 0) {sd++;}
				byte b;
				do {
					b = pmach.GETMEMBx(P2, ss++);
					pmach.SETMEMBx(P1, sd++, b);
				}
				while (b != 0);
			} break;
			case SFOP.SYS_MEMCPY: { // 22
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int sd = pmach.GETREGD(REGS.REG_15);
				byte[] P2 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_94) << 2));
				int ss = pmach.GETREGD(REGS.REG_14);
				// Copies REG_13 bytes forward one at a time; a count of 0 copies nothing.
				for (int P3 = pmach.GETREGD(REGS.REG_13); P3 != 0; --P3) {
					pmach.SETMEMBx(P1, sd++, pmach.GETMEMBx(P2, ss++));
				}
			} break;
			case SFOP.SYS_MEMMOVE: { // 23
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int sd = pmach.GETREGD(REGS.REG_15);
				byte[] P2 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_94) << 2));
				int ss = pmach.GETREGD(REGS.REG_14);
				int P3 = pmach.GETREGD(REGS.REG_13);
				// When both arguments name the same array and the destination is at or after the
				// source, copying runs from the last byte down. Overlapping source bytes are then
				// read before they are overwritten: moving 3 bytes from offset 10 to 11 writes 13,
				// 12, 11 in that order. Otherwise a forward copy is used.
				if (P1 == P2 && sd >= ss) {
					// Overlapping forward move: copy from the end
					while (P3 != 0) {
						P3--;
						pmach.SETMEMBx(P1, sd + P3, pmach.GETMEMBx(P2, ss + P3));
					}
					break;
				}
				for (; P3 != 0; --P3) {
					pmach.SETMEMBx(P1, sd++, pmach.GETMEMBx(P2, ss++));
				}
			} break;
			case SFOP.SYS_STRCPY: { // 24
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int sd = pmach.GETREGD(REGS.REG_15);
				byte[] P2 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_94) << 2));
				int ss = pmach.GETREGD(REGS.REG_14);
				byte b;
				// Copies bytes up to and including the source's terminating zero.
				do {
					b = pmach.GETMEMBx(P2, ss++);
					pmach.SETMEMBx(P1, sd++, b);
				}
				while (b != 0);
			} break;
			case SFOP.SYS_STRCMP: { // 25
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int dI = pmach.GETREGD(REGS.REG_15);
				byte[] P2 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_94) << 2));
				int sI = pmach.GETREGD(REGS.REG_14);
				byte P4, P5;
				while (true) {
					P4 = pmach.GETMEMBx(P1, dI++);
					P5 = pmach.GETMEMBx(P2, sI++);
					// Stops at the first differing byte or at either terminator. Bytes are signed,
					// so values above 127 compare as negative.
					if (P4 == 0 || P5 == 0 || P4 != P5) break;
				} // ABORT AT difference
				// The result is the difference of the last two bytes read, stored in REG_95's
				// byte. Equal strings give 0, and a negative result means the first string sorts
				// lower.
				pmach.SETREGB(REGS.REG_95, P4 - P5);
			} break;
			case SFOP.SYS_STRICMP: { // 26
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int dI = pmach.GETREGD(REGS.REG_15);
				byte[] P2 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_94) << 2));
				int sI = pmach.GETREGD(REGS.REG_14);
				byte P4, P5;
				while (true) {
					// First Do Upper-Case Conversion
					P4 = pmach.GETMEMBx(P1, dI++);
					// Only ASCII 'a' to 'z' (97 to 122) fold to upper case; all other bytes
					// compare unchanged.
					if ((P4 >=  97) && (P4 <=  122)) P4 -= 32;
					P5 = pmach.GETMEMBx(P2, sI++);
					if ((P5 >=  97) && (P5 <=  122)) P5 -= 32;
					if (P4 == 0 || P5 == 0 || P4 != P5) break;
				} // ABORT AT difference
				pmach.SETREGB(REGS.REG_95, P4 - P5);
			} break;
			case SFOP.SYS_STRLEN: { // 27
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int sd = pmach.GETREGD(REGS.REG_15);
				int si = 0;
				// The length goes to word REG_39 as a short, so strings of 32768 bytes or more
				// read back negative.
				for (; pmach.GETMEMBx(P1, sd) != 0; sd++) {si++;}
				pmach.SETREGW(REGS.REG_39, (short)si);
			} break;
			case SFOP.SYS_MEMSET: { // 28
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int sd = pmach.GETREGD(REGS.REG_15);
				byte sv = pmach.GETREGB(REGS.REG_94);
				// Fills REG_13 bytes with the byte from REG_94.
				for (int P3 = pmach.GETREGD(REGS.REG_13); P3 != 0; --P3) {
					pmach.SETMEMBx(P1, sd++, sv);
				}
			} break;
			case SFOP.SYS_MEMCMP: { // 29
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int dI = pmach.GETREGD(REGS.REG_15);
				byte[] P2 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_94) << 2));
				int sI = pmach.GETREGD(REGS.REG_14);
				int P3 = pmach.GETREGD(REGS.REG_13);
				byte sD = 0;
				byte dD;
				// A count of 0 or less compares nothing and reports 0. Otherwise bytes are
				// compared until one differs or the count runs out. Comparing 'abc' with 'abd'
				// over 3 bytes ends with 'c' - 'd' = -1.
				if (P3 > 0) {
					while (true) {
						dD = pmach.GETMEMBx(P1, dI++);
						sD = pmach.GETMEMBx(P2, sI++);
						if (--P3 == 0 || dD != sD) break;
					}
				} else {
					dD = sD;
				}
				pmach.SETREGB(REGS.REG_95, dD - sD);
			} break;
			case SFOP.SYS_SETPGMTITLE: { // 31
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int sd = pmach.GETREGD(REGS.REG_15);
				int si = 0;
				for (; pmach.GETMEMBx(P1, sd) != 0; sd++) {si++;}
				pmach.GETREGD(REGS.REG_15);
			} break;
			case SFOP.SYS_CREBM: { // 32
				int P3, P4;
				// Width comes from word REG_39 and height from REG_38, and a negative width is
				// used by its magnitude, so -64 creates a bitmap 64 pixels wide. The new ARGB_8888
				// bitmap's slot returns in REG_15.
				if (pmach.GETREGW(REGS.REG_39) > 0) {
					P3 = pmach.GETREGW(REGS.REG_39);
					P4 = pmach.GETREGW(REGS.REG_38);
				}
				else { // negative width only flips the orientation
					P3 = -pmach.GETREGW(REGS.REG_39);
					P4 = pmach.GETREGW(REGS.REG_38);
				}
				dRFD = Bitmap.createBitmap(P3, P4, Bitmap.Config.ARGB_8888);

				int bi = pmach.mP.indexOf(null);
				if (bi == -1) {
					pmach.mP.add(dRFD);
					bi = pmach.mP.indexOf(dRFD);
				}
				else {
					pmach.mP.set(bi, dRFD);
				}
				if (bi == -1) bi = 0;

				pmach.SETREGD(REGS.REG_15, bi);
			} break;
			case SFOP.SYS_DELBM: { // 33
				int P15;
				P15 = pmach.GETREGD(REGS.REG_15);
				// Handle 0 names the back buffer and is never deleted; any other slot is recycled
				// and cleared.
				if (P15 != 0) {
					((Bitmap) pmach.mP.get(P15)).recycle();
					pmach.mP.set(P15, null);
				}
			} break;
			case SFOP.SYS_SIZEBM: { // 35
				if (pmach.GETREGD(REGS.REG_15) == 0) dRFD = pmach.VBM2;
				else {
					dRFD = (Bitmap)pmach.mP.get(pmach.GETREGD(REGS.REG_15));
				}
				// Width and height go to word registers REG_39 and REG_38, and REG_37 is cleared.
				// Handle 0 measures VBM2.
				pmach.SETREGW(REGS.REG_39, dRFD.getWidth());
				pmach.SETREGW(REGS.REG_38, dRFD.getHeight());
				pmach.SETREGW(REGS.REG_37, 0);
			} break;
			case SFOP.SYS_DRAWBM: { // 36
				if (pmach.GETREGD(REGS.REG_15) == 0) dRFD = pmach.VBM2;
				else {
					dRFD = (Bitmap)pmach.mP.get(pmach.GETREGD(REGS.REG_15));
				}
				// REG_15 names the destination and REG_14 the source; 0 in either means VBM2.
				if (pmach.GETREGD(REGS.REG_14) == 0) sRFD = pmach.VBM2;
				else {
					sRFD = (Bitmap)pmach.mP.get(pmach.GETREGD(REGS.REG_14));
				}
				int P2 = pmach.GETREGW(REGS.REG_39); // X
				int P3 = pmach.GETREGW(REGS.REG_38); // Y
				int P4 = pmach.GETREGW(REGS.REG_37); // srcX
				int P5 = pmach.GETREGW(REGS.REG_36); // srcY
				short P6 = pmach.GETREGW(REGS.REG_35); // W
				short P7 = pmach.GETREGW(REGS.REG_34); // H
				int savflags = pmach.kPaint.getFlags();
				Canvas dC = new Canvas(dRFD);
				// Source and destination rectangles are both W by H, so this copy does not scale.
				sRect.set(P4, P5, P4 + P6, P5 + P7);
				dRect.set(P2, P3, P2 + P6, P3 + P7);
				pmach.kPaint.setFilterBitmap(false);
				CurClipRect.set(0, 0, pmach.VW, pmach.VH);
				ScrClipRect.set(ScrClipX1, ScrClipY1, ScrClipX2, ScrClipY2);
				// setIntersect stores the overlap of the destination and the clip in CurClipRect,
				// and returns false when they do not meet, in which case nothing is drawn. The
				// whole destination rectangle is then invalidated, and Invalidate clamps it to the
				// view.
				if (CurClipRect.setIntersect(dRect, ScrClipRect)) {
					dC.clipRect(CurClipRect.left, CurClipRect.top, CurClipRect.right, CurClipRect.bottom);
					dC.drawBitmap(sRFD, sRect, dRect, pmach.kPaint);
					Invalidate(dRect.left, dRect.top, dRect.right, dRect.bottom);
				}
				// Restores kPaint's flags, undoing the filter setting made above.
				pmach.kPaint.setFlags(savflags);
			} break;
			case SFOP.SYS_STRETCHBM: { // 37
				if (pmach.GETREGD(REGS.REG_15) == 0) dRFD = pmach.VBM2;
				else {
					dRFD = (Bitmap)pmach.mP.get(pmach.GETREGD(REGS.REG_15));
				}
				if (pmach.GETREGD(REGS.REG_14) == 0) sRFD = pmach.VBM2;
				else {
					sRFD = (Bitmap)pmach.mP.get(pmach.GETREGD(REGS.REG_14));
				}
				int P2 = pmach.GETREGW(REGS.REG_39); // X
				int P3 = pmach.GETREGW(REGS.REG_38); // Y
				int P4 = pmach.GETREGW(REGS.REG_37); // srcX
				int P5 = pmach.GETREGW(REGS.REG_36); // srcY
				int P6 = pmach.GETREGW(REGS.REG_35); // srcW
				// A width with bit 15 set is a negative short, and it is replaced by its
				// magnitude: -40 becomes 40.
				if ((P6 & 32768) != 0) P6 = -P6;    // mirrorX FLAG
				short P7 = pmach.GETREGW(REGS.REG_34); // srcH
				int savflags = pmach.kPaint.getFlags();
				Canvas dC = new Canvas(dRFD);
				sRect.set(P4, P5, P4 + P6, P5 + P7);
				// The destination size comes from REG_33 (width) and REG_32 (height), so the
				// source area is scaled to fit it.
				dRect.set(P2, P3, pmach.GETREGW(REGS.REG_33) + P2, pmach.GETREGW(REGS.REG_32) + P3);
				// Filtering is on here so that scaled pixels are smoothed.
				pmach.kPaint.setFilterBitmap(true);
				CurClipRect.set(0, 0, pmach.VW, pmach.VH);
				ScrClipRect.set(ScrClipX1, ScrClipY1, ScrClipX2, ScrClipY2);
				if (CurClipRect.setIntersect(dRect, ScrClipRect)) {
					dC.clipRect(CurClipRect.left, CurClipRect.top, CurClipRect.right, CurClipRect.bottom);
					dC.drawBitmap(sRFD, sRect, dRect, pmach.kPaint);
					Invalidate(dRect.left, dRect.top, dRect.right, dRect.bottom);
				}
				pmach.kPaint.setFlags(savflags);
			} break;
			case SFOP.SYS_DRAWMBM: { // 38
				if (pmach.GETREGD(REGS.REG_15) == 0) dRFD = pmach.VBM2;
				else {
					dRFD = (Bitmap)pmach.mP.get(pmach.GETREGD(REGS.REG_15));
				}
				if (pmach.GETREGD(REGS.REG_14) == 0) sRFD = pmach.VBM2;
				else {
					sRFD = (Bitmap)pmach.mP.get(pmach.GETREGD(REGS.REG_14));
				}
				int P2 = pmach.GETREGW(REGS.REG_39); // X
				int P3 = pmach.GETREGW(REGS.REG_38); // Y
				int P4 = pmach.GETREGW(REGS.REG_37); // srcX
				int P5 = pmach.GETREGW(REGS.REG_36); // srcY
				short P6 = pmach.GETREGW(REGS.REG_35); // W
				short P7 = pmach.GETREGW(REGS.REG_34); // H
				int savflags = pmach.kPaint.getFlags();
				Canvas dC = new Canvas(dRFD);
				sRect.set(P4, P5, P4 + P6, P5 + P7);
				dRect.set(P2, P3, P2 + P6, P3 + P7);
				pmach.kPaint.setFilterBitmap(false);
				CurClipRect.set(0, 0, pmach.VW, pmach.VH);
				ScrClipRect.set(ScrClipX1, ScrClipY1, ScrClipX2, ScrClipY2);
				// Only a draw onto VBM2 is clipped and invalidated. A draw into an mP bitmap
				// ignores the clip and leaves the screen alone.
				if (pmach.GETREGD(REGS.REG_15) == 0) {
					if (CurClipRect.setIntersect(dRect, ScrClipRect)) {
						dC.clipRect(CurClipRect.left, CurClipRect.top, CurClipRect.right, CurClipRect.bottom);
						dC.drawBitmap(sRFD, sRect, dRect, pmach.kPaint);
						Invalidate(dRect.left, dRect.top, dRect.right, dRect.bottom);
					}
				} else {
					dC.drawBitmap(sRFD, sRect, dRect, pmach.kPaint);
				}
				pmach.kPaint.setFlags(savflags);
			} break;
			case SFOP.SYS_LOADBM: { // 39
				byte[] fn;
				int i2;
				fn = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				// The name is read from the array named by REG_95, at offset REG_15, or at offset
				// REG_14 when REG_15 holds -1. REG_15 returns the new bitmap's slot, or 0 when
				// loading failed.
				i2 = pmach.GETREGD(REGS.REG_15);	// Name INDEX
				if (i2 == -1) i2 = pmach.GETREGD(REGS.REG_14);
				dRFD = LoadBMB(fn, i2, -1, -1, -1, -1);

				if (dRFD == null) {
					pmach.SETREGD(REGS.REG_15, 0);
				} else {
					i2 = pmach.mP.indexOf(null);
					if (i2 == -1) {
						pmach.mP.add(dRFD);
						i2 = pmach.mP.indexOf(dRFD);
					} else {
						pmach.mP.set(i2, dRFD);
					}
					if (i2 == -1) i2 = 0;
					pmach.SETREGD(REGS.REG_15, i2);
				}
			} break;
			case SFOP.SYS_LOADMBM: { // 40: loads with transparent colours picked at two points
				int i2;
				byte[] fn;
				fn = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				i2 = pmach.GETREGD(REGS.REG_15);	// Name INDEX
				if (i2 == -1) i2 = pmach.GETREGD(REGS.REG_14);
				// Word registers REG_39 to REG_36 give two sample points, x, y and x2, y2, whose
				// colours LoadBMB makes transparent.
				dRFD = LoadBMB(fn, i2, pmach.GETREGW(REGS.REG_39), pmach.GETREGW(REGS.REG_38), pmach.GETREGW(REGS.REG_37), pmach.GETREGW(REGS.REG_36));

				if (dRFD == null) {
					pmach.SETREGD(REGS.REG_15, 0);
				} else {
					i2 = pmach.mP.indexOf(null);
					if (i2 == -1) {
						pmach.mP.add(dRFD);
						i2 = pmach.mP.indexOf(dRFD);
					} else {
						pmach.mP.set(i2, dRFD);
					}
					if (i2 == -1) i2 = 0;
					pmach.SETREGD(REGS.REG_15, i2);
				}
			} break;
			case SFOP.SYS_STRETCHMBM: { // 41
				if (pmach.GETREGD(REGS.REG_15) == 0) dRFD = pmach.VBM2;
				else {
					dRFD = (Bitmap)pmach.mP.get(pmach.GETREGD(REGS.REG_15));
				}
				if (pmach.GETREGD(REGS.REG_14) == 0) sRFD = pmach.VBM2;
				else {
					sRFD = (Bitmap)pmach.mP.get(pmach.GETREGD(REGS.REG_14));
				}
				int P2 = pmach.GETREGW(REGS.REG_39); // X
				int P3 = pmach.GETREGW(REGS.REG_38); // Y
				int P4 = pmach.GETREGW(REGS.REG_37); // srcX
				int P5 = pmach.GETREGW(REGS.REG_36); // srcY
				int P6 = pmach.GETREGW(REGS.REG_35); // srcW
				if ((P6 & 32768) != 0) P6 = -P6;    // mirrorX FLAG
				short P7 = pmach.GETREGW(REGS.REG_34); // srcH
				int savflags = pmach.kPaint.getFlags();
				Canvas dC = new Canvas(dRFD);
				sRect.set(P4, P5, P4 + P6, P5 + P7);
				dRect.set(P2, P3, pmach.GETREGW(REGS.REG_33) + P2, pmach.GETREGW(REGS.REG_32) + P3);
				pmach.kPaint.setFilterBitmap(true);
				CurClipRect.set(0, 0, pmach.VW, pmach.VH);
				ScrClipRect.set(ScrClipX1, ScrClipY1, ScrClipX2, ScrClipY2);
				if (CurClipRect.setIntersect(dRect, ScrClipRect)) {
					dC.clipRect(CurClipRect.left, CurClipRect.top, CurClipRect.right, CurClipRect.bottom);
					dC.drawBitmap(sRFD, sRect, dRect, pmach.kPaint);
					// Unlike SYS_STRETCHBM, only the clipped part of the destination is
					// invalidated.
					Invalidate(CurClipRect.left, CurClipRect.top, CurClipRect.right, CurClipRect.bottom);
				}
				pmach.kPaint.setFlags(savflags);
			} break;
			case SFOP.SYS_GETWINDOWPOS: { // 42
				pmach.SETREGD(REGS.REG_15, 0);
				pmach.SETREGD(REGS.REG_14, 0);
				// The window is reported as the whole view: origin 0,0 in REG_15 and REG_14, and
				// size VW by VH in REG_13 and REG_12.
				pmach.SETREGD(REGS.REG_13, pmach.VW);
				pmach.SETREGD(REGS.REG_12, pmach.VH);
				pmach.SETREGD(REGS.REG_11, 0);
			} break;
			case SFOP.SYS_GETVIEWSIZE: { // 44
				dRFD = pmach.VBM2;
				pmach.SETREGW(REGS.REG_39, dRFD.getWidth());
				pmach.SETREGW(REGS.REG_38, dRFD.getHeight());
				// The dpi values are truncated to whole numbers.
				pmach.SETREGW(REGS.REG_37, (int)pmach.xDPI);
				pmach.SETREGW(REGS.REG_36, (int)pmach.yDPI);
			} break;
			case SFOP.SYS_GETSCREENSIZE: { // 46
				pmach.SETREGW(REGS.REG_39, pmach.ScrW);
				pmach.SETREGW(REGS.REG_38, pmach.ScrH);
				pmach.SETREGW(REGS.REG_37, 0);
				pmach.SETREGW(REGS.REG_36, Float.valueOf(pmach.xDPI).intValue());
				pmach.SETREGW(REGS.REG_35, Float.valueOf(pmach.yDPI).intValue());
				pmach.SETREGW(REGS.REG_34, Build.VERSION.SDK_INT);
				// Densities are sent as hundredths, so a density of 1.5 reads back as 150. REG_34
				// carries the platform API level.
				pmach.SETREGW(REGS.REG_40, Float.valueOf(pmach.density*100.0f).intValue());
				pmach.SETREGW(REGS.REG_41, Float.valueOf(pmach.densityDpi).intValue());
				pmach.SETREGW(REGS.REG_42, Float.valueOf(pmach.scaledDensity*100.0f).intValue());
			} break;
			case SFOP.SYS_FLUSHSCREEN: { // 47
				// The call acts only when REG_13 and REG_14 hold these exact values; otherwise
				// nothing changes, REG_15 included.
				if (pmach.GETREGD(REGS.REG_13) == 0x440044 && pmach.GETREGD(REGS.REG_14) == 0xAAAAAAAA) {
					int wasstate = pmach.GETREGD(REGS.REG_15);
					// REG_15 returns the previous state: 1 if updates were flowing and 0 if they
					// were suspended. Its incoming value selects the new state: 0 suspends and
					// anything else resumes.
					pmach.SETREGD(REGS.REG_15, (SuspendInvalidates == true) ? 0 : 1);
					if (wasstate == 0) {
						if (SuspendInvalidates == false) {
							SuspendInvalidates = true;
							// -1 marks the pending area as empty, so the first Invalidate call
							// sets it outright.
							InvRectX1 = -1;
						}
					}
					else if (SuspendInvalidates == true) {
						SuspendInvalidates = false;
						// On resume the gathered area, if any, is copied from VBM2 to VBM1 in one
						// step and a single redraw is posted.
						if (InvRectX1 != -1) {
							{
								int savflags = pmach.kPaint.getFlags();
								// reset also clears kPaint's colour, style and other settings, and
								// only the flags are put back afterwards, so later ops set what
								// they need.
								pmach.kPaint.reset();
								Canvas dC = new Canvas(pmach.VBM1);
								dRect.set(InvRectX1, InvRectY1, InvRectX2, InvRectY2);
								pmach.kPaint.setFilterBitmap(false);
								dC.drawBitmap(pmach.VBM2, dRect, dRect, pmach.kPaint);
								pmach.kPaint.setFlags(savflags);
								kView.kv.postInvalidate(InvRectX1, InvRectY1, InvRectX2, InvRectY2);
							}
						}
					}
				}
			} break;
			case SFOP.SYS_LINES: { // 51
				int SX, SY;
				int mxX, mxY;
				int lnclr;
				byte[] P15;
				int R2, R5;
				short P2;
				int P5, P6, P7, P8;

				SX = pmach.VW;
				SY = pmach.VH;
				mxX = mxY = 0;
				P15 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				R2 = pmach.GETREGD(REGS.REG_14); // point list
				R5 = pmach.GETREGD(REGS.REG_15); // target
				Bitmap tBM;
				if (R5 == 0) {
					tBM = pmach.VBM2;
				} else {
					tBM = (Bitmap) pmach.mP.get(R5);
				}
				P2 = pmach.GETREGW(REGS.REG_39); // count
				lnclr = pmach.GETREGD(REGS.REG_13);
				ScrClipRect.set(ScrClipX1, ScrClipY1, ScrClipX2, ScrClipY2);
				Canvas dC = new Canvas(tBM);
				// Swaps the red and blue bytes while keeping alpha and green, turning a colour
				// with red in the low byte into Android's 0xAARRGGBB. For example, 0x00112233
				// becomes 0x00332211.
				lnclr = ~0xFF00FF & lnclr | lnclr << 16 & 0xFF0000 | lnclr >> 16 & 0xFF;
				pmach.kPaint.setStyle(Paint.Style.STROKE);
				pmach.kPaint.setStrokeWidth(0.0f);
				pmach.kPaint.setAntiAlias(false);

				// Word REG_39 is the number of points, and the loop draws one segment fewer, so 3
				// points give 2 segments. Each step reads a point and the next point as words but
				// advances only 4 bytes, so consecutive segments share an endpoint.
				while (--P2 != 0) {
					P5 = pmach.GETMEMWx(P15, R2);
					R2 += 2;
					P6 = pmach.GETMEMWx(P15, R2);
					R2 += 2;
					P7 = pmach.GETMEMWx(P15, R2);
					P8 = pmach.GETMEMWx(P15, R2 + 2);
					// Orders the endpoints into a bounding box one pixel larger on the right and
					// bottom, so a horizontal or vertical line still has a nonempty box.
					if (P5 <= P7) {
						if (P6 <= P8) {
							CurClipRect.set(P5, P6, P7 + 1, P8 + 1);
						} else {
							CurClipRect.set(P5, P8, P7 + 1, P6 + 1);
						}
					} else if (P6 <= P8) {
						CurClipRect.set(P7, P6, P5 + 1, P8 + 1);
					} else {
						CurClipRect.set(P7, P8, P5 + 1, P6 + 1);
					}
					// The union of all segment boxes, starting from VW,VH and 0,0, becomes the
					// area invalidated after drawing.
					if (CurClipRect.left < SX) SX = CurClipRect.left; // Scrn Tracking
					if (CurClipRect.right > mxX) mxX = CurClipRect.right;
					if (CurClipRect.top < SY) SY = CurClipRect.top;
					if (CurClipRect.bottom > mxY) mxY = CurClipRect.bottom;
					// A segment is drawn only when its box overlaps the clip rectangle.
					if (CurClipRect.setIntersect(CurClipRect, ScrClipRect)) {
						pmach.kPaint.setColor(lnclr);
						dC.drawLine(P5, P6, P7, P8, pmach.kPaint);
					}
				}
				// Only lines drawn on the back buffer (target 0) are sent to the screen.
				if (R5 == 0) Invalidate(SX, SY, mxX, mxY); // Scrn Tracking
			} break;
			case SFOP.SYS_SETPIXEL: { // 52
				if (pmach.GETREGD(REGS.REG_15) == 0) dRFD = pmach.VBM2;
				else {
					dRFD = (Bitmap)pmach.mP.get(pmach.GETREGD(REGS.REG_15));
				}
				int dw = pmach.GETREGD(REGS.REG_14);
				// The colour in REG_14 gets the same red and blue swap before it is stored.
				dRFD.setPixel(pmach.GETREGW(REGS.REG_39), pmach.GETREGW(REGS.REG_38), ~0xFF00FF & dw | (dw & 0x0000FF) << 16 | (dw & 0xFF0000) >> 16);
			} break;
			case SFOP.SYS_GETPIXEL: { // 53
				int dw;
				if (pmach.GETREGD(REGS.REG_15) == 0) dRFD = pmach.VBM2;
				else {
					dRFD = (Bitmap)pmach.mP.get(pmach.GETREGD(REGS.REG_15));
				}
				dw = dRFD.getPixel(pmach.GETREGW(REGS.REG_39), pmach.GETREGW(REGS.REG_38));
				// swap red and blue, keep alpha and green
				dw = ~0xFF00FF & dw | (dw & 0x0000FF) << 16 | (dw & 0xFF0000) >> 16;
				// Returned with red in the low byte, the same order callers pass in.
				pmach.SETREGD(REGS.REG_14, dw);
			} break;
			case SFOP.SYS_RECT: { // 55
				int P3 = pmach.GETREGW(REGS.REG_39); // X
				int P4 = pmach.GETREGW(REGS.REG_38); // Y
				int P6 = pmach.GETREGD(REGS.REG_12); // round
				int P7 = pmach.GETREGD(REGS.REG_13); // Edge
				int P5 = pmach.GETREGD(REGS.REG_14); // Fill
				// An edge or fill whose colour bits equal 0x818181 gets full alpha added; other
				// values keep the alpha byte the caller passed.
				if ((P7&0xFFffFF) == 0x818181) P7 |= 0xFF000000;    // Alpha
				if ((P5&0xFFffFF) == 0x818181) P5 |= 0xFF000000;    // Alpha
				int P8 = pmach.GETREGD(REGS.REG_15); // Target
				if (P8 == 0) dRFD = pmach.VBM2;
				else {
					dRFD = (Bitmap)pmach.mP.get(P8);
				}
				int x2 = P3 + pmach.GETREGW(REGS.REG_37);
				int y2 = P4 + pmach.GETREGW(REGS.REG_36);
				// A nonzero corner radius in REG_12 hands the job to OvalRect. OvalRect always
				// draws on VBM2 and reads the fill as a packed gradient.
				if (P6 != 0) {
					OvalRect(P3, P4, x2, y2, P5, P7, P6);
					break;
				}
				// -2 in either colour skips the rectangle entirely, while a colour of 0 skips only
				// that part.
				if (P7 != -2 && P5 != -2) {
					// Target 0 draws on VBM2 clipped to the clip rectangle and invalidates the
					// clipped area. Other targets are drawn unclipped with no screen update.
					if (P8 == 0) {
						Canvas dC = new Canvas(pmach.VBM2);
						CurClipRect.set(P3, P4, x2, y2);
						ScrClipRect.set(ScrClipX1, ScrClipY1, ScrClipX2, ScrClipY2);
						if (CurClipRect.setIntersect(CurClipRect, ScrClipRect)) {
							dC.clipRect(CurClipRect.left, CurClipRect.top, CurClipRect.right, CurClipRect.bottom);
							pmach.kPaint.setAntiAlias(false);
							if (P5 != 0) {
								P5 = ~0xFF00FF & P5 | P5 << 16 & 0xFF0000 | P5 >> 16 & 0xFF;
								pmach.kPaint.setColor(P5);
								pmach.kPaint.setStyle(Paint.Style.FILL);
								dC.drawRect(P3, P4, x2, y2, pmach.kPaint);
							}
							if (P7 != 0) {
								P7 = ~0xFF00FF & P7 | P7 << 16 & 0xFF0000 | P7 >> 16 & 0xFF;
								pmach.kPaint.setColor(P7);
								pmach.kPaint.setStyle(Paint.Style.STROKE);
								pmach.kPaint.setStrokeWidth(0.0f);
								// The outline ends one pixel short on the right and bottom, so it
								// lies on the outermost pixels the fill covers.
								dC.drawRect(P3, P4, x2 - 1, y2 - 1, pmach.kPaint);
							}
							Invalidate(CurClipRect.left, CurClipRect.top, CurClipRect.right, CurClipRect.bottom);
						}
						break;
					}
					Canvas dC = new Canvas(dRFD);
					CurClipRect.set(P3, P4, x2, y2);
					pmach.kPaint.setAntiAlias(false);
					if (P5 != 0) {
						P5 = ~0xFF00FF & P5 | P5 << 16 & 0xFF0000 | P5 >> 16 & 0xFF;
						pmach.kPaint.setColor(P5);
						pmach.kPaint.setStyle(Paint.Style.FILL);
						dC.drawRect(P3, P4, x2, y2, pmach.kPaint);
					}
					if (P7 != 0) {
						P7 = ~0xFF00FF & P7 | P7 << 16 & 0xFF0000 | P7 >> 16 & 0xFF;
						pmach.kPaint.setColor(P7);
						pmach.kPaint.setStyle(Paint.Style.STROKE);
						pmach.kPaint.setStrokeWidth(0.0f);
						dC.drawRect(P3, P4, x2 - 1, y2 - 1, pmach.kPaint);
					}
				}
			} break;
			case SFOP.SYS_GETTEXTSIZE: { 			// 57
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int P5 = pmach.GETREGD(REGS.REG_14);
				int i;
				for (i = 0; pmach.GETMEMBx(P1, P5 + i) != 0; i++) {}
				String st = new String(P1, P5, i);
				// The pair 'Yy' gives a height that spans both a tall letter and a descender. Its
				// top is negative above the baseline, so -top is the ascent.
				dRect = new Rect();
				fontPaint.getTextBounds("Yy", 0, 2, dRect);
				int qh = dRect.bottom - dRect.top;
				int sa = -dRect.top;
				int sw;
				int dh;
				// An empty string reports width 0 and the 'Yy' height. The results are width in
				// REG_39, line height in REG_38, ascent in REG_37 and the height of this string in
				// REG_36.
				if (pmach.GETMEMBx(P1, P5) != 0) {
					sw = (int)fontPaint.measureText(st);
					fontPaint.getTextBounds(st, 0, st.length(), dRect);
					dh = dRect.bottom - dRect.top;
				} else {
					sw = 0;
					dh = qh;
				}
				pmach.SETREGW(REGS.REG_39, sw);
				pmach.SETREGW(REGS.REG_38, qh);
				pmach.SETREGW(REGS.REG_37, sa);
				pmach.SETREGW(REGS.REG_36, dh);
			} break;
			case SFOP.SYS_GETFONT: { 				// 58
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int P3 = pmach.GETREGD(REGS.REG_14);
				// Fits the text at REG_95/REG_14 to width REG_39 and height REG_38, with style
				// bits from REG_37. The Paint's slot comes back in REG_39, and FitFont's height
				// and ascent in REG_38 and REG_37.
				int kFnt = FitFont(P1, P3, pmach.GETREGW(REGS.REG_39), pmach.GETREGW(REGS.REG_38), pmach.GETREGW(REGS.REG_37));
				pmach.SETREGW(REGS.REG_39, kFnt);
				pmach.SETREGW(REGS.REG_38, FitFontH);
				pmach.SETREGW(REGS.REG_37, FitFontAH);
			} break;
			case SFOP.SYS_RELFONT: { 				// 59
				int P0 = pmach.GETREGW(REGS.REG_39);
				// Handle 0 is ignored; otherwise the Paint's slot is cleared.
				if (P0 != 0) {
					RelFont(P0);
				}
			} break;
			case SFOP.SYS_TEXTSTYLE: { 				// 61
				// Selects the Paint by slot from word REG_39. The text colour in REG_13 is set as
				// is with no byte swap, while the background in REG_14 is swapped only when drawn.
				fontPaint = (Paint)pmach.mP.get(pmach.GETREGW(REGS.REG_39));
				fontPaint.setColor(pmach.GETREGD(REGS.REG_13));
				fontBackColor = pmach.GETREGD(REGS.REG_14);
			} break;
			case SFOP.SYS_TEXT: { 					// 62
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int sd = pmach.GETREGD(REGS.REG_14);
				int x = pmach.GETREGW(REGS.REG_39);
				int y = pmach.GETREGW(REGS.REG_38);
				// Text always goes to the back buffer, clipped to the clip rectangle.
				Canvas dC = new Canvas(pmach.VBM2);
				ScrClipRect.set(ScrClipX1, ScrClipY1, ScrClipX2, ScrClipY2);
				dC.clipRect(ScrClipRect.left, ScrClipRect.top, ScrClipRect.right, ScrClipRect.bottom);
				int i;
				for (i = 0; pmach.GETMEMBx(P1, sd + i) != 0; i++) {}
				String pn = new String(P1, sd, i);
				fontPaint.getTextBounds("Yy", 0, 2, dRect);
				int qh = dRect.bottom - dRect.top;
				int sa = -dRect.top;

				fontPaint.getTextBounds(pn, 0, pn.length(), dRect);
				if (fontBackColor != 0) {
					// The background box uses the string's bounds shifted down by half the bounds'
					// bottom, the same shift the baseline gets below.
					int dint = fontBackColor & ~0xFF00FF | fontBackColor << 16 & 0xFF0000 | fontBackColor >> 16 & 0xFF;
					pmach.kPaint.setColor(dint);
					pmach.kPaint.setStyle(Paint.Style.FILL);
					dC.drawRect(x, dRect.bottom/2 + y, dRect.right-dRect.left + x, dRect.bottom-dRect.top + y + dRect.bottom/2, pmach.kPaint);
				}
				if (fontPaint.getColor() != 0)
				{
					fontPaint.setAntiAlias(true);
					fontPaint.setSubpixelText(false);
					// The baseline sits at y plus the 'Yy' ascent plus half the descent of this
					// string.
					dC.drawText(pn, x, y + sa + dRect.bottom/2, fontPaint);
				}
				// The invalidated area is the string's bounds moved to x,y and then cut to the
				// clip.
				dRect.right = dRect.right-dRect.left + x;
				dRect.bottom = dRect.bottom-dRect.top + y;
				dRect.left = x;
				dRect.top = y;
				if (dRect.setIntersect(dRect, ScrClipRect)) Invalidate(dRect.left, dRect.top, dRect.right, dRect.bottom);
			} break;
			case SFOP.SYS_ENDTEXT: { 				// 63
				// After this, SYS_TEXT and SYS_GETTEXTSIZE need a fresh SYS_TEXTSTYLE before use.
				fontPaint = null;
			} break;
			case SFOP.SYS_PLAYSOUND: { // 64
				snd.sndPlay(pmach.GETREGB(REGS.REG_94), pmach.GETREGB(REGS.REG_93));
			} break;
			case SFOP.SYS_MEMSET2: { // 69
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int sd = pmach.GETREGD(REGS.REG_15);
				short P2 = pmach.GETREGW(REGS.REG_14);
				for (int P6 = pmach.GETREGD(REGS.REG_13); P6 != 0; --P6) {
					// REG_13 counts 16-bit words, not bytes, and the offset advances 2 per word.
					pmach.SETMEMWx(P1, sd, P2);
					sd += 2;
				}
			} break;
			case SFOP.SYS_MEMSET4: { // 70
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int sd = pmach.GETREGD(REGS.REG_15);
				int P2 = pmach.GETREGD(REGS.REG_14);
				for (int P6 = pmach.GETREGD(REGS.REG_13); P6 != 0; --P6) {
					// Same pattern with 32-bit values, advancing 4 bytes each.
					pmach.SETMEMDx(P1, sd, P2);
					sd += 4;
				}
			} break;
			case SFOP.SYS_STARTTIMER: { // 72
				pmach.SETREGD(REGS.REG_15, pmach.StartTimer(pmach.GETREGD(REGS.REG_15)));
			} break;
			case SFOP.SYS_STOPTIMER: { // 73
				pmach.StopTimer(pmach.GETREGD(REGS.REG_15));
			} break;
			case SFOP.SYS_GETEOL: { // 74
				// Writes a line feed (10) at the pmach address in REG_15 and returns the address
				// just after it.
				pmach.SETMEMB(pmach.GETREGD(REGS.REG_15), 10);
				pmach.SETREGD(REGS.REG_15, pmach.GETREGD(REGS.REG_15) + 1);
			} break;
			case SFOP.SYS_SYSTEMMSG: { // 79
				int sd = pmach.GETREGD(REGS.REG_15);
				int len;
				// The message is a zero-terminated string in pmach.kP at offset REG_15, sent to
				// the Android debug log.
				for (len = 0; pmach.kP[sd + len] != 0; len++) {}
				String kostr = new String(pmach.kP, sd, len);
				Log.d("KINT OUT", kostr);
			} break;
			case SFOP.SYS_LOADLOSSYBM: { // 84
				byte[] fn;
				int i2;
				fn = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				i2 = pmach.GETREGD(REGS.REG_15);	// Name INDEX
				if (i2 == -1) i2 = pmach.GETREGD(REGS.REG_14);
				// Same steps as SYS_LOADBM, with no sample points.
				dRFD = LoadBMB(fn, i2, -1, -1, -1, -1);

				if (dRFD == null) {
					pmach.SETREGD(REGS.REG_15, 0);
				} else {
					i2 = pmach.mP.indexOf(null);
					if (i2 == -1) {
						pmach.mP.add(dRFD);
						i2 = pmach.mP.indexOf(dRFD);
					} else {
						pmach.mP.set(i2, dRFD);
					}
					if (i2 == -1) i2 = 0;
					pmach.SETREGD(REGS.REG_15, i2);
				}
			} break;
			case SFOP.SYS_MAKEFOLDER: { // 88
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int P3 = pmach.GETREGD(REGS.REG_15);
				int fi;
				for (fi = 0; pmach.GETMEMBx(P1, P3 + fi) != 0; fi++) {}
				String fn = new String(P1, P3, fi);
				String pn = BuildPath(fn, DIRS.DIR_IMAGES);
				File ff = new File(pn.substring(1));
				// REG_15 gets 1 only when folders were created. An existing folder reports 0,
				// because mkdirs returns false in that case.
				pmach.SETREGD(REGS.REG_15, ff.mkdirs() ? 1 : 0);
			} break;
			case SFOP.SYS_DELFOLDER: { // 89
				byte[] P1 = (byte[])pmach.mP.get(pmach.GETREGD(pmach.GETREGB(REGS.REG_95) << 2));
				int P3 = pmach.GETREGD(REGS.REG_15);
				int fi;
				for (fi = 0; pmach.GETMEMBx(P1, P3 + fi) != 0; fi++) {}
				String fn = new String(P1, P3, fi);
				String pn = BuildPath(fn, DIRS.DIR_IMAGES);
				// File.delete removes a folder only when it is empty, and the result is not
				// reported.
				new File(pn.substring(1)).delete();
			} break;
			case SFOP.SYS_CLIP: { // 90
				if (pmach.GETREGD(REGS.REG_15) == 0) dRFD = pmach.VBM2;
				else {
					dRFD = (Bitmap)pmach.mP.get(pmach.GETREGD(REGS.REG_15));
				}
				if (-1 == pmach.GETREGW(REGS.REG_39)) {
					// -1 opens the clip to the whole bitmap
					ScrClipX1 = 0;
					ScrClipY1 = 0;
					ScrClipX2 = dRFD.getWidth();
					ScrClipY2 = dRFD.getHeight();
					break;
				}
				// Otherwise x,y (REG_39, REG_38) with width and height (REG_37, REG_36) is clamped
				// to the bitmap. For example, x -10 with width 50 on a 100-wide bitmap gives 0 to
				// 40. The bitmap only bounds the values; the clip then applies to every target.
				int x1 = Math.max(pmach.GETREGW(REGS.REG_39), 0);
				int y1 = Math.max(pmach.GETREGW(REGS.REG_38), 0);
				int x2 = Math.min(pmach.GETREGW(REGS.REG_39) + pmach.GETREGW(REGS.REG_37), dRFD.getWidth());
				int y2 = Math.min(pmach.GETREGW(REGS.REG_38) + pmach.GETREGW(REGS.REG_36), dRFD.getHeight());
				ScrClipX1 = x1;
				ScrClipY1 = y1;
				ScrClipX2 = x2;
				ScrClipY2 = y2;
			} break;
			case SFOP.SYS_GETCLIP: {  // 91		// ===== Get The Current Registered target Clipping Rect ( X,Y,W,H )
				Bitmap tBM;
				if (pmach.GETREGD(REGS.REG_15) == 0) tBM = pmach.VBM2;
				else {
					tBM = (Bitmap)pmach.mP.get(pmach.GETREGD(REGS.REG_15));
				}
				// Returns the clip as x, y, width, height, whatever bitmap REG_15 names.
				pmach.SETREGW(REGS.REG_39, ScrClipX1); // X
				pmach.SETREGW(REGS.REG_38, ScrClipY1); // Y
				pmach.SETREGW(REGS.REG_37, ScrClipX2-ScrClipX1);   // W
				pmach.SETREGW(REGS.REG_36, ScrClipY2-ScrClipY1);   // H
			} break;
			case SFOP.SYS_MASKBM: { // 92: makes the two given colours transparent
				int trans1, trans2;
				if (pmach.GETREGD(REGS.REG_15) == 0) dRFD = pmach.VBM2;
				else {
					dRFD = (Bitmap)pmach.mP.get(pmach.GETREGD(REGS.REG_15));
				}
				// Both key colours are swapped into Android order and stripped of alpha, so pixels
				// match on RGB alone.
				trans1 = pmach.GETREGD(REGS.REG_14); trans1 = (~0xFF00FF & trans1 | trans1 << 16 & 0xFF0000 | trans1 >> 16 & 0xFF) & 0xFFffFF;
				trans2 = pmach.GETREGD(REGS.REG_13); trans2 = (~0xFF00FF & trans2 | trans2 << 16 & 0xFF0000 | trans2 >> 16 & 0xFF) & 0xFFffFF;
				int sh = dRFD.getHeight();
				int sw = dRFD.getWidth();
				for (int y = 0; y < sh; ++y) {
					for (int x = 0; x < sw; ++x) {
						int clr = dRFD.getPixel(x, y) & 0xFFffFF;
						// A matching pixel keeps its RGB but gets alpha 0, which makes it fully
						// transparent.
						if (clr == trans1 || clr == trans2) dRFD.setPixel(x, y, clr);
					}
				}
			} break;
			case SFOP.SYS_RGB2HSL: { // 93
				int mnpos, mxpos;
				int rr, gg, bb;
				int hh, s, v;
				rr = pmach.GETREGB(REGS.REG_80) & 255;
				gg = pmach.GETREGB(REGS.REG_81) & 255;
				bb = pmach.GETREGB(REGS.REG_82) & 255;

				// Value is the largest channel, and saturation is the spread below it scaled to
				// 255, giving HSV-style output on a 0 to 255 scale.
				mxpos = (rr >= gg && rr >= bb) ? rr : (gg >= rr && gg >= bb ? gg : bb);
				mnpos = (rr <= gg && rr <= bb) ? rr : (gg <= rr && gg <= bb ? gg : bb);
				v = mxpos;
				s = (mxpos != 0) ? (mxpos - mnpos) * 255 / mxpos : 0;
				if (s == 0) {
					hh = 0;
				}
				else {
					// rc, gc and bc measure each channel's distance below the maximum on 0 to 255.
					// Hue puts red at 0, green at 85 and blue at 171: pure green gives (255 - 255)
					// / 6 + 85 = 85. A red-led hue can fall below 0: (255,0,10) gives (245 - 255)
					// / 6 = -1, stored as byte 255.
					int rc = (mxpos - rr) * 255 / (mxpos - mnpos);
					int gc = (mxpos - gg) * 255 / (mxpos - mnpos);
					int bc = (mxpos - bb) * 255 / (mxpos - mnpos);
					hh = rr == mxpos ? (bc - gc) / 6
							       : gg == mxpos ? (rc - bc) / 6 + 85
							       :			   (gc - rc) / 6 + 171;
				}
				if (s < 0) s = 0; else if (s > 255) s = 255;
				v = (v > 255) ? 255 : v < 0 ? 0 : v;
				// Hue, saturation and value go to byte registers REG_84 to REG_86, and REG_87 is
				// cleared.
				pmach.SETREGB(REGS.REG_84, (byte)hh);
				pmach.SETREGB(REGS.REG_85, (byte)s);
				pmach.SETREGB(REGS.REG_86, (byte)v);
				pmach.SETREGB(REGS.REG_87, 0);
			} break;
			case SFOP.SYS_HSL2RGB: { // 94
				int ii;
				// Reads hue, saturation and value from REG_84 to REG_86 as 0 to 255, then writes
				// red, green and blue to REG_80 to REG_82.
				ii = HSL2RGB(pmach.GETREGB(REGS.REG_84) & 255, pmach.GETREGB(REGS.REG_85) & 255, pmach.GETREGB(REGS.REG_86) & 255);
				pmach.SETREGB(REGS.REG_80, ii & 0xFF); // Red
				pmach.SETREGB(REGS.REG_81, (ii >> 8) & 0xFF); // Green
				pmach.SETREGB(REGS.REG_82, (ii >> 16) & 0xFF); // Blue
				pmach.SETREGB(REGS.REG_83, 0);
			} break;
			case SFOP.SYS_SLEEP: { // 97
				try {
					// Sleeps REG_15 milliseconds on the calling thread; Thread.sleep throws
					// IllegalArgumentException for a negative value.
					Thread.sleep(pmach.GETREGD(REGS.REG_15));
				} catch (InterruptedException e) {
				}
			} break;
			case SFOP.SYS_GETSYSTEMDATA: { // 98
				int i;
				i = pmach.GETREGD(REGS.REG_15);
				// REG_95's byte selects which text is written, zero-terminated, into pmach.kP at
				// offset REG_15. 0 gives the DIR_BACKGNDS folder path, 1 the asset tag alone, 2
				// the OS release and 3 an empty string. The paths keep their one-letter prefix.
				switch(pmach.GETREGB(REGS.REG_95)) {
					case 0: // Data
						i = StringPush(pmach.kP, i, BuildPath(null, DIRS.DIR_BACKGNDS));
						pmach.kP[i] = 0;
						break;
					case 1: // Work (Common)
						i = StringPush(pmach.kP, i, BuildPath(null, DIRS.DIR_GAME));
						pmach.kP[i] = 0;
						break;
					case 2: // OS
						i = StringPush(pmach.kP, i, "Android OS " + Build.VERSION.RELEASE);
						pmach.kP[i] = 0;
						break;
					case 3: // Browser
						pmach.kP[i] = 0;
						break;
					default:
						break;
				}
			} break;
			case SFOP.SYS_MEMSET200: { // 99
				int sd;
				sd = pmach.GETREGD(REGS.REG_15);
				short P2 = pmach.GETREGW(REGS.REG_14);
				for (int P6 = pmach.GETREGD(REGS.REG_13); P6 != 0; --P6) {
					// Same as SYS_MEMSET2 but on pmach memory: REG_15 is the address, REG_14 the
					// word and REG_13 the count of words.
					pmach.SETMEMW(sd, P2);
					sd += 2;
				}
			} break;
			case SFOP.SYS_MEMSET400: { // 100
				int sd;
				sd = pmach.GETREGD(REGS.REG_15);
				int P2 = pmach.GETREGD(REGS.REG_14);
				for (int P6 = pmach.GETREGD(REGS.REG_13); P6 != 0; --P6) {
					pmach.SETMEMD(sd, P2);
					sd += 4;
				}
			} break;
			case SFOP.SYS_STRCAT00: { // 101
				int sd, ss;
				sd = pmach.GETREGD(REGS.REG_15);
				ss = pmach.GETREGD(REGS.REG_14);
				// pmach-memory form of SYS_STRCAT, with the destination address in REG_15 and the
				// source in REG_14.
				while (pmach.GETMEMB(sd) != 0) {sd++;}
				byte b;
				do {
					b = pmach.GETMEMB(ss++);
					pmach.SETMEMB(sd++, b);
				}
				while (b != 0);
			} break;
			case SFOP.SYS_MEMCPY00: { // 102
				int sd, ss;
				sd = pmach.GETREGD(REGS.REG_15);
				ss = pmach.GETREGD(REGS.REG_14);
				for (int P3 = pmach.GETREGD(REGS.REG_13); P3 != 0; --P3) {
					pmach.SETMEMB(sd++, pmach.GETMEMB(ss++));
				}
			} break;
			case SFOP.SYS_MEMMOVE00: { // 103
				int sd, ss;
				sd = pmach.GETREGD(REGS.REG_15);
				ss = pmach.GETREGD(REGS.REG_14);
				int P3 = pmach.GETREGD(REGS.REG_13);
				// Forward copy when the destination lies below the source; otherwise the backward
				// loop below handles an overlapping move.
				if (sd < ss) {
					for (; P3 != 0; --P3) {
						pmach.SETMEMB(sd++, pmach.GETMEMB(ss++));
					}
					break;
				}
				// Destination after source: copy from the end
				while (P3 != 0) {
					P3--;
					pmach.SETMEMB(sd + P3, pmach.GETMEMB(ss + P3));
				}
			} break;
			case SFOP.SYS_STRCPY00: { // 104
				int sd, ss;
				sd = pmach.GETREGD(REGS.REG_15);
				ss = pmach.GETREGD(REGS.REG_14);
				byte b;
				do {
					b = pmach.GETMEMB(ss++);
					pmach.SETMEMB(sd++, b);
				}
				while (b != 0);
			} break;
			case SFOP.SYS_STRCMP00: { // 105
				int dI = pmach.GETREGD(REGS.REG_15);
				int sI = pmach.GETREGD(REGS.REG_14);
				byte P4, P5;
				while (true) {
					P4 = pmach.GETMEMB(dI++);
					P5 = pmach.GETMEMB(sI++);
					if (P4 == 0 || P5 == 0 || P4 != P5) break;
				} // ABORT AT difference
				pmach.SETREGB(REGS.REG_95, P4 - P5);
			} break;
			case SFOP.SYS_STRICMP00: { // 106
				int dI = pmach.GETREGD(REGS.REG_15);
				int sI = pmach.GETREGD(REGS.REG_14);
				byte P4, P5;
				while (true) {
					// First Do Upper-Case Conversion
					P4 = pmach.GETMEMB(dI++);
					if ((P4 >=  97) && (P4 <=  122)) P4 -= 32;
					P5 = pmach.GETMEMB(sI++);
					if ((P5 >=  97) && (P5 <=  122)) P5 -= 32;
					if (P4 == 0 || P5 == 0 || P4 != P5) break;
				} // ABORT AT difference
				pmach.SETREGB(REGS.REG_95, P4 - P5);
			} break;
			case SFOP.SYS_STRLEN00: { // 107
				int sd;
				int si = 0;
				sd = pmach.GETREGD(REGS.REG_15);
				for (; pmach.GETMEMB(sd) != 0; sd++) {si++;}
				pmach.SETREGW(REGS.REG_39, (short)si);
			} break;
			case SFOP.SYS_MEMSET00: { // 108
				int sd;
				byte sv;
				sd = pmach.GETREGD(REGS.REG_15);
				sv = pmach.GETREGB(REGS.REG_94);
				for (int P3 = pmach.GETREGD(REGS.REG_13); P3 != 0; --P3) {
					pmach.SETMEMB(sd++, sv);
				}
			} break;
			case SFOP.SYS_MEMCMP00: { // 109
				int dI = pmach.GETREGD(REGS.REG_15);
				int sI = pmach.GETREGD(REGS.REG_14);
				int P3 = pmach.GETREGD(REGS.REG_13);
				byte sD = 0;
				byte dD;
				// Same rules as SYS_MEMCMP on pmach memory, so a count of 0 or less reports 0.
				if (P3 > 0) {
					while (true) {
						dD = pmach.GETMEMB(dI++);
						sD = pmach.GETMEMB(sI++);
						if (--P3 == 0 || dD != sD) break;
					}
				} else {
					dD = sD;
				}
				pmach.SETREGB(REGS.REG_95, dD - sD);
			} break;
			default:
				break;
		}
	}

	private static byte[] kFont;

	/**
	 * Reads little-endian values from kFont: GETFONTW on bytes 0x34, 0x12 returns 0x1234, and
	 * GETFONTD combines four bytes the same way.
	 */
	public static final byte GETFONTB(int i) {
		return (byte)(kFont[i]&0xFF);
	}
	public static final short GETFONTW(int i) {
		return (short)(((kFont[i+1]&0xFF) << 8) | (kFont[i]&0xFF));
	}
	public static final int GETFONTD(int i) {
		return ((kFont[i+3]&0xFF) << 24) | ((kFont[i+2]&0xFF) << 16) | ((kFont[i+1]&0xFF) << 8) | (kFont[i]&0xFF);
	}
	/**
	 * Clears the Paint's mP slot; a Paint needs no other release.
	 */
	public static final void RelFont(int f) {
		pmach.mP.set(f, null);
	}
	/**
	 * Builds a Paint sized so the string at strP[dI] covers a box of oRw by oRh, stores it in an
	 * mP slot and returns that slot. FitFontH and FitFontAH receive the text's height and ascent
	 * at the chosen size.
	 */
	public static final int FitFont(byte[] strP, int dI, int oRw, int oRh, int oRz) {
		int ofs;
		Paint p = new Paint();
		// Bit 0 of oRz picks a monospace face. Otherwise bits 1 and 2 equal to 2 (oRz & 6 == 2)
		// pick bold, and any other value the default face.
		if ((oRz&1) == 0) {
			if ((oRz&6) == 2) {
				p.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				p.setTypeface(Typeface.DEFAULT);
			}
		} else {
			p.setTypeface(Typeface.MONOSPACE);
		}
		p.setAntiAlias(true);
		p.setTextSize(8);
		for (ofs = 0;pmach.GETMEMBx(strP, dI+ofs) != 0; ofs++) {}
		String st = new String(strP, dI, ofs);
		Rect bds = new Rect();
		p.getTextBounds(st, 0, st.length(), bds);
		// Bounds are measured at size 8 and scaled linearly. Text 40 by 10 pixels at size 8 in a
		// 200 by 30 box gives 40 for width and 24 for height, and the smaller, 24, becomes the
		// size.
		float fsw = 8*((float)oRw/(bds.right-bds.left));
		float fsh = 8*((float)oRh/(bds.bottom-bds.top));
		// We aren't Truely Fitting this, just covering
		p.setTextSize(Math.min(fsw,fsh));
		p.getTextBounds(st, 0, st.length(), bds);
		p.setTextAlign(Paint.Align.LEFT);
		// Height and ascent are measured again at the final size, since glyph bounds need not
		// scale exactly.
		FitFontH = (bds.bottom-bds.top);
		FitFontAH = -bds.top;
		// Slot reuse as elsewhere: the first null entry, or else appended.
		int bi = pmach.mP.indexOf(null);
		if (bi == -1) {
			pmach.mP.add(p);
			bi = pmach.mP.indexOf(p);
		}
		else {
			pmach.mP.set(bi, p);
		}
		return bi;
	}

	/**
	 * Loads an image through Kopen's read search (DIR_IMAGES, DIR_UI, then assets) and decodes it
	 * into a new ARGB_8888 bitmap. Returns null when the file cannot be opened or read. When the
	 * first sample point lies inside the image, every pixel matching the colour at either sample
	 * point is made transparent.
	 */
	public static final Bitmap LoadBMB(byte[] fname, int fni, int alphx, int alphy, int alphx2, int alphy2)
	{
		Bitmap tBM;
		Bitmap bm;
		int hFile, flen, i;
		byte[] bits;
		// fname holds a zero-terminated name starting at fni.
		for (i=0; fname[fni+i] != 0; i++){}
		String fn = new String(fname, fni, i);
		hFile = sysfunc.Kopen(fn, sysfunc.K_O.O_RDBIN ,false);
		if (hFile == -1) {
			tBM = null;
		} else {
			kFile kF = (kFile)pmach.mP.get(hFile);
			try {
				// The whole file is read in one call; for an asset the length comes from
				// available().
				if (kF.isAsset) flen = kF.aIS.available();
				else            flen = (int) kF.raF.length();
			} catch (IOException e) {
				try {
					if (kF.isAsset) kF.aIS.close();
					else            kF.raF.close();
				} catch (IOException ee) {}
				kF.aIS = null;
				kF.raF = null;
				// The handle is released by hand here, as in Kclose, before null is returned.
				pmach.mP.set(hFile, null);
				return null;
			}
			bits = new byte[flen];
			try {
				if (kF.isAsset) kF.aIS.read(bits, 0, flen);
				else            kF.raF.read(bits, 0, flen);
			} catch (IOException e) {
				bits = null;
			}
			try {
				if (kF.isAsset) kF.aIS.close();
				else            kF.raF.close();
			} catch (IOException e) {}
			kF.aIS = null;
			kF.raF = null;
			pmach.mP.set(hFile, null);
			if (bits == null) {
				tBM = null;
			} else {
				BitmapFactory.Options bfo = new BitmapFactory.Options();
				bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// decodeByteArray may return an immutable bitmap. copy(..., true) makes a mutable
				// one so setPixel works, and the decoded bitmap is recycled at once.
				Bitmap imbm = BitmapFactory.decodeByteArray(bits, 0, flen, bfo);
				System.gc();
				bm = imbm.copy(Bitmap.Config.ARGB_8888,true);
				imbm.recycle();
				int w = bm.getWidth();
				int h = bm.getHeight();
				// The second sample point must also lie inside the image, since getPixel throws
				// for coordinates outside it.
				if (alphx >= 0 && alphx < w && alphy >= 0 && alphy < h) {
					// Pixels matching either sampled colour become transparent
					int clr1 = bm.getPixel(alphx, alphy);
					int clr2 = bm.getPixel(alphx2, alphy2);
					int clr;
					int x,y;
					for (y = 0; y < h; ++y) {
						for (x = 0; x < w; ++x) {
							clr = bm.getPixel(x, y);
							// An opaque 0x818181 pixel becomes 0x808080 unless the first sample is
							// exactly that colour. This runs before the key test, so such a pixel
							// is not keyed by the second sample either.
							if (clr1 != 0xFF818181 && clr == 0xFF818181) {
								bm.setPixel(x, y, 0xFF808080);
							}
							else
							if (clr == clr1 || clr == clr2) {
								// clr & 0 is 0, fully transparent black.
								bm.setPixel(x, y, clr&0);
							}
						}
					}
				}
				System.gc();
				{
					// The result is drawn through kPaint onto a fresh bitmap of the same size, and
					// that copy is returned.
					tBM = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					Rect r1 = new Rect(), r2 = new Rect();
					r1.set(0, 0, w, h);
					r2.set(0, 0, w, h);
					Canvas dC = new Canvas(tBM);
					dC.drawBitmap(bm, r1, r2, pmach.kPaint);
				}
			}
		}
		return tBM;
	}

	/**
	 * Draws a rounded rectangle on VBM2 row by row. Corner rows take their edge pixels from the RR
	 * bit table, and middle rows draw two side pixels and a fill line. The fill is a packed
	 * gradient and the edge a plain colour. Edge 0 draws the outline in the fill colour, and both
	 * 0 draws nothing. The area is clipped to the clip rectangle and then invalidated.
	 */
	public static final void OvalRect(int x1, int y1, int x2, int y2, int fill, int edge, int round)
	{
		if (edge==0 && fill==0) return;
		if (x1 > x2) {int swp = x1; x1 = x2; x2 = swp;}
		if (y1 > y2) {int swp = y1; y1 = y2; y2 = swp;}
		int w = x2-x1;
		int h = y2-y1;
		// The radius is limited to half the height and half the width, so the corners never
		// overlap.
		if (round > h/2) round = h/2;
		if (round > w/2) round = w/2;
		int rcnt;		// Number of rows taken from the corner table
		int ri;			// Table ptr
		int i;
		int b,e;		// Border starts
		int x,y;		// "Drawing" bounds
		int curlite;
		int ri2, sat, hue;
		int fillclr, edgclr;
		float deltlite, startlite;

		// fill holds saturation, hue, start and end lightness of a vertical gradient
		sat = (fill >> 24)&255;
		hue = (fill >> 16)&255;
		startlite =
		curlite = (fill >> 8)&255;
		ri2 = (fill >> 0)&255;
		 // Lightness moves by (end - start plus or minus 1) / height per row, so going from 100 to
		 // 200 over 101 rows steps by 101 / 101 = 1.0.
		 if (ri2 > curlite) deltlite = (float)((ri2 - curlite)+1) / (float)(y2 - y1);
		 else               deltlite = (float)((ri2 - curlite)-1) / (float)(y2 - y1);
		// HSL2RGB returns red in the low byte, and the swap puts the colour in Android order.
		fillclr = HSL2RGB(hue, sat, curlite);
		fillclr = ~0xFF00FF & fillclr | fillclr << 16 & 0xFF0000 | fillclr >> 16 & 0xFF;
		// Saturation 255 turns the gradient off and uses the fill value unchanged as the colour.
		if (255 == sat) {deltlite = 0.0f; fillclr = fill;}
		// rcnt corner rows are drawn, at most 20. RR is indexed as one block per radius with block
		// r holding r rows, so block rcnt starts at 1 + 2 + ... + (rcnt - 1); for rcnt 4, ri is 6.
		rcnt = Math.min(20, round);
		ri = 0;			// Table ptr
		for (i = 1; i < rcnt; ++i) ri += i;

		Canvas dC = new Canvas(pmach.VBM2);
		CurClipRect.set(x1, y1, x2, y2);
		ScrClipRect.set(ScrClipX1, ScrClipY1, ScrClipX2, ScrClipY2);
		// Nothing is drawn or invalidated when the rectangle lies wholly outside the clip.
		if (CurClipRect.setIntersect(CurClipRect, ScrClipRect)) {
		dC.clipRect(CurClipRect.left, CurClipRect.top, CurClipRect.right, CurClipRect.bottom);
		pmach.kPaint.setAntiAlias(false);
		pmach.kPaint.setStyle(Paint.Style.STROKE);
		pmach.kPaint.setStrokeWidth(0.0f);


		for (y = y1; y < y2; ++y) {
			// Each row's fill colour is computed from curlite before curlite is advanced, so row y
			// uses the lightness worked out on row y - 1.
			if (deltlite != 0) {
				fillclr = HSL2RGB(hue, sat, curlite);
				fillclr = ~0xFF00FF & fillclr | fillclr << 16 & 0xFF0000 | fillclr >> 16 & 0xFF;
				curlite = (int)((y-y1)*deltlite + startlite);
			}
			edgclr =    (edge != 0) ? edge    :  fillclr;
			// Rows outside the clip's vertical range are skipped; points are also tested one by
			// one against its horizontal range.
			if ((y >= ScrClipY1) & (y < ScrClipY2)) {
				// Rows fall into three bands. With y1 0, y2 10 and rcnt 3, rows 0 to 2 are top
				// corner rows and 3 to 6 are straight. Rows 7 to 9 are bottom corner rows, using
				// table rows 2, 1, 0.
				if ((i = (y - y1)) < rcnt) {
					// Top corner rows
					int dw = RR[ri+i];
					// Each leading zero bit of the row word moves both ends one pixel inward. Each
					// set bit that follows draws a mirrored edge pixel at both ends and moves them
					// in again.
					b = x1;
					e = x2-1;
					while ((dw&0x80000000)==0){++b;--e;dw<<=1;};
					while ((dw&0x80000000)!=0){
						if (b >= ScrClipX1 && b < ScrClipX2) {pmach.kPaint.setColor(0xFF000000 | edgclr); dC.drawPoint(b, y, pmach.kPaint);}
						if (e >= ScrClipX1 && e < ScrClipX2) {pmach.kPaint.setColor(0xFF000000 | edgclr); dC.drawPoint(e, y, pmach.kPaint);}
						++b;--e;dw<<=1;};
					// The first row closes the top edge with a line in the edge colour. Later
					// corner rows fill between the edge pixels when a fill is given.
					if (y == y1 || fill != 0) {
						if (y == y1) {
							if (b <= e) {
								pmach.kPaint.setColor(0xFF000000 | edgclr);
								dC.drawLine(b, y, e+1, y, pmach.kPaint);
							}
						}
						else if (fill != 0)
						if (b <= e) {
							pmach.kPaint.setColor(0xFF000000 | fillclr);
							dC.drawLine(b, y, e+1, y, pmach.kPaint);
						}
					}
				}
				else if ((y2 - y) > rcnt) {
					// Straight middle rows
					if ((x = x1) >= ScrClipX1 && x < ScrClipX2) {pmach.kPaint.setColor(0xFF000000 |edgclr);dC.drawPoint(x, y, pmach.kPaint);}
					if ((x = x2-1) >= ScrClipX1 && x < ScrClipX2) {pmach.kPaint.setColor(0xFF000000 |edgclr);dC.drawPoint(x, y, pmach.kPaint);}
					if (fill != 0) {
						// The fill spans the pixels between the two side pixels, x1 + 1 through x2
						// - 2.
						if ((b = x1+1) <= (e = x2-2)) {
							pmach.kPaint.setColor(0xFF000000 | fillclr);
							dC.drawLine(b, y, e+1, y, pmach.kPaint);
						}
					}
				}
				else {
					// Bottom corner rows
					int dw = RR[ri+(i = (y2-y-1))];
					// Table rows are read from the last row backwards, mirroring the top corners,
					// and the final row closes the bottom edge.
					b = x1;
					e = x2-1;
					while ((dw&0x80000000)==0){++b;--e;dw<<=1;};
					while ((dw&0x80000000)!=0){
						if (b >= ScrClipX1 && b < ScrClipX2) {pmach.kPaint.setColor(0xFF000000 | edgclr); dC.drawPoint(b, y, pmach.kPaint);}
						if (e >= ScrClipX1 && e < ScrClipX2) {pmach.kPaint.setColor(0xFF000000 | edgclr); dC.drawPoint(e, y, pmach.kPaint);}
						++b;--e;dw<<=1;};
					if (y == y2-1 || fill != 0) {
						if (y == y2-1) {
							if (b <= e) {
								pmach.kPaint.setColor(0xFF000000 | edgclr);
								dC.drawLine(b, y, e+1, y, pmach.kPaint);
							}
						}
						else if (fill != 0)
						if (b <= e) {
							pmach.kPaint.setColor(0xFF000000 | fillclr);
							dC.drawLine(b, y, e+1, y, pmach.kPaint);
						}
					}
				}
			}
		}
			// Only the clipped area is invalidated.
			Invalidate(CurClipRect.left, CurClipRect.top, CurClipRect.right, CurClipRect.bottom);
		}
	}

	// Corner bit patterns for rounded rectangles, one triangular block per radius
	public final static int    RR[] = {
		1073741824, 536870912, 1073741824, 268435456,
		536870912, 1073741824, 134217728, 268435456,
		536870912, 1073741824, 67108864, 402653184,
		536870912, 1073741824, 1073741824, 33554432,
		201326592, 268435456, 536870912, 1073741824,
		1073741824, 16777216, 100663296, 134217728,
		268435456, 536870912, 1073741824, 1073741824,
		8388608, 50331648, 67108864, 402653184,
		268435456, 536870912, 1073741824, 1073741824,
		4194304, 25165824, 100663296, 134217728,
		268435456, 536870912, 536870912, 1073741824,
		1073741824, 2097152, 29360128, 33554432,
		67108864, 134217728, 268435456, 536870912,
		1073741824, 1073741824, 1073741824, 1048576,
		14680064, 16777216, 100663296, 134217728,
		268435456, 268435456, 536870912, 1073741824,
		1073741824, 1073741824, 524288, 7340032,
		25165824, 33554432, 67108864, 134217728,
		268435456, 536870912, 536870912, 1073741824,
		1073741824, 1073741824, 262144, 1572864,
		6291456, 25165824, 33554432, 67108864,
		134217728, 268435456, 268435456, 536870912,
		536870912, 1073741824, 1073741824, 131072,
		1835008, 6291456, 8388608, 50331648,
		67108864, 134217728, 134217728, 268435456,
		536870912, 536870912, 1073741824, 1073741824,
		1073741824, 65536, 917504, 3145728,
		4194304, 25165824, 33554432, 67108864,
		134217728, 134217728, 268435456, 536870912,
		536870912, 1073741824, 1073741824, 1073741824,
		32768, 458752, 1572864, 6291456,
		8388608, 16777216, 33554432, 67108864,
		134217728, 268435456, 268435456, 536870912,
		536870912, 1073741824, 1073741824, 1073741824,
		16384, 229376, 786432, 3145728,
		4194304, 25165824, 33554432, 67108864,
		67108864, 134217728, 268435456, 268435456,
		536870912, 536870912, 1073741824, 1073741824,
		1073741824, 8192, 114688, 917504,
		1048576, 6291456, 8388608, 16777216,
		33554432, 67108864, 134217728, 134217728,
		268435456, 536870912, 536870912, 536870912,
		1073741824, 1073741824, 1073741824, 4096,
		57344, 196608, 786432, 1048576,
		6291456, 8388608, 16777216, 33554432,
		67108864, 67108864, 134217728, 268435456,
		268435456, 536870912, 536870912, 1073741824,
		1073741824, 1073741824, 2048, 28672,
		98304, 393216, 1572864, 2097152,
		4194304, 8388608, 16777216, 33554432,
		67108864, 134217728, 134217728, 268435456,
		268435456, 536870912, 536870912, 1073741824,
		1073741824, 1073741824
	};

	/**
	 * Converts hue, saturation and value, each 0 to 255, into a colour with red in the low byte,
	 * green in the middle byte and blue in the third. Hue is cut into six sectors of 42 steps.
	 */
	public static int HSL2RGB(int hh, int s, int v) {
		int rr, gg, bb;
		int p, q, t, frak;
		// Saturation 0 gives a grey at level v whatever the hue.
		if (s == 0) {bb = gg = rr = v; /* achromatic */}
		else {
			if (hh > 255) {hh = 0;}
			// frak is the position within the sector times 6 (0 to 246). Hue 85 gives sector 2 and
			// frak 6; with s = v = 255 that yields 0x0006FF00.
			frak = (hh % 42) * 6;
			// Hues 252 to 255 land in sector 6 and are treated as sector 0.
			hh /= 42;			// h *= 6; h /= 255
			if (hh > 5 || hh < 0) {
				hh = 0;
			}
			// p is the floor level v * (255 - s) / 255. As frak grows, q falls from v and t rises
			// from p toward v, both scaled by 255 * 246.
			p = (255 - s) * v / 255;
			if (frak != 0)	q = ((255*246) - (s*frak)) * v / (255*246);
			else			q = v;
			t = ((255*246) - ((246-frak)*s)) * v / (255*246);
			switch(hh) {
				case 0: rr=(byte)v; gg=(byte)t; bb=(byte)p; break;
				case 1: rr=(byte)q; gg=(byte)v; bb=(byte)p; break;
				case 2: rr=(byte)p; gg=(byte)v; bb=(byte)t; break;
				case 3: rr=(byte)p; gg=(byte)q; bb=(byte)v; break;
				case 4: rr=(byte)t; gg=(byte)p; bb=(byte)v; break;
				case 5: rr=(byte)v; gg=(byte)p; bb=(byte)q; break;
				default: rr = gg = bb = 0;
			}
		}
		// Channels are masked back to 0 to 255, since the byte casts make values above 127
		// negative.
		return ( (bb & 0xff) << 16) | ( (gg & 0xff) << 8) | (rr & 0xff);
	}
}
