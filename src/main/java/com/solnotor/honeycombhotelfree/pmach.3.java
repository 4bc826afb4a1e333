package com.solnotor.honeycombhotelfree;
import android.util.Log;
import java.util.ArrayList;
import java.util.zip.CRC32;

/**
 * A single static interpreter. Registers, flags, the stop value and banks are shared by every
 * caller in the process, so two programs cannot run at once.
 */
public final class pmach {
	/**
	 * Register numbers used by the instructions index single bytes here, as clr seq (0x78) shows.
	 */
	public static byte[] kregs;
	public static byte[] kP;
	/**
	 * Nonzero stops ExecKE after the current instruction. kexit ORs in 1 and kabort ORs in 4.
	 */
	public static int killpgm = 0;
	/**
	 * Chooses signed or unsigned semantics. It is set by 0xfe/6, 0xfe/7 and setflags (0x7e).
	 */
	public static boolean signedmath = false;
	/**
	 * Flag source for conditional jumps: zero means equal, bit 31 is the sign and bit 0 is what jb
	 * and jnc test. Only instructions that assign it change the flags.
	 */
	public static int result = 0;
	/**
	 * Bank numbers from registers 4 and 8 index this list, whose entries are cast to byte[]; bank
	 * 0 never reaches it.
	 */
	public static ArrayList<Object> mP;

