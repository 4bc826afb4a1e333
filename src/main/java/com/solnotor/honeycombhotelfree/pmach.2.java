package com.solnotor.honeycombhotelfree;

import java.util.ArrayList;

public final class pmach {
	
	/**
	 * Latest value produced by an operation. Compare and test sub-ops write only here.
	 */
	static public int result = 0;
	/**
	 * Register file indexed directly by byte-sized ops. While it is null, any sub-op that touches
	 * it throws NullPointerException.
	 */
	static public byte [] kregs = (byte [])null;
	/**
	 * Byte arrays addressed by the segment value in register 4 or 8. Index 0 is never read here,
	 * because 0 selects main memory.
	 */
	static public ArrayList<Object> mP;
	/**
	 * Switches divide, remainder, subtract and right-shift sub-ops between signed and unsigned
	 * forms.
	 */
	static public boolean signedmath = false;

	/*
	 * Executes one extended instruction: the sub-opcode is taken from the high byte of op,
	 * applied to the register and memory state, and the updated program counter is returned.
	 */
	public static final int ExecKE4(int PC, short op) {
		short opsize = -1, dst = -1, w2 = 0, w = 0;
		int dw2 = 0, dw3 = 0, dw=0;
		long l1, l2;
		boolean doit = false;
		byte t = 0;
		
		int subop = (op>>8)&0xFF;
		switch(subop) {
		case(0x03):
			dst = (short)(op &0xFF);
			// The shift count is limited to 0-7. Compound assignment narrows to byte, so result
			// gets the sign-extended byte.
			result = kregs[dst] <<= kregs[GETMEMW(PC)]&0x07;
			PC+=2;
			break;			
		case(0x04):
			dst = (short)(op &0xFF);
			// The word shift count is limited to 0-15.
			result = SETREGW(dst,(short) (GETREGW(dst) << (kregs[GETMEMW(PC)]&0x0F)));
			PC+=2;
			break;			
		case(0x05):
			dst = (short)(op &0xFF);
			// The dword shift count is limited to 0-31.
			result = GETREGD(dst) << (kregs[GETMEMW(PC)]&0x1F);
			PC+=2;
			SETREGD(dst, result);
			break;		
		case(0x06):
			dst = (short)(op &0xFF);
			if(signedmath)
				result = kregs[dst] >>= kregs[GETMEMW(PC)]&0x07;
			else
				result = (kregs[dst] >>= kregs[GETMEMW(PC)]&0x07)&0x7F;
			PC+=2;
			break;			
		case(0x07):
			dst = (short)(op &0xFF);
			w = (short) (GETREGW(dst) >> (kregs[GETMEMW(PC)]&0x0F));
			PC+=2;
			if(signedmath)
				result = w;
			else {
				w &= 0x7FFF;
				result = w;
			}
			SETREGW(dst, w);
			break;			
		case(0x08):
			dst = (short)(op &0xFF);
			opsize = (short) (kregs[GETMEMW(PC)]&0x1F);
			PC+=2;
			dw = GETREGD(dst);
			// A count of 0 leaves the value unchanged in both modes. For example, an unsigned
			// shift of 0x80000000 by 4 gives 0x08000000.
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
			// This rotates left by 0-7 steps, with bit 7 re-entering at bit 0. For example, 0x81
			// rotated once gives 0x03.
			while(opsize-- != 0){
					if((t&0x80) != 0) t = (byte) ((t<<1)|1);
					else t = (byte) (t<<1);
			}
			result = kregs[dst] = (byte)t;
			break;			
		case(0x0A):
			dst = (short)(op &0xFF);
			t = (byte) (kregs[GETMEMW(PC)]&0x0F);
			PC+=2;
			w = GETREGW(dst);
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
			while(t-- != 0){
				// 32-bit rotate left: bit 31 re-enters at bit 0.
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
			while(opsize-- != 0){
					if((t&0x01) != 0) t = (byte) ((t>>1)|0x80);
					else t = (byte) (t>>1);
			}
			result = kregs[dst] = (byte)t;
			break;			
		case(0x0D):
			dst = (short)(op &0xFF);
			t = (byte) (kregs[GETMEMW(PC)]&0x1F);
			PC+=2;
			w = GETREGW(dst);
			while(t-- != 0){
					if((w&0x0001) != 0) w = (short) ((w>>1)|0x8000);
					else w = (short) (w>>1);
			}
			result = w;
			SETREGW(dst, w);
			break;			
		case(0x0E):
			dst = (short)(op &0xFF);
			t = (byte) (kregs[GETMEMW(PC)]&0x1F);
			PC+=2;
			result = GETREGD(dst);
			while(t-- != 0){
				if((result&0x00000001) != 0) result = (result>>1)|0x80000000;
				else result = result>>1;
			}
			SETREGD(dst, result);
			break;		
		case(0x0F):
			dst = (short)(op &0xFF);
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
			if(signedmath) result = (int)dw - (int)dw2;
			else {
				// unsigned compare: bit 31 marks a borrow
				result = (dw&0xFF)-(dw2&0xFF);
				// Bit 31 of result must read as "first operand below second" when viewed unsigned.
				// For example, 0x10 minus 0x20 gives -16, which has bit 31 set, while 0x20 minus
				// 0x10 gives 16, which leaves it clear.
				if(((dw>=0)&&(dw2<0))||(((result<0)&&((dw>=0)||(dw2<0))))) result |= 0x80000000;
			}
			SETREGB(dst, (byte)result);
			break;			
		case(0x13):
			dst = (short)(op &0xFF);
			dw = GETREGW(dst);
			dw2 = GETREGW(GETMEMW(PC));
			PC+=2;
			if(signedmath) result = (int)dw - (int)dw2;
			else {
				result = (dw&0xFFFF)-(dw2&0xFFFF);
				if(((dw>=0)&&(dw2<0))||(((result<0)&&((dw>=0)||(dw2<0))))) result |= 0x80000000;
			}
			SETREGW(dst, (short)result);
			break;			
		case(0x14):
			dst = (short)(op &0xFF);
			l1 = GETREGD(dst);
			l2 = GETREGD(GETMEMW(PC));
			PC+=2;
			if(signedmath) result = (int)(l1 - l2);
			else {
				result = (int)((l1&0xFFFFFFFFL)-(l2&0xFFFFFFFFL));
				// The long subtraction is cast to int, which drops the borrow, so the condition
				// restores it. For example, 1 minus 0xFFFFFFFF gives long -4294967294, which
				// becomes int 2, and then 0x80000002 after the OR.
				if(((l1>=0)&&(l2<0))||(((result<0)&&((l1>=0)||(l2<0))))) result |= 0x80000000;
			}
			SETREGD(dst, result);
			break;		
		case(0x15):
			dst = (short)(op &0xFF);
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
			// A zero divisor throws ArithmeticException, and in that case PC is not advanced. The
			// unsigned branch masks both operands, so 0xFF divides as 255.
			dst = (short)(op &0xFF);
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
			if(signedmath) 
				SETREGD(dst, (int)((long)GETREGD(dst) / (long)GETREGD(GETMEMW(PC))));
			else
				SETREGD(dst, (int)((GETREGD(dst)&0xFFFFFFFFL) / (GETREGD(GETMEMW(PC))&0xFFFFFFFFL)));
			PC+=2;
			break;
		case(0x1B):
			dst = (short)(op &0xFF);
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
			result = SETREGB(dst, GETREGB(dst) ^ GETREGB(GETMEMW(PC)));
			PC+=2;
			// OR-ing the value shifted by 24 makes bit 31 of result equal bit 7 of the byte. This
			// holds whether the byte arrived sign-extended or not, so a sign test on result
			// matches the byte.
			result |= result<<24;
			break;			
		case(0x25):
			dst = (short)(op &0xFF);
			result = SETREGW(dst, GETREGW(dst) ^ GETREGW(GETMEMW(PC)));
			PC+=2;
			// Same idea for words: bit 31 of result ends up equal to bit 15.
			result |= (result<<16);
			break;			
		case(0x26):
			dst = (short)(op &0xFF);
			result = SETREGD(dst, GETREGD(dst) ^ GETREGD(GETMEMW(PC)));
			PC+=2;
			break;			
		case(0x27):
			dst = (short)(op &0xFF);
			dw = GETREGB(dst);
			dw2 = GETREGB(GETMEMW(PC));
			PC+=2;
			// Compare only: result is set and neither register changes.
			if(signedmath) result = (int)dw - (int)dw2;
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
			if(signedmath) result = (int)dw - (int)dw2;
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
				result = (int)(((long)l1&0xFFFFFFFFL)-((long)l2&0xFFFFFFFFL));
				if((((int)l1>=0)&&((int)l2<0))||(((result<0)&&(((int)l1>=0)||((int)l2<0))))) result |= 0x80000000;
			}
			break;			
		case(0x2A):
			dst = (short)(op &0xFF);
			// Test only: the AND lands in result and is not stored back.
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
			// The destination value is saved before the overwrite, so the two registers swap.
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
			// The &0xFF zero-extends, so a byte 0x80 loads as 128, not -128.
			SETREGD(op&0xFF, GETREGB(GETMEMW(PC))&0xFF);
			PC+=2;
			break;			
		case(0x34):
			SETREGD(op&0xFF, GETREGW(GETMEMW(PC))&0xFFFF);
			PC+=2;
			break;			
		case(0x35):
			SETREGW(op&0xFF, ((short)GETREGB(GETMEMW(PC))&0xFF));
			PC+=2;
			break;
		case(0x36):
			// increments one byte register per set bit of the source word
			dst = (short)(op &0xFF);
			// A destination above 0xF0 makes the instruction do nothing. In that case PC is not
			// advanced past the operand word.
			if(dst <= 0xF0) {
				w2 = GETMEMW(PC);
				PC+=2;
				dw = GETREGW(dst)&0xFFFF;
				// dw is masked to 16 bits and shifted with >>>, so the loop ends after at most 16
				// steps. For example, a source of 0x0005 increments byte registers w2 and w2+2.
				while(dw != 0) {
					if((dw&1)!=0) SETREGB(w2, GETREGB(w2)+1);
					dw >>>= 1;
					w2++;
				}
			}
			break;			
		case(0x37):
			w2 = GETMEMW(PC);
			PC+=2;
			dw = GETREGB(op&0xFF)&0xFF;
			// The value is masked to 8 bits, so at most 8 registers starting at w2 are
			// incremented.
			while(dw != 0) {
				if((dw&1)!=0) SETREGB(w2, GETREGB(w2)+1); 
				dw >>>= 1;
				w2++;
			}
			break;		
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
		case(0x3B):
			dw = GETREGD(4);
			opsize = (short) (GETMEMW(PC));
			PC+=2;
			if(dw==0) SETREGB((op&0xFF), GETMEMB(GETREGD(opsize)));
			else {
				// The segment id comes from register 4. It must name a byte[] in mP.
				byte [] p1 = (byte[])mP.get(dw);			
				SETREGB(op&0xFF, GETMEMBx(p1, GETREGD(opsize)));
			}
			break;
		case(0x3C):
			dw = GETREGD(4);
			opsize = (short) (GETMEMW(PC));
			PC+=2;
			if(dw==0) SETREGW((op&0xFF), GETMEMW(GETREGD(opsize)));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETREGW(op&0xFF, GETMEMWx(p1, GETREGD(opsize)));
			}
			break;
		case(0x3D):
			dw = GETREGD(4);
			opsize = (short) (GETMEMW(PC));
			PC+=2;
			if(dw==0) SETREGD((op&0xFF), GETMEMD(GETREGD(opsize)));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETREGD(op&0xFF, GETMEMDx(p1, GETREGD(opsize)));
			}
			break;
		case(0x3E):
			dw = GETREGD(8);
			opsize = (short) (GETMEMW(PC));
			PC+=2;
			if(dw==0) SETREGB((op&0xFF), GETMEMB(GETREGD(opsize)));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETREGB((op&0xFF), GETMEMBx(p1, GETREGD(opsize)));
			}
			break;
		case(0x3F):
			dw = GETREGD(8);
			opsize = (short) (GETMEMW(PC));
			PC+=2;
			if(dw==0) SETREGW((op&0xFF), GETMEMW(GETREGD(opsize)));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETREGW((op&0xFF), GETMEMWx(p1, GETREGD(opsize)));
			}
			break;
		case(0x40):
			dw = GETREGD(8);
			opsize = (short) (GETMEMW(PC));
			PC+=2;
			if(dw==0) SETREGD((op&0xFF), GETMEMD(GETREGD(opsize)));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETREGD((op&0xFF), GETMEMDx(p1, GETREGD(opsize)));
			}
			break;		
		case(0x41):
			// Register 16 is the base, and the selected register supplies the offset.
			SETREGB(op&0xFF, GETMEMB(GETREGD(16) + GETREGD(GETMEMW(PC))));
			PC+=2;
			break;			
		case(0x42):
			SETREGW(op&0xFF, GETMEMW(GETREGD(16) + GETREGD(GETMEMW(PC))));
			PC+=2;
			break;			
		case(0x43):
			SETREGD(op&0xFF, GETMEMD(GETREGD(16) + GETREGD(GETMEMW(PC))));
			PC+=2;
			break;		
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
		case(0x47):
			dw = GETREGD(4);
			dw2 = GETREGD(GETMEMW(PC));
			PC+=2;
			if(dw==0) SETMEMB(dw2, GETREGB(op&0xFF));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETMEMBx(p1, dw2, GETREGB(op&0xFF));			
			}
			break;
		case(0x48):
			dw = GETREGD(4);
			dw2 = GETREGD(GETMEMW(PC));
			PC+=2;
			if(dw==0) SETMEMW(dw2, GETREGW(op&0xFF));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETMEMWx(p1, dw2, GETREGW(op&0xFF));			
			}
			break;
		case(0x49):
			dw = GETREGD(4);
			dw2 = GETREGD(GETMEMW(PC));
			PC+=2;
			if(dw==0) SETMEMD(dw2, GETREGD(op&0xFF));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETMEMDx(p1, dw2, GETREGD(op&0xFF));			
			}
			break;
		case(0x4A):
			dw = GETREGD(8);
			dw2 = GETREGD(GETMEMW(PC));
			PC+=2;
			if(dw==0) SETMEMB(dw2, GETREGB(op&0xFF));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETMEMBx(p1, dw2, GETREGB(op&0xFF));			
			}
			break;
		case(0x4B):
			dw = GETREGD(8);
			dw2 = GETREGD(GETMEMW(PC));
			PC+=2;
			if(dw==0) SETMEMW(dw2, GETREGW(op&0xFF));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETMEMWx(p1, dw2, GETREGW(op&0xFF));			
			}
			break;
		case(0x4C):
			dw = GETREGD(8);
			dw2 = GETREGD(GETMEMW(PC));
			PC+=2;
			if(dw==0) SETMEMD(dw2, GETREGD(op&0xFF));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETMEMDx(p1, dw2, GETREGD(op&0xFF));			
			}
			break;	
		case(0x4D):
			SETMEMB(GETREGD(16) + GETREGD(GETMEMW(PC)), GETREGB(op&0xFF));
			PC+=2;
			break;			
		case(0x4E):
			SETMEMW(GETREGD(16) + GETREGD(GETMEMW(PC)), GETREGW(op&0xFF));
			PC+=2;
			break;			
		case(0x4F):
			SETMEMD(GETREGD(16) + GETREGD(GETMEMW(PC)), GETREGD(op&0xFF));
			PC+=2;
			break;			
		case(0x50):
			w = GETMEMW(PC);
			PC+=2;
			// Store first, then advance the pointer register by the operand size.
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
		case(0x53):
			w = GETMEMW(PC);
			PC+=2;
			SETREGD(w, GETREGD(w)-1);
			// The decrement comes before the load, so this reads back what sub-ops 0x50-0x52 last
			// stored and post-incremented. Swapping the two steps reads the next slot up instead.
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
			// Sub-op 0x56 leaves bit 8 clear, so the size is byte (0) or word (1) depending on bit
			// 7. Sub-op 0x57 sets bit 8, so it always takes the dword branches.
			dst = (short)((op&0x180)>>7);
			// The operand word w carries a base register in its high byte and a register index in
			// its low byte. The low nibble of op decides how many immediate bytes follow and so
			// how far PC moves.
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
					// Two 2-byte steps skip the 4-byte dword immediate.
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
				// This steps back over the word already read into w, so the 32-bit value is read
				// starting at that same word.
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
				else { dw2 = GETMEMD(PC); PC+=2; }
				PC+=2;
				break;			
			// Mode 0x0F computes an address instead of an operation, and bits 4-6 of op pick the
			// form. Size bits 0 store the address in register w&0xFF. Size bits 0x80 push it at
			// register 28.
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
					// doit skips the generic operation below, because the address has already been
					// written.
					doit = true;
					break;
				}
				
				// address computation pushed onto the stack at register 28
				if((op&0x180)==0x80) {
					switch(op&0x70) {
					case(0x00):
						// The stack register drops by 4 before the store, so it always points at
						// the latest pushed dword.
						SETREGD(28, GETREGD(28)-4);
						SETMEMD(GETREGD(28), GETREGD(w));
						break;
					case(0x10):
						SETREGD(28, GETREGD(28)-4);
						SETMEMD(GETREGD(28), GETREGD(w) + GETMEMD(PC));
						PC+=4;
						break;
					case(0x20):
						PC-=2;
						SETREGD(28, GETREGD(28)-4);
						SETMEMD(GETREGD(28), GETMEMD(PC));
						PC+=4;
						break;
					case(0x30):
						SETREGD(28, GETREGD(28)-4);
						dw2 = GETMEMD(PC); PC+=4;
						SETMEMD(GETREGD(28), GETREGD(w) + dw2 + GETMEMD(PC));
						PC+=4;
						break;
					case(0x40):
						SETREGD(28, GETREGD(28)-4);
						SETMEMD(GETREGD(28), GETREGD(w&0xFF) + GETREGD((w>>8)&0xFF));
						break;
					}
					doit = true;
				}
				break;
			}
			if(!doit) {
				// apply the operation to memory at dw3 or to register w
				dst = (short) ((op&0x0F)>4?1:0);
				// Bits 4-8 of op select the operation: 0x00-0x07 byte, 0x08-0x0F word, 0x10-0x17
				// dword. Within each group the order is move, add, subtract, compare, test, and,
				// or, xor. For example op 0x5712 gives (0x5712>>4)&0x1F = 0x11, a dword add using
				// mode 2.
				switch((op>>4)&0x1F) {
				case(0x00):
					if(dst!=0)SETMEMB(dw3, t);
					else SETREGB(w, t);
					break;
				case(0x01):
					if(dst!=0)SETMEMB(dw3, GETMEMB(dw3)+t);
					else SETREGB(w, GETREGB(w)+t);
					break;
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
					result |= (result<<24);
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
		case(0x58):
			w = GETMEMW(PC);
			PC+=2;
			// The address is register w plus a 32-bit displacement that follows the register word,
			// so PC moves 6 bytes in total.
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
		case(0x5B):
			dw = GETREGD(4);
			w = GETMEMW(PC);
			PC+=2;
			// dw1 is declared inside this case, but Java gives all cases of the switch one scope,
			// so cases 0x5C-0x5F reuse it. Moving or removing this declaration breaks them.
			int dw1 = GETMEMD(PC);
			PC+=4;
			if(dw==0) SETREGB(op&0xFF, GETMEMB(GETREGD(w) + dw1));
			else {
				byte [] p1 = (byte[])mP.get(dw);			
				SETREGB(op&0xFF, GETMEMBx(p1, GETREGD(w)+dw1));
			}
			break;
		case(0x5C):
			dw = GETREGD(4);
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
			dw = GETREGD(4);
			w = GETMEMW(PC);
			PC+=2;
			dw1 = GETMEMD(PC);
			PC+=4;
			if(dw==0) SETREGD(op&0xFF, GETMEMD(GETREGD(w)+dw1));
			else {
				byte [] pd = (byte[])mP.get(dw);			
				// Zero in register 4 or 8 selects the main memory accessors. Any other value
				// indexes mP, and that entry must be a byte[] or the cast throws
				// ClassCastException. An index past the list end throws IndexOutOfBoundsException.
				SETREGD(op&0xFF, GETMEMDx(pd, GETREGD(w)+dw1));
			}
			break;
		case(0x5E):
			dw = GETREGD(8);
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
			dw = GETREGD(8);
			w = GETMEMW(PC);
			PC+=2;
			dw1 = GETMEMD(PC);
			PC+=4;
			if(dw==0) SETREGW(op&0xFF, GETMEMW(GETREGD(w)+dw1));
			else {
				byte [] pw6 = (byte[])mP.get(dw);			
				SETREGW(op&0xFF, GETMEMWx(pw6, GETREGD(w)+dw1));
			}
			break;
		}
		return PC;
	}

}
