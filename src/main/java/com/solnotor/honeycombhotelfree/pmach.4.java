package com.solnotor.honeycombhotelfree;
import android.os.AsyncTask;

/**
 * Holds the message task and the numeric tables used with KEmsg. The nested classes only carry
 * compile-time constants.
 */
public final class pmach 
{	
	/**
	 * These static counters and the flag are shared by every pmach instance and every kTask. They
	 * are not synchronized, so they should only be written from the thread that runs
	 * onPostExecute.
	 */
	private static int KINTmsgadd = 0;
	private static int KINTmsgrem = 0;
	private static boolean KINTbusy = false;
	
	/**
	 * The task needs at least four Integer arguments, because doInBackground passes index[0] to
	 * index[3] to KEmsg. Fewer arguments throw ArrayIndexOutOfBoundsException on the worker
	 * thread.
	 */
	public class kTask extends AsyncTask<Integer, Void, Void> {
	       @Override
	       protected Void doInBackground(Integer ... index) {
	    	   // Android nice values run lower for more urgent threads. -10 puts this worker well
	    	   // ahead of the default of 0, so KEmsg competes less with background work.
	    	   android.os.Process.setThreadPriority(android.os.Process.myTid(), -10);
	    	   KEmsg(index[0], index[1], index[2], index[3]);
	           return null;
	       }
	       
	       @Override
	       protected void onPostExecute(Void result) {
	       	// KINTmsgrem is a read position that wraps at 1024. KINTmsgadd is compared with it, so
	       	// both must stay in 0..1023. For example, 1023 becomes 1024, which resets to 0. Equal
	       	// values mean nothing is left to handle.
	       	if (++KINTmsgrem >= 1024) KINTmsgrem = 0;
	        // This is cleared before nextMsg runs, so that call sees no task in flight.
	        // onPostExecute runs on the UI thread, so these fields change there.
	        KINTbusy = false;
	        if (KINTmsgrem != KINTmsgadd) nextMsg();
			else snd.sndLoad();
	        }
	   }
	
	/**
	 * Key codes here follow the Windows virtual-key numbering. Mouse buttons use the low values 1,
	 * 2 and 4. The extra buttons and wheels set bit 0x8000 so they cannot clash with key codes,
	 * which stay below 0x100.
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
		 * MK_ values are single bits meant to be OR'ed into one modifier mask. For example, shift
		 * plus left button is 0x0005. They are a separate set from the K_ codes: MK_SHIFT and
		 * K_MBUTT are both 4.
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
	 * These are byte offsets into a header. Values from 8 upward are spaced four bytes apart, so
	 * each slot holds one 32-bit value. Declaration order is not offset order.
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
		/**
		 * These two are adjacent single bytes at 6 and 7, inside the four bytes before
		 * KHDR_CODE_SIZE.
		 */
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
	 * Byte offsets in a 256-byte register block, in three widths. REG_0 to REG_31 are 4 apart
	 * (0..124). REG_32 to REG_79 are 2 apart (128..222). REG_80 to REG_111 are 1 apart (224..255).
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
		/**
		 * The spacing drops from 4 to 2 here. REG_31 at 124 fills 124..127, so REG_32 starts at
		 * 128. Writing more than two bytes at or after this offset overlaps the next register.
		 */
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
		/**
		 * From here each register is one byte. REG_79 at 222 fills 222..223, and REG_111 ends
		 * exactly at 255.
		 */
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