	/**
	 * Interprets instructions from the address in register 12 until killpgm becomes nonzero, then
	 * returns word register 142. An exception from a bad address, bank or zero divisor leaves
	 * register 12 at the failing instruction.
	 */
	public static final short ExecKE()
  {
	  int PC;
	  short opcode;
	  short r;
	  int reg;
	  int reg1;
	  int bank;
	  
	  // PC lives in a local and is written back to register 12 after every instruction.
	  PC = GETREGD(12);

	  while (killpgm == 0)
	  {
		  // Each instruction starts with a 16-bit word. The high byte picks the operation and the
		  // low byte usually a register number; operand words and dwords follow at PC.
		  opcode = GETMEMW(PC);
		  PC += 2;
		  r = (short) ((opcode>>8)&0xff);

		  // Operations below 0x60 go to ExecKE4, which returns the PC after their operands.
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
			  // Register 8 selects the bank. 0 uses the main accessors, and any other value
			  // indexes mP, where a number outside the list throws IndexOutOfBoundsException.
			  if (GETREGD(8) == 0)
			  {
				  SETREGD(opcode&0xff, GETMEMD(GETREGD(r)+reg));
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(GETREGD(8));
				  SETREGD(opcode&0xff, GETMEMDx(p, GETREGD(r)+reg));
				  break;
			  }
		  // Register 16 is the frame base set by enter frame (0xfe/4). The address is base +
		  // register + 32-bit displacement.
		  case 0x61: // MOV r.b,[r16+r+x]
			  r = GETMEMW(PC);
			  PC += 2;
			  SETREGB(opcode&0xff, GETMEMB(GETREGD(16)+GETREGD(r)+GETMEMD(PC)));
			  PC += 4;
			  break;
		  case 0x62: // MOV r.w,[r16+r+x]
			  r = GETMEMW(PC);
			  PC += 2;
			  SETREGW(opcode&0xff, GETMEMW(GETREGD(16)+GETREGD(r)+GETMEMD(PC)));
			  PC += 4;
			  break;
		  case 0x63: // MOV r,[r16+r+x] 32
			  r = GETMEMW(PC);
			  PC += 2;
			  SETREGD(opcode&0xff, GETMEMD(GETREGD(16)+GETREGD(r)+GETMEMD(PC)));
			  PC += 4;
			  break;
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
		  case 0x67: // MOV bank4[r+x].b,r
			  r = GETMEMW(PC);
			  PC += 2;
			  if (GETREGD(4) == 0)
			  {
				  SETMEMB(GETREGD(r)+GETMEMD(PC), GETREGB(opcode&0xff));
				  PC += 4;
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(GETREGD(4));
				  SETMEMBx(p, GETREGD(r)+GETMEMD(PC), GETREGB(opcode&0xff));
				  PC += 4;
				  break;
			  }
		  case 0x68: // MOV bank4[r+x].w,r
			  r = GETMEMW(PC);
			  PC += 2;
			  if (GETREGD(4) == 0)
			  {
				  SETMEMW(GETREGD(r)+GETMEMD(PC), GETREGW(opcode&0xff));
				  PC += 4;
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(GETREGD(4));
				  SETMEMWx(p, GETREGD(r)+GETMEMD(PC), GETREGW(opcode&0xff));
				  PC += 4;
				  break;
			  }
		  case 0x69: // MOV bank4[r+x],r
			  r = GETMEMW(PC);
			  PC += 2;
			  if (GETREGD(4) == 0)
			  {
				  SETMEMD(GETREGD(r)+GETMEMD(PC), GETREGD(opcode&0xff));
				  PC += 4;
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(GETREGD(4));
				  SETMEMDx(p, GETREGD(r)+GETMEMD(PC), GETREGD(opcode&0xff));
				  PC += 4;
				  break;
			  }
		  case 0x6a: // MOV bank8[r+x].b,r
			  r = GETMEMW(PC);
			  PC += 2;
			  if (GETREGD(8) == 0)
			  {
				  SETMEMB(GETREGD(r)+GETMEMD(PC), GETREGB(opcode&0xff));
				  PC += 4;
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(GETREGD(8));
				  SETMEMBx(p, GETREGD(r)+GETMEMD(PC), GETREGB(opcode&0xff));
				  PC += 4;
				  break;
			  }
		  case 0x6b: // MOV bank8[r+x].w,r
			  r = GETMEMW(PC);
			  PC += 2;
			  if (GETREGD(8) == 0)
			  {
				  SETMEMW(GETREGD(r)+GETMEMD(PC), GETREGW(opcode&0xff));
				  PC += 4;
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(GETREGD(8));
				  SETMEMWx(p, GETREGD(r)+GETMEMD(PC), GETREGW(opcode&0xff));
				  PC += 4;
				  break;
			  }
		  case 0x6c: // MOV bank8[r+x],r
			  r = GETMEMW(PC);
			  PC += 2;
			  if (GETREGD(8) == 0)
			  {
				  SETMEMD(GETREGD(r)+GETMEMD(PC), GETREGD(opcode&0xff));
				  PC += 4;
				  break;
			  }
			  else
			  {
				  byte[] p=(byte[])mP.get(GETREGD(8));
				  SETMEMDx(p, GETREGD(r)+GETMEMD(PC), GETREGD(opcode&0xff));
				  PC += 4;
				  break;
			  }
		  case 0x6d: // MOV [r16+r+x].b,r2
			  r = GETMEMW(PC);
			  PC += 2;
			  reg = GETMEMD(PC);
			  PC += 4;
			  SETMEMB(GETREGD(16)+GETREGD(r)+reg, GETREGB(opcode&0xff));
			  break;
		  case 0x6e: // MOV [r16+r+x].w,r2
			  r = GETMEMW(PC);
			  PC += 2;
			  reg = GETMEMD(PC);
			  PC += 4;
			  SETMEMW(GETREGD(16)+GETREGD(r)+reg, GETREGW(opcode&0xff));
			  break;
		  case 0x6f: // MOV [r16+r+x],r2
			  r = GETMEMW(PC);
			  PC += 2;
			  reg = GETMEMD(PC);
			  PC += 4;
			  SETMEMD(GETREGD(16)+GETREGD(r)+reg, GETREGD(opcode&0xff));
			  break;
		  // Store, then advance the pointer register by the access size. 0x73..0x75 undo this with
		  // pre-decrement loads, so the pairs act as push and pop through r.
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
		  case 0x76: // MOV r,r16+x
			  // GETMEMW's short result sign-extends, so the offset from register 16 ranges from
			  // -32768 to 32767. Word 0xfff0 gives base - 16.
			  SETREGD(opcode&0xff, GETREGD(16)+GETMEMW(PC));
			  PC += 2;
			  break;
		  case 0x77: //bsf
		  {
			  short tmp;
			  int rx;
			  
			  tmp = (short) (opcode&0xff);
			  r = GETMEMW(PC);
			  PC+=2;
			  // The register number picks the source width: below 0x80 dword, below 0xe0 word,
			  // otherwise byte. The destination number in the opcode's low byte is classified the
			  // same way.
			  if (r<0x80) {rx=GETREGD(r); }
			  else if (r<0xe0) {rx=GETREGW(r)&0xffff;}
			  else rx=GETREGB(r)&0xff;
			  
			  // Zero has no set bit and gives -1; otherwise the index of the lowest set bit, so
			  // 0x28 gives 3. result keeps this value for later jumps.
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
		  case 0x78: // clr seq
		      {
			      int to;
			      int from;
			      
				  r = (short) (opcode&0xff);
				  from = r;
				  r = GETMEMW(PC);
				  PC+=2;
				  to = r;
				  
				  // Register numbers index bytes of kregs. This zeroes every byte from the first
				  // number to the last inclusive, and nothing when the last is smaller.
				  while (from <= to) {kregs[from]=0; from++; }
		      } break;
		  case 0x79: // push
			    {
				      int to;
				      int  to2;
				      int from;
				      int mp_p;
				      
					  r = (short) (opcode&0xff);
					  from = r;
					  r = GETMEMW(PC);
					  PC+=2;
					  to = r;
					  
					  mp_p=GETREGD(20);
					  to2=mp_p;
					  // Copies register bytes from..to upward onto the stack at register 20 and
					  // leaves register 20 just past them.
					  while (from <= to) {SETMEMB(to2++,(int)GETREGB(from));from++;}
					  SETREGD(20,to2);
			    } break;
		  case 0x7a: // pop
			    {
				      short to;
				      int to2;
				      short from;
				      int mp_p;
				      
					  r = (short) (opcode&0xff);
					  from = r;
					  r = GETMEMW(PC);
					  PC+=2;
					  to = r;
					  
					  mp_p=GETREGD(20);
					  to2=mp_p;
					  // Reads bytes back in reverse, last register first, so a pop over the same
					  // range restores what the matching push saved.
					  while (from <= to) {SETREGB(to--,GETMEMB(--to2));}
					  SETREGD(20,to2);
			    } break;
		  case 0x7b: //unused
			  break;
		  case 0x7c: // call to some sys funcs
			  switch (opcode&0xff)
			  {
			  case 0: //kint0
			  {
				  int ptr;
				  int len;
				  String kostr;
				  
				  // Logs the zero-terminated string at the kP offset in register 60, decoded with
				  // the platform default charset. With no zero byte before the end of kP, the scan
				  // throws.
				  ptr=GETREGD(60);
				  len=0;
				  while (kP[ptr+len] != 0) len++;
				  kostr=new String(kP, ptr, len);
				  Log.d("===KINT OUT===", kostr);
			  } break;
			  case 1: //kint1 - crc32
			  {
				  int b_num;
				  int b_ofs;
				  int b_len;
				  CRC32 crc;
				  
				  // CRC32 runs over b_len bytes from offset b_ofs of bank b_num, with bank 0 being
				  // kP. A range outside the array makes CRC32.update throw.
				  b_num=GETREGD(4);
				  b_ofs=GETREGD(124);
				  b_len=GETREGD(120);
				  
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
				  // getValue holds an unsigned 32-bit value in a long. The cast keeps its bits, so
				  // CRCs at or above 0x80000000 read back negative.
				  SETREGD(64, (int)crc.getValue());
			  }
			  break;
			  default:
				  break;
			  }
			  break;
		  case 0x7d:
			  //getflags
		      int tmp7d;
		      
		      // Packs the flags into one byte: 1 from result bit 0, 2 for zero, 4 for sign, 8 for
		      // signed mode. Example: result -5 in signed mode gives 1|4|8 = 13.
		      tmp7d=result&1;
		      if (result==0) tmp7d|=2;
		      if ((result&0x80000000)!=0) tmp7d|=4; //zf sf
		      if (signedmath) tmp7d|=8;
		      SETREGB(opcode&0xff,(byte)tmp7d);
			  break;
		  case 0x7e:
			      //setflags
			      short tmp;
			      
				  tmp = GETREGB(opcode&0xff);
				  // Rebuilds a result that reproduces the packed flags for the jumps. Flags 0x02
				  // give 0 (zero), flags 0x00 give 2 (nonzero, positive), and flag 4 adds bit 31.
				  result = (tmp&1) | (~tmp&2);
				  if ((tmp&4)!=0) result |= 0x80000000;
				  signedmath = ((tmp&8)!=0);
				  break;
		  // Each ret pops the return address from the register 20 stack (4 bytes per entry). It
		  // then sets the register named in the low byte to 0 (0x7f..0x81) or 1 (0x82..0x84) at
		  // byte, word or dword width. result takes that value so the caller can branch on it.
		  case 0x7f: // ret
			  SETREGD(20,GETREGD(20)-4);
			  PC=GETMEMD(GETREGD(20));
			  result=SETREGB(opcode&0xff,0);
			  break;
		  case 0x80: // ret
			  SETREGD(20,GETREGD(20)-4);
			  PC=GETMEMD(GETREGD(20));
			  result=SETREGW(opcode&0xff,0);
			  break;
		  case 0x81: // ret
			  SETREGD(20,GETREGD(20)-4);
			  PC=GETMEMD(GETREGD(20));
			  result=SETREGD(opcode&0xff,0);
			  break;
		  case 0x82: // ret
			  SETREGD(20,GETREGD(20)-4);
			  PC=GETMEMD(GETREGD(20));
			  result=SETREGB(opcode&0xff,1);
			  break;
		  case 0x83: // ret
			  SETREGD(20,GETREGD(20)-4);
			  PC=GETMEMD(GETREGD(20));
			  result=SETREGW(opcode&0xff,1);
			  break;
		  case 0x84: // ret
			  SETREGD(20,GETREGD(20)-4);
			  PC=GETMEMD(GETREGD(20));
			  result=SETREGD(opcode&0xff,1);
			  break;
		      
		  case 0x85: // inc
			  r = (short) (opcode&0xff);
			  result=SETREGB(r,GETREGB(r)+1);
			  // Shifting left by 24 moves bit 7 of the stored byte to bit 31, so js, jle and jg
			  // test the byte's sign. A zero byte leaves result zero.
			  result|=result<<24;
			  break;
		  case 0x86: // inc
			  r = (short) (opcode&0xff);
			  result=SETREGW(r,GETREGW(r)+1);
			  // Same for words: bit 15 moves to bit 31.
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
		  // The register 20 stack grows upward: pushes store then advance, and pops step back then
		  // load. A byte push still uses a 2-byte slot, so 0x91 pairs with 0x94.
		  case 0x91: // push w, reg.b
			  SETMEMW(GETREGD(20), GETREGB(opcode&0xff));
			  SETREGD(20,GETREGD(20)+2);
			  break;
		  case 0x92: // push w, reg
			  SETMEMW(GETREGD(20), GETREGW(opcode&0xff));
			  SETREGD(20,GETREGD(20)+2);
			  break;
		  case 0x93: // push
			  SETMEMD(GETREGD(20), GETREGD(opcode&0xff));
			  SETREGD(20,GETREGD(20)+4);
			  break;
		  case 0x94: // pop w, reg.b
			  SETREGD(20,GETREGD(20)-2);
			  SETREGB(opcode&0xff, GETMEMB(GETREGD(20)));
			  break;
		  case 0x95: // pop w, reg
			  SETREGD(20,GETREGD(20)-2);
			  SETREGW(opcode&0xff, GETMEMW(GETREGD(20)));
			  break;
		  case 0x96: // pop d, reg
			  SETREGD(20,GETREGD(20)-4);
			  SETREGD(opcode&0xff, GETMEMD(GETREGD(20)));
			  break;
		  case 0x97: //movsx
			  SETREGW(opcode&0xff, (int)GETREGB(opcode&0xff));
			  break;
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
		  case 0x9b: // mov r1, r2[x]
			  bank = GETREGD(4);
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
			  bank = GETREGD(4);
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
			  bank = GETREGD(4);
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
			  bank = GETREGD(8);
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
				  SETREGB(opcode&0xff, GETMEMWx(p, reg));
				  break;
			  }
		  case 0x9f: // mov r1, r2[x]
			  bank = GETREGD(8);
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
			  bank = GETREGD(4);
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
		  case 0xa1: // mov r,[r+x].b
			  SETREGB(opcode&0xff, GETMEMB(GETREGD(16)+GETMEMW(PC)));
			  PC += 2;
			  break;
		  case 0xa2: // mov r,[r+x].w
			  SETREGW(opcode&0xff, GETMEMW(GETREGD(16)+GETMEMW(PC)));
			  PC += 2;
			  break;
		  case 0xa3: // mov r,[r+x]
			  SETREGD(opcode&0xff, GETMEMD(GETREGD(16)+GETMEMW(PC)));
			  PC += 2;
			  break;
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
			  bank = GETREGD(4);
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
			  bank = GETREGD(4);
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
			  bank = GETREGD(4);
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
			  bank = GETREGD(8);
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
			  bank = GETREGD(8);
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
			  bank = GETREGD(8);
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
		  case 0xad: // mov [r+x].b,r
			  SETMEMB(GETREGD(16)+GETMEMW(PC),GETREGB(opcode&0xff));
			  PC += 2;
			  break;
		  case 0xae: // mov [r+x].w,r
			  SETMEMW(GETREGD(16)+GETMEMW(PC),GETREGW(opcode&0xff));
			  PC += 2;
			  break;
		  case 0xaf: // mov [r+x],r
			  SETMEMD(GETREGD(16)+GETMEMW(PC),GETREGD(opcode&0xff));
			  PC += 2;
			  break;
		  case 0xb0: //bswitch.b
		  {
			  int d_r;
			  int r_p;
			  int table;
			  int surfeit;
			  int sample;
			  int l_state;
			  
			  d_r = GETREGB(opcode&0xff);
			  r_p = d_r;
			  table = GETMEMD(PC);
			  surfeit = GETMEMD(table);
			  // index past the table size selects the last entry
			  if (r_p > surfeit) r_p = surfeit;
			  sample = r_p + 1;
			  
			  // Entries start 4 bytes after the size word. With size 3, index 1 reads the address
			  // at table+8 and any index above 3 reads table+16.
			  table += sample*4;
			  l_state = GETMEMD(table);
			  
			  PC = l_state;
		  } break;
		  case 0xb1: // bswitch.w
		      {
			      int d_r;
			      int r_p;
			      int table;
			      int surfeit;
			      int sample;
			      int l_state;
			      
				  d_r = GETREGW(opcode&0xff);
					r_p = d_r;
					table = GETMEMD(PC);
					surfeit = GETMEMD(table);
					if (r_p > surfeit) r_p = surfeit;
					sample = r_p + 1;
				  
					table += sample*4;
					l_state = GETMEMD(table);
				  
					PC = l_state;
		      } break;
		  case 0xb2: //bswitch.d
		      {
			      int d_r;
			      int r_p;
			      int table;
			      int surfeit;
			      int sample;
			      int l_state;
			      
				  d_r = GETREGD(opcode&0xff);
					r_p = d_r;
					table = GETMEMD(PC);
					surfeit = GETMEMD(table);
					if (r_p > surfeit) r_p = surfeit;
					sample = r_p + 1;
				  
					table += sample*4;
					l_state = GETMEMD(table);
				  
					PC = l_state;
		      } break;
		      
		  case 0xb3: // switch-table.b
		      {
			      int d_r;
			      int table;
			      int samples;
			      int sample;
			      int l_state;
				  
				  d_r = GETREGB(opcode&0xff);
					table = GETMEMD(PC);
					samples = GETMEMD(table);
					table += 4;
					// entries are (value, address) pairs; the default address follows them
					for (sample=samples; sample!=0; sample--)
					{
						if (d_r==GETMEMD(table))
						{
							table += 4;
							break;
						}
						table+=8;
					}
					// With no match, table has stepped over all pairs to the default address.
					// Example: 2 pairs at table+4 and +12 put the default at +20, and a match on
					// the second pair reads its address at +16.
					l_state = GETMEMD(table);
					PC = l_state;
		      } break;
		  case 0xb4: // switch-table.w
		      
		      {
			      int d_r;
			      int table;
			      int samples;
			      int sample;
			      int l_state;
				  
				  d_r = GETREGW(opcode&0xff);
					table = GETMEMD(PC);
					samples = GETMEMD(table);
					table += 4;
					for (sample=samples; sample!=0; sample--)
					{
						if (d_r==GETMEMD(table))
						{
							table += 4;
							break;
						}
						table+=8;
					}
					l_state = GETMEMD(table);
					PC = l_state;
		      } break;
		  case 0xb5: // switch-table.d
		      
		      {
			      int d_r;
			      int table;
			      int samples;
			      int sample;
			      int l_state;
				  
				  d_r = GETREGD(opcode&0xff);
					table = GETMEMD(PC);
					samples = GETMEMD(table);
					table += 4;
					for (sample=samples; sample!=0; sample--)
					{
						if (d_r==GETMEMD(table))
						{
							table += 4;
							break;
						}
						table+=8;
					}
					l_state = GETMEMD(table);
					PC = l_state;
		      } break;
		      
		  case 0xb6: // call r+x
			  reg = GETREGD(opcode&0xff) + GETMEMD(PC);
			  PC += 4;
			  // The return address is the one after the 4-byte displacement. It goes on the
			  // register 20 stack, which 0xfd and 0x7f..0x84 pop.
			  SETMEMD(GETREGD(20), PC);
			  SETREGD(20,GETREGD(20)+4);
			  PC = reg;
			  break;
		  case 0xb7: // call [r+x]
			  reg = GETMEMD(GETREGD(opcode&0xff) + GETMEMD(PC));
			  PC += 4;
			  SETMEMD(GETREGD(20), PC);
			  SETREGD(20,GETREGD(20)+4);
			  PC = reg;
			  break;
		  case 0xb8: // ext b,d
			  SETREGD(opcode&0xff,GETREGB(opcode&0xff));
			  break;
		  case 0xb9: // ext d,w
			  SETREGD(opcode&0xff,GETREGW(opcode&0xff));
			  break;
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
		  case 0xbd: // sal reg,#b
			  r = (short) (opcode&0xff);
			  // Shift counts are masked to the operand width: 0..7 here, 0..15 for words and 0..31
			  // for dwords.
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
			  // Signed mode shifts the sign-extended byte, while unsigned masks to 0..255 first.
			  // Example: 0x80 >> 1 gives 0xc0 signed and 0x40 unsigned.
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
					  // Unsigned: one shift and clearing bit 31 make the value non-negative, so
					  // the remaining arithmetic shift acts as a logical one. Example: 0x80000000
					  // by 4 becomes 0x40000000, then 0x08000000.
					  reg >>= 1;
					  reg &= 0x7fffffff;
					  if (--contrw!=0) result = reg >> contrw;
					  else result = reg;
				  }
			  }
			  else result = reg;

			  SETREGD(r, result);
			  break;
		  case 0xc3: // rol reg, imm byte
			  r = (short) (opcode&0xff);
			  contrw = (short) (GETMEMW(PC)&0x07);
			  PC += 2;
			  contr=GETREGB(r);
			  // Rotates one bit per pass, with bit 7 re-entering at bit 0. Example: 0x81 rotated
			  // once gives 0x03.
			  while (contrw--!=0)
			  {
				  if ((contr&0x80)!=0) { contr<<=1; contr|=1; }
				  else contr<<=1;
			  }
			  result=SETREGB(r,contr);
			  result|=result<<24;
			  break;
		  case 0xc4: // rol reg, imm word
			  r = (short) (opcode&0xff);
			  contr = (byte) (GETMEMW(PC)&0x1f);
			  PC += 2;
			  tmp=GETREGW(r);
			  // The count is masked to 0..31, so a word can rotate past its 16 bits; 16 passes
			  // return the original value.
			  while (contr-->0)
			  {
				  if ((tmp&0x8000)!=0) { tmp<<=1; tmp|=1; }
				  else tmp<<=1;
			  }
			  result=SETREGW(r,tmp);
			  result|=result<<16;
			  break;
		  case 0xc5: // rol reg, imm dword
			  r = (short) (opcode&0xff);
			  reg = GETREGD(r);
			  
			  contrw = (short) (GETMEMW(PC)&0x1f);
			  PC += 2;
			  // Rotates left one bit per pass, with the saved top bit re-entering at bit 0.
			  while (contrw-->0)
			  {
				  int tmp32;
				  tmp32=reg;
				  reg<<=1;
				  if ((tmp32&0x80000000)!=0) reg |= 1;
			  }
			  result=SETREGD(r,reg);
			  break;
		  case 0xc6: // ror reg, imm byte
			  r = (short) (opcode&0xff);
			  contrw = (short) (GETMEMW(PC)&0x07);
			  PC += 2;
			  tmp=GETREGB(r);
			  while (contrw--!=0)
			  {
				  if ((tmp&1)!=0) { tmp=(byte) ((tmp>>1)|0x80); }
				  else tmp>>=1;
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
				  else tmp>>=1;
			  }
			  result=SETREGW(r,tmp);
			  result|=result<<16;
			  break;
		  case 0xc8: // ror reg, imm dword
			  r = (short) (opcode&0xff);
			  reg = GETREGD(r);
			  
			  contrw = (short) (GETMEMW(PC)&0x1f);
			  PC += 2;
			  while (contrw-->0)
			  {
				  int tmp32;
				  tmp32=reg;
				  reg>>=1;
				  if ((tmp32&1)!=0) reg |= 0x80000000;
			  }
			  result=SETREGD(r,reg);
			  break;
		  // Add, mul and or with an immediate leave result unchanged, so a following jump still
		  // sees the flags of an earlier instruction.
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
		  case 0xcc: // sub imm byte
			  r = (short) (opcode&0xff);
			  result=GETREGB(r);
			  tmp=GETMEMW(PC);
			  PC += 2;
			  // Signed mode keeps the full int difference. Only its low byte is stored, but result
			  // keeps the untruncated value for the jumps. Example: -128 - 1 stores 0x7f while
			  // result stays negative.
			  if (signedmath) result-=tmp;
			  else
			  {
				  // Unsigned mode subtracts zero-extended values, so the difference is negative
				  // when the masked left operand is smaller. Example: 0x10 - 0x20 gives -16, and
				  // js and jle are taken. The next test forces bit 31 in further sign
				  // combinations.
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
		  case 0xce: // sub imm dword
			  r = (short) (opcode&0xff);
			  // Longs keep the masked 32-bit operands from overflowing while they are subtracted.
			  long qresult = GETREGD(r);
			  long qreg = GETMEMD(PC);
			  PC += 4;
			  if (signedmath) result = (int) (qresult - qreg);
			  else
			  {
				  result = (int) ((qresult&0xffffffffL) - (qreg&0xffffffffL));
				  // The int cast drops a borrow, so the sign is forced here. Example: 1 -
				  // 0xffffffff gives -4294967294 as a long, which casts to 2. Since qresult >= 0
				  // and qreg < 0, result becomes 0x80000002 and the sign tests still see it.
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
		  // Integer division by a zero immediate throws ArithmeticException out of ExecKE.
		  // Unsigned mode divides zero-extended values: byte 0xff / 2 gives 127 unsigned and 0
		  // signed.
		  case 0xd2: // div imm byte
			  r = (short) (opcode&0xff);
			  contr = (byte) GETMEMW(PC);
			  PC += 2;
			  if (signedmath) SETREGB(r,(byte)(GETREGB(r)/contr));
			  else SETREGB(r,(byte)((GETREGB(r)&0xff)/(contr&0xff)));
			  break;
		  case 0xd3: // div imm word
			  r = (short) (opcode&0xff);
			  contrw = (short) GETMEMW(PC);
			  PC += 2;
			  if (signedmath) SETREGW(r,(short)(GETREGW(r)/contrw));
			  else SETREGW(r,(short)((GETREGW(r)&0xffff)/(contrw&0xffff)));
			  break;
		  case 0xd4: // div imm dword
			  r = (short) (opcode&0xff);
			  reg = GETMEMD(PC);
			  PC += 4;
			  // Unsigned dword division goes through longs: 0xffffffff / 2 gives 0x7fffffff, where
			  // signed -1 / 2 gives 0.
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
			  contrw = (short) GETMEMW(PC);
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
		  case 0xe1: // cmp imm byte
			  // Same computation as sub imm byte without storing the register, so only result
			  // changes.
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
		  case 0xe4: // test imm byte
			  // Test sets only the flags and never writes the register.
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
		  case 0xe7: // jmp addr
			  PC=GETMEMD(PC);
			  break;
		  case 0xe8: // jz addr
			  if (result == 0)
			  {
				  // The displacement counts 2-byte words from the address after this instruction.
				  // Example: 0xe805 jumps 10 bytes past it.
				  PC += (opcode&0x1ff)*2;
			  }
			  break;
		  case 0xe9: // jz addr (minus)
			  if (result == 0)
			  {
				  // Opcode pairs share a 9-bit word count. Bit 8 of the instruction is the low bit
				  // of the opcode byte, so forward forms add 0..255 words and minus forms OR in
				  // the sign bits for -256..-1 words. Example: instruction 0xe9ff gives -1, moving
				  // PC back 2 bytes onto this same instruction.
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
		  case 0xf8: // jmp addr
			  PC += (opcode&0x1ff)*2;
			  break;
		  case 0xf9: // jmp addr (minus)
			  PC += ((opcode&0x1FF)|0xfffffe00)*2;
			  break;
		  case 0xfa: // int
			  // Register 12 still holds this instruction's address during the call, and any change
			  // sysfunc makes to it is overwritten when the loop stores PC.
			  sysfunc.exec(opcode&0xff);
			  break;
		  case 0xfb: //CALL
		    {
			    int to;
		      
			      to = GETMEMD(PC);
				  PC += 4;
				  // When the byte at memory address 6 is below 3 the mode byte is cleared, so
				  // every CALL is then a plain call to the absolute address.
				  if (GETMEMB(6)<3)
				  {
					  opcode&=0xff00;
				  }
				  switch (opcode&0xff)
				  {
				  case 0: // imm addr
					  SETMEMD(GETREGD(20),PC);
					  SETREGD(20,GETREGD(20)+4);
					  PC=to;
					  break;
				  case 2: // [r]
					  // Modes 2 to 6 step back over the 4 bytes read as a target and decode the
					  // operands in their own layout. They replace PC without pushing a return
					  // address.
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
				  // Modes 8 to 15 are conditional absolute jumps. When the condition fails,
				  // execution continues after the 4-byte address.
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
				  // Any other mode skips the 4-byte operand and does nothing.
				  default:
					  break;
				  }
		    }
		    
			  break;
		  case 0xfc:
			  //call [word]
			  int ofn;
			  ofn=GETMEMD(GETMEMD(PC));
			  PC += 4;
			  SETMEMD(GETREGD(20), PC);
			  SETREGD(20,GETREGD(20)+4);
			  PC = ofn;
			  break;
		  case 0xfd: //RET
			  SETREGD(20,GETREGD(20)-4);
			  PC=GETMEMD(GETREGD(20));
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
				  // PC moves back onto this instruction, so register 12 is left pointing at it and
				  // running again stops here at once.
				  PC-=2;
				  break;
			  case 3: // kabort
				  killpgm|=4;
				  PC-=2;
				  break;
			  case 4: // enter frame
				  // Frame layout: the old frame base is saved at the stack top, the new base
				  // starts just above it, then locals are reserved. Example: stack 100, base 40,
				  // size 8 leaves 40 at address 100, base 104 and stack 112.
				  SETMEMD(GETREGD(20), GETREGD(16));
				  SETREGD(20,GETREGD(20)+4);
				  SETREGD(16,GETREGD(20));
				  SETREGD(20,GETREGD(20)+GETMEMW(PC));
				  PC+=2;
				  break;
			  case 5: // leave frame
				  // Undoes enter frame. The stack returns to the saved slot (104 - 4 = 100 in that
				  // example) and the base reloads from it.
				  SETREGD(20,GETREGD(16)-4);
				  SETREGD(16,GETMEMD(GETREGD(20)));
				  break;
			  case 6: // unsigned
				  // In this method signedmath affects sar, sub, cmp, div and mod; add, mul and the
				  // logical ops ignore it.
				  signedmath=false;
				  break;
			  case 7: // signed
				  signedmath=true;
				  break;

			  // 16-18: pre-decrement byte pointer register, load
			  case 16: r = GETMEMW(PC);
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

			  // Register 28 is a second stack that grows downward: pushes pre-decrement, and pops
			  // read then move up. Byte values occupy a 2-byte slot, so byte and word entries both
			  // take 2 bytes.
			  case 34: case 35:
					SETREGD(28, GETREGD(28) - 2);
					SETMEMW(GETREGD(28), GETMEMW(PC));
					PC += 2;
					break;// push W, imm
			  case 36:
					SETREGD(28, GETREGD(28) - 4);
					SETMEMD(GETREGD(28), GETMEMD(PC));
					PC += 4;
					break;// push D, imm
			  case 37:
					SETREGD(28, GETREGD(28) - 2);
					SETMEMW(GETREGD(28), (short)GETMEMB(GETREGD(GETMEMW(PC))));
					PC += 2;
					break;// push W, byte[r]
			  case 38:
					SETREGD(28, GETREGD(28) - 2);
					reg = GETREGD(GETMEMW(PC));
					PC += 2;
					SETMEMW(GETREGD(28), (short)GETMEMB(GETMEMD(PC)+reg));
					PC += 4;
					break;// push W, byte[r+x]
			  case 39:
					SETREGD(28, GETREGD(28) - 2);
					SETMEMW(GETREGD(28), (short)GETMEMB(GETMEMD(PC)));
					PC += 4;
					break;// push W, byte[x]
			  // Operands for [r+x+y] are a 2-byte register number, then two 4-byte displacements
			  // summed with it: 10 operand bytes in all.
			  case 40:
					SETREGD(28, GETREGD(28) - 2);
					reg = GETREGD(GETMEMW(PC));
					PC += 2;
					reg += GETMEMD(PC);
					PC += 4;
					SETMEMW(GETREGD(28), (short)GETMEMB(GETMEMD(PC)+reg));
					PC += 4;
					break;// push W, byte[r+x+y]
			  case 41:
					SETREGD(28, GETREGD(28) - 2);
					r = GETMEMW(PC);
					PC += 2;
					SETMEMW(GETREGD(28), (short)GETMEMB(GETREGD(r&0xff)+GETREGD(r>>8&0xff)));
					break;// push W, byte[r+r]
			  case 42:
					SETREGD(28, GETREGD(28) - 2);
					SETMEMW(GETREGD(28), GETMEMW(GETREGD(GETMEMW(PC))));
					PC += 2;
					break;// push W, word[r]
			  case 43:
					SETREGD(28, GETREGD(28) - 2);
					reg = GETREGD(GETMEMW(PC));
					PC += 2;
					SETMEMW(GETREGD(28), GETMEMW(GETMEMD(PC)+reg));
					PC += 4;
					break;// push W, word[r+x]
			  case 44:
					SETREGD(28, GETREGD(28) - 2);
					SETMEMW(GETREGD(28), GETMEMW(GETMEMD(PC)));
					PC += 4;
					break;// push W, word[x]
			  case 45:
					SETREGD(28, GETREGD(28) - 2);
					reg = GETREGD(GETMEMW(PC));
					PC += 2;
					reg += GETMEMD(PC);
					PC += 4;
					SETMEMW(GETREGD(28), GETMEMW(GETMEMD(PC)+reg));
					PC += 4;
					break;// push W, word[r+x+y]
			  case 46:
					SETREGD(28, GETREGD(28) - 2);
					r = GETMEMW(PC);
					PC += 2;
					SETMEMW(GETREGD(28), GETMEMW(GETREGD(r&0xff)+GETREGD(r>>8&0xff)));
					break;// push W, word[r+r]
					
			  case 47:
					SETREGD(28, GETREGD(28) - 4);
					SETMEMD(GETREGD(28), GETMEMD(GETREGD(GETMEMW(PC))));
					PC += 2;
					break;// push D, [r]
			  case 48:
					SETREGD(28, GETREGD(28) - 4);
					reg = GETREGD(GETMEMW(PC));
					PC += 2;
					SETMEMD(GETREGD(28), GETMEMD(GETMEMD(PC)+reg));
					PC += 4;
					break;// push D, [r+x]
			  case 49:
					SETREGD(28, GETREGD(28) - 4);
					SETMEMD(GETREGD(28), GETMEMD(GETMEMD(PC)));
					PC += 4;
					break;// push D, [x]
			  case 50:
					SETREGD(28, GETREGD(28) - 4);
					reg = GETREGD(GETMEMW(PC));
					PC += 2;
					reg += GETMEMD(PC);
					PC += 4;
					SETMEMD(GETREGD(28), GETMEMD(GETMEMD(PC)+reg));
					PC += 4;
					break;// push D, [r+x+y]
			  case 51:
					SETREGD(28, GETREGD(28) - 4);
					r = GETMEMW(PC);
					PC += 2;
					SETMEMD(GETREGD(28), GETMEMD(GETREGD(r&0xff)+GETREGD(r>>8&0xff)));
					break;// push D, [r+r]

			  case 52: // pop byte[r]
				  SETMEMB(GETREGD(GETMEMW(PC)), GETMEMB(GETREGD(28)));
				  PC += 2;
				  SETREGD(28,GETREGD(28)-2);
				  break;
			  case 53: // pop byte[r+x]
				  reg = GETREGD(GETMEMW(PC));
				  PC += 2;
				  SETMEMB(GETMEMD(PC)+reg, GETMEMB(GETREGD(28)));PC+=4;
				  SETREGD(28,GETREGD(28)+2);
				  break;
			  case 54: // pop byte[x]
				  SETMEMB(GETMEMD(PC), GETMEMB(GETREGD(28)));PC+=4;
				  SETREGD(28,GETREGD(28)+2);
				  break;
			  case 55: // pop byte[r+x+y]
				  reg = GETREGD(GETMEMW(PC));
				  PC += 2;
				  reg += GETMEMD(PC);
				  PC+=4;
				  SETMEMB(GETMEMD(PC)+reg, GETMEMB(GETREGD(28)));PC+=4;
				  SETREGD(28,GETREGD(28)+2);
				  break;
			  case 56: // pop byte[r+r]
				  r = GETMEMW(PC); PC+=2;
				  SETMEMB(GETREGD(r&0xff)+GETREGD(r>>8&0xff), GETMEMB(GETREGD(28)));
				  SETREGD(28,GETREGD(28)+2);
				  break;
			  case 57: // pop word[r]
				  SETMEMW(GETREGD(GETMEMW(PC)), GETMEMW(GETREGD(28)));
				  PC += 2;
				  SETREGD(28,GETREGD(28)+2);
				  break;
			  case 58: // pop word[r+x]
				  reg = GETREGD(GETMEMW(PC));
				  PC += 2;
				  SETMEMW(GETMEMD(PC)+reg, GETMEMW(GETREGD(28)));PC+=4;
				  SETREGD(28,GETREGD(28)+2);
				  break;
			  case 59: // pop word[x]
				  SETMEMW(GETMEMD(PC), GETMEMW(GETREGD(28)));PC+=4;
				  SETREGD(28,GETREGD(28)+2);
				  break;
			  case 60: // pop word[r+x+y]
				  reg = GETREGD(GETMEMW(PC));
				  PC += 2;
				  reg += GETMEMD(PC);
				  PC+=4;
				  SETMEMW(GETMEMD(PC)+reg, GETMEMW(GETREGD(28)));PC+=4;
				  SETREGD(28,GETREGD(28)+2);
				  break;
			  case 61: // pop word[r+r]
				  r = GETMEMW(PC); PC+=2;
				  SETMEMW(GETREGD(r&0xff)+GETREGD(r>>8&0xff), GETMEMW(GETREGD(28)));
				  SETREGD(28,GETREGD(28)+2);
				  break;
			  case 62: // pop dword[r]
				  SETMEMD(GETREGD(GETMEMW(PC)), GETMEMD(GETREGD(28)));
				  PC += 2;
				  SETREGD(28,GETREGD(28)+4);
				  break;
			  case 63: // pop dword[r+x]
				  reg = GETREGD(GETMEMW(PC));
				  PC += 2;
				  SETMEMD(GETMEMD(PC)+reg, GETMEMD(GETREGD(28)));PC+=4;
				  SETREGD(28,GETREGD(28)+4);
				  break;
			  case 64: // pop dword[x]
				  SETMEMD(GETMEMD(PC), GETMEMD(GETREGD(28)));PC+=4;
				  SETREGD(28,GETREGD(28)+4);
				  break;
			  case 65: // pop dword[r+x+y]
				  reg = GETREGD(GETMEMW(PC));
				  PC += 2;
				  reg += GETMEMD(PC);
				  PC+=4;
				  SETMEMD(GETMEMD(PC)+reg, GETMEMD(GETREGD(28)));PC+=4;
				  SETREGD(28,GETREGD(28)+4);
				  break;
			  case 66: // pop dword[r+r]
				  r = GETMEMW(PC); PC+=2;
				  SETMEMD(GETREGD(r&0xff)+GETREGD(r>>8&0xff), GETMEMD(GETREGD(28)));
				  SETREGD(28,GETREGD(28)+4);
				  break;

			  // 67-96: inc/dec memory
				  case 67:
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

			  case 97: // push w, reg.b
					SETREGD(28, GETREGD(28) - 2);
					SETMEMW(GETREGD(28), (short)GETREGB(GETMEMW(PC)));
					PC += 2;
					break;
			  case 98: // push w, reg.w
					SETREGD(28, GETREGD(28) - 2);
					SETMEMW(GETREGD(28), GETREGW(GETMEMW(PC)));
					PC += 2;
					break;
			  case 99: // push d, reg
					SETREGD(28, GETREGD(28) - 4);
					SETMEMD(GETREGD(28), GETREGD(GETMEMW(PC)));
					PC += 2;
					break;
			  case 100: // pop b reg
					SETREGB(GETMEMW(PC),GETMEMB(GETREGD(28)));
					PC += 2;
					SETREGD(28, GETREGD(28) + 2);
					break;
			  case 101: // pop w reg
					SETREGW(GETMEMW(PC),GETMEMW(GETREGD(28)));
					PC += 2;
					SETREGD(28, GETREGD(28) + 2);
					break;
			  case 102: // pop d reg
					SETREGD(GETMEMW(PC),GETMEMD(GETREGD(28)));
					PC += 2;
					SETREGD(28, GETREGD(28) + 4);
					break;
			  // These calls push the address after all operands onto the register 28 stack, and
			  // retn (107) pops it. This stack is separate from the register 20 one used by 0xfb
			  // mode 0 and 0xfd.
			  case 103: // call imm
					SETREGD(28, GETREGD(28) - 4);
					reg = GETMEMD(PC);
					PC += 4;
					SETMEMD(GETREGD(28), PC);
					PC=reg;
					break;
			  case 104: // call [imm]
					SETREGD(28, GETREGD(28) - 4);
					reg = GETMEMD(GETMEMD(PC));
					PC += 4;
					SETMEMD(GETREGD(28), PC);
					PC=reg;
					break;
			  case 105: // call r+imm
					SETREGD(28, GETREGD(28) - 4);
					r = GETMEMW(PC);
					PC+=2;
					reg = GETREGD(r)+GETMEMD(PC);
					PC += 4;
					SETMEMD(GETREGD(28), PC);
					PC=reg;
					break;
			  case 106: // call [r+imm]
					SETREGD(28, GETREGD(28) - 4);
					r = GETMEMW(PC);
					PC+=2;
					reg = GETMEMD(GETREGD(r)+GETMEMD(PC));
					PC += 4;
					SETMEMD(GETREGD(28), PC);
					PC=reg;
					break;
			  case 107: // retn
					PC=GETMEMD(GETREGD(28));
					SETREGD(28,GETREGD(28)+4);
					break;
			    
			  // Float opcodes keep IEEE 754 single bits in integer registers and memory.
			  // floatToIntBits folds every NaN into one pattern.
			  case 112: // neg float
					r = GETMEMW(PC);
					PC+=2;
					reg = GETREGD(r);
					float fv1=(float)Float.intBitsToFloat(reg);
					fv1=-fv1;
				  	SETREGD(r,Float.floatToIntBits(fv1));
					break;
			  case 113: // add float
					r = GETMEMW(PC);
					PC+=2;
					reg = GETREGD(r&0xff);
					fv1=(float)Float.intBitsToFloat(reg);
					float fv2=(float)Float.intBitsToFloat(GETREGD(r>>8&0xff));
					fv1+=fv2;
				  	SETREGD(r&0xff,Float.floatToIntBits(fv1));
					break;
			  case 114: // sub float
					r = GETMEMW(PC);
					PC+=2;
					reg = GETREGD(r&0xff);
					fv1=(float)Float.intBitsToFloat(reg);
					fv2=(float)Float.intBitsToFloat(GETREGD(r>>8&0xff));
					fv1-=fv2;
				  	SETREGD(r&0xff,Float.floatToIntBits(fv1));
					break;
			  case 115: // mul float
					r = GETMEMW(PC);
					PC+=2;
					reg = GETREGD(r&0xff);
					fv1=(float)Float.intBitsToFloat(reg);
					fv2=(float)Float.intBitsToFloat(GETREGD(r>>8&0xff));
					fv1*=fv2;
				  	SETREGD(r&0xff,Float.floatToIntBits(fv1));
					break;
			  case 116: // div float
					r = GETMEMW(PC);
					PC+=2;
					reg = GETREGD(r&0xff);
					fv1=(float)Float.intBitsToFloat(reg);
					fv2=(float)Float.intBitsToFloat(GETREGD(r>>8&0xff));
					fv1/=fv2;
					reg=Float.floatToIntBits(fv1);
				  	SETREGD(r&0xff,reg);
					break;
			  case 117: // ftoi reg
					r = GETMEMW(PC);
					PC+=2;
					reg = GETREGD(r);
					fv1=(float)Float.intBitsToFloat(reg);

					// The int cast truncates toward zero, gives 0 for NaN and clamps out-of-range
					// values to Integer.MIN_VALUE or MAX_VALUE. Example: -2.7f gives -2.
					reg = (int)(fv1);
					SETREGD(r,reg);
					break;
			  case 118: // itof reg
					r = GETMEMW(PC);
					PC+=2;
					// Ints above 2^24 in magnitude are rounded: 16777217 becomes 16777216.
					fv1=(float)GETREGD(r);
					reg=Float.floatToIntBits(fv1);
					SETREGD(r,reg);
					break;
			  case 119: // cmp float
					r = GETMEMW(PC);
					PC+=2;
					reg = GETREGD(r&0xff);
					fv1=(float)Float.intBitsToFloat(reg);
					fv2=(float)Float.intBitsToFloat(GETREGD(r>>8&0xff));
					fv1-=fv2;
					// Only bit 31 is set when less, so js and jle take it; equal gives 0 and
					// greater gives 1. A NaN difference is neither, so it reads as greater.
					result=fv1<0?Integer.MIN_VALUE:fv1==0?0:1;
					break;
			  case 120: // push float [r]
			  case 121: // push float [r+x]
			  case 122: // push float [x]
			  case 123: // push float [r+x+y]
			  case 124: // push float [r+r]
			  case 125: // push float reg
			  case 126: // push float imm
			  // Pushing first moves slots 24..48 down one place, dropping slot 20, then writes the
			  // new top into 48. The stack holds eight values, and a ninth push loses the oldest.
			  case 127: // push float 0.0

					// float stack lives in memory words 20..48, top at 48
					SETMEMD(20,GETMEMD(24));
					SETMEMD(24,GETMEMD(28));
					SETMEMD(28,GETMEMD(32));
					SETMEMD(32,GETMEMD(36));
					SETMEMD(36,GETMEMD(40));
					SETMEMD(40,GETMEMD(44));
					SETMEMD(44,GETMEMD(48));
			    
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
				  	// Pop reads the top at 48 and shifts the other slots up, leaving slot 20's
				  	// value in both 20 and 24.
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
					// A second shift discards one more value. The popped top held in reg is
					// dropped as well.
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

				  case 136: //fadd
					    // Binary ops take slot 44 as the left operand and 48 as the right, store
					    // the answer at 48, then shift 20..40 up so the stack shrinks by one. fsub
					    // and fdiv therefore compute second minus, or over, top.
					    fv1 = (float)Float.intBitsToFloat(GETMEMD(44));
					    fv2 = (float)Float.intBitsToFloat(GETMEMD(48));
					    SETMEMD(48, Float.floatToIntBits(fv1+fv2));
					SETMEMD(44,GETMEMD(40));
				  	SETMEMD(40,GETMEMD(36));
				  	SETMEMD(36,GETMEMD(32));
				  	SETMEMD(32,GETMEMD(28));
				  	SETMEMD(28,GETMEMD(24));
				  	SETMEMD(24,GETMEMD(20));
				    break;
				  case 137: //fsub
					    fv1 = (float)Float.intBitsToFloat(GETMEMD(44));
					    fv2 = (float)Float.intBitsToFloat(GETMEMD(48));
					    SETMEMD(48, Float.floatToIntBits(fv1 - fv2));
					SETMEMD(44,GETMEMD(40));
				  	SETMEMD(40,GETMEMD(36));
				  	SETMEMD(36,GETMEMD(32));
				  	SETMEMD(32,GETMEMD(28));
				  	SETMEMD(28,GETMEMD(24));
				  	SETMEMD(24,GETMEMD(20));
				    break;
				  case 138: //fmul
					    fv1 = (float)Float.intBitsToFloat(GETMEMD(44));
					    fv2 = (float)Float.intBitsToFloat(GETMEMD(48));
					    SETMEMD(48, Float.floatToIntBits(fv1 * fv2));
					SETMEMD(44,GETMEMD(40));
				  	SETMEMD(40,GETMEMD(36));
				  	SETMEMD(36,GETMEMD(32));
				  	SETMEMD(32,GETMEMD(28));
				  	SETMEMD(28,GETMEMD(24));
				  	SETMEMD(24,GETMEMD(20));
				    break;
				  case 139: //fdiv
					    fv1 = (float)Float.intBitsToFloat(GETMEMD(44));
					    fv2 = (float)Float.intBitsToFloat(GETMEMD(48));
					    SETMEMD(48, Float.floatToIntBits(fv1 / fv2));
					SETMEMD(44,GETMEMD(40));
				  	SETMEMD(40,GETMEMD(36));
				  	SETMEMD(36,GETMEMD(32));
				  	SETMEMD(32,GETMEMD(28));
				  	SETMEMD(28,GETMEMD(24));
				  	SETMEMD(24,GETMEMD(20));
				    break;
					

				  case 140: //fcmp
					    // Compares second with top as case 119 does for registers, then drops both
					    // by shifting everything up two slots.
					    fv1 = (float)Float.intBitsToFloat(GETMEMD(44));
					    fv2 = (float)Float.intBitsToFloat(GETMEMD(48));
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
					    fv1 = (float)Float.intBitsToFloat(GETMEMD(48));
					    SETMEMD(48, Float.floatToIntBits(-fv1));
				    break;
					
				  case 142: //flt reg
					// Pushes the int register converted to float, after the same slot shift the
					// push opcodes use.
					SETMEMD(20,GETMEMD(24));
					SETMEMD(24,GETMEMD(28));
					SETMEMD(28,GETMEMD(32));
					SETMEMD(32,GETMEMD(36));
					SETMEMD(36,GETMEMD(40));
					SETMEMD(40,GETMEMD(44));
					SETMEMD(44,GETMEMD(48));
					
					SETMEMD(48, Float.floatToIntBits((float)GETREGD(GETMEMW(PC)))); PC += 2;
				    break;
					
				  case 143: //fix reg
					r = GETMEMW(PC); PC += 2;
					// Pops the top into the register named by the operand word, truncated toward
					// zero as in case 117.
					fv1 = (float)Float.intBitsToFloat(GETMEMD(48));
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
					// These load a value only into result, so the next conditional jump tests it;
					// no register changes. Byte and word loads copy their top bit into bit 31 as
					// the unary ops do.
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
				  default:
					  break;
			  }
			  break;
		  }

		  // Stored every pass so register 12 always names the next instruction, which a later
		  // ExecKE call resumes from.
		  SETREGD(12,PC);
	  }
	  
	  // Clears only the abort value 4. The exit value 1 stays set, so a later call returns at once
	  // unless killpgm is reset before it.
	  killpgm&=~4;
	  return GETREGW(142);
  }
}
