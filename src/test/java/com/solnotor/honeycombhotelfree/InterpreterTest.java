/*
 * Checks instruction rules by assembling a small program with Kit, loading it, sending one message
 * through KEmsg, and then reading registers, flag bytes and memory. Most tests keep r20 and r28 in
 * r48 and r52 first, so that the stacks can be compared after the message ends. Registers are read
 * as dwords, words or bytes at byte offsets, so byte register 224 shares storage with dword 224.
 */
package com.solnotor.honeycombhotelfree;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.junit.Assert.assertEquals;

/**
 * The instruction rules of ExecKE and ExecKE4, each program loaded by LoadKcodes and run as a
 * message through KEmsg. Registers are byte offsets into kregs, as in the instruction words.
 */
@RunWith(RobolectricTestRunner.class)
public class InterpreterTest {
    /**
     * Every test except the jump and switch tests puts its code under this message.
     */
    static final int MSG = 64;

    @After
    public void settle() {
        Kit.settle();
    }

    static int reg(int r) {
        return pmach.GETREGD(r);
    }

    static int flags(int r) {
        // Masks the register's byte to 0..255, so that a flag byte such as 0x80 reads as 128 and
        // not as -128.
        return pmach.GETREGB(r) & 0xFF;
    }

    @Test
    public void movesAndBankLoadsAndStores() throws IOException {
        Kit k = new Kit();
        // data is two zero dwords in program memory. The program stores and reads them through
        // bank register 4.
        int data = k.at();
        k.d(0, 0).on(MSG)
                .movd(60, 16).sys(16)            // SYS_ALLOCMEM: a 16-byte bank, its slot in r60
                .w(0x3208, 60)                   // bank register 8 = that slot
                .movd(4, 0)                      // bank register 4 = 0, program memory
                .movd(64, 0x11223344)
                .w(0xAC40).d(12)                 // bank8[12] = r64
                .w(0x9E44).d(15)                 // r68.b = bank8[15], the bank's last byte
                .w(0xA048).d(12)                 // r72 = bank8[12]
                .w(0xA940).d(data)               // bank4[data] = r64
                .w(0x9B50).d(data + 3)           // r80.b = bank4[data+3]
                .movb(224, 0x80)
                .w(0x3354, 224)                  // r84 = r224.b zero-extended
                .w(0x3258, 224).w(0xB858)        // r88 = r224, then its byte sign-extended
                .end();
        k.load();
        pmach.KEmsg(MSG, 0, 0, 0);
        // ALLOCMEM leaves a slot number in r60, and pmach.mP maps that slot to the bank's byte
        // array.
        byte[] bank = (byte[]) pmach.mP.get(reg(60));
        assertEquals(0x11, bank[15]);
        // Banks are little-endian: 0x11223344 stored at offset 12 puts 0x44 at byte 12 and 0x11 at
        // byte 15.
        assertEquals(0x44, bank[12]);
        assertEquals(0x11, reg(68) & 0xFF);
        assertEquals(0x11223344, reg(72));
        // Bank register 4 holds 0, so the store through it wrote program memory at data.
        assertEquals(0x11223344, pmach.GETMEMD(data));
        assertEquals(0x11, reg(80) & 0xFF);
        assertEquals(0x80, reg(84));
        // The same byte 0x80 reads as 128 when zero-extended and as -128 when sign-extended.
        assertEquals(-128, reg(88));
    }

    @Test
    public void arithmeticSetsSignedAndUnsignedFlags() throws IOException {
        new Kit().on(MSG)
                .w(0xFE06)                               // unsigned
                .movb(232, 0x10).w(0xE1E8, 0x20).w(0x7DE0)   // 0x10 - 0x20 borrows
                .movb(232, 0x80).w(0xE1E8, 1).w(0x7DE1)      // 128 - 1
                .movb(233, 0xFF).w(0xD2E9, 2)                // 255 / 2
                .movd(40, 1).w(0xCE28).d(-1).w(0x7DE2)       // 1 - 0xFFFFFFFF borrows
                .movd(44, 0x80000000).w(0xC22C, 4)           // shift right by 4
                .w(0xFE07)                               // signed
                .movb(232, 0x80).w(0xE1E8, 1).w(0x7DE3)      // -128 - 1
                .movb(234, 0xFF).w(0xD2EA, 2)                // -1 / 2
                .movd(48, 1).w(0xCE30).d(-1).w(0x7DE4)       // 1 - -1
                .movd(64, 0x80000000).w(0xC240, 4)
                .movd(68, 7).movd(72, 5).w(0x1744, 72).w(0x1144, 72)   // 7 * 5 + 5
                .movb(235, 1).w(0x88EB).w(0x7DE5)            // dec to zero
                .end()
                .load();
        pmach.KEmsg(MSG, 0, 0, 0);
        // After 0x10 - 0x20 unsigned, the stored flag byte is 4, the same as after the dword 1 -
        // 0xFFFFFFFF; both subtractions borrow. 128 - 1 unsigned stores 1.
        assertEquals(4, flags(224));
        assertEquals(1, flags(225));
        // 255 / 2 unsigned gives 127, while the signed -1 / 2 below truncates to 0.
        assertEquals(127, flags(233));
        assertEquals(4, flags(226));
        // An unsigned shift brings in zeros, so 0x80000000 >> 4 is 0x08000000. The signed shift
        // below keeps the sign and gives 0xF8000000.
        assertEquals(0x08000000, reg(44));
        // Signed -128 - 1 leaves a flag byte that differs from unsigned 128 - 1, although the byte
        // arithmetic is the same.
        assertEquals(4 | 8 | 1, flags(227));
        assertEquals(0, flags(234));
        assertEquals(8, flags(228));
        assertEquals(0xF8000000, reg(64));
        // 7 * 5 leaves 35 in r68, and adding r72 again gives 35 + 5 = 40.
        assertEquals(40, reg(68));
        assertEquals(2 | 8, flags(229));
    }

    @Test
    public void unsignedShiftsAndRotatesRightBringInZeroOrTheLowBit() throws IOException {
        new Kit().on(MSG)
                .w(0xFE06).movb(232, 1).movb(233, 2).movb(234, 0)
                .movb(224, 0x80).w(0x06E0, 232)              // byte shift right by r232
                .movb(225, 0x80).w(0x06E1, 234).w(0x7DE2)    // by zero
                .movw(128, 0x8000).w(0x0780, 233)            // word shift right by 2
                .movb(227, 0x80).w(0x0CE3, 232)              // byte rotate right
                .movw(132, 0x8000).w(0x0D84, 232)            // word
                .movd(40, 0x80000000).w(0x0E28, 232)         // dword
                .movb(228, 0x80).w(0xC6E4, 1)                // byte rotate right by imm
                .movw(136, 0x8000).w(0xC788, 1)
                .movd(44, 0x80000000).w(0xC82C, 1)
                .end()
                .load();
        pmach.KEmsg(MSG, 0, 0, 0);
        // 0x80 shifted right by 1 is 0x40. The shift by zero leaves 0x80, and bit 2 of the flags
        // it stores is clear.
        assertEquals(0x40, flags(224));
        assertEquals(0x80, flags(225));
        assertEquals(0, flags(226) & 2);
        assertEquals(0x2000, pmach.GETREGW(128));
        // Rotating 0x80, 0x8000 and 0x80000000 right by one brings their low bit, here 0, in at
        // the top. So each gives half the value: 0x40, 0x4000 and 0x40000000.
        assertEquals(0x40, flags(227));
        assertEquals(0x4000, pmach.GETREGW(132));
        assertEquals(0x40000000, reg(40));
        assertEquals(0x40, flags(228));
        assertEquals(0x4000, pmach.GETREGW(136));
        assertEquals(0x40000000, reg(44));
    }

    @Test
    public void floatsOnTheStackAndInRegisters() throws IOException {
        new Kit().on(MSG)
                .w(0xFE7E).d(Float.floatToIntBits(7.5f))
                .w(0xFE7E).d(Float.floatToIntBits(2.5f))
                .w(0xFE8B)                               // fdiv: second / top
                .w(0xFE8F, 40)                           // fix into r40
                .movd(44, 3).w(0xFE76, 44)               // itof r44
                .movd(48, Float.floatToIntBits(-1.5f))
                .w(0xFE73, 0x302C)                       // r44 *= r48
                .w(0xFE75, 44)                           // ftoi r44
                .end()
                .load();
        pmach.KEmsg(MSG, 0, 0, 0);
        // 7.5 / 2.5 leaves 3.0 on the stack, which fixes to 3.
        assertEquals(3, reg(40));
        // itof makes 3 into 3.0, and 3.0 * -1.5 is -4.5, which ftoi turns into -4.
        assertEquals(-4, reg(44));
    }

    /**
     * The eight conditions, in the order of the short jumps 0xE8..0xF7 and of CALL modes 8..15:
     * zero, not zero, sign, less or equal, greater, no sign, no carry, carry.
     */
    static boolean taken(int cond, int result) {
        switch (cond) {
            case 0: return result == 0;
            case 1: return result != 0;
            case 2: return result < 0;
            case 3: return result <= 0;
            case 4: return result > 0;
            case 5: return result >= 0;
            // Of the results 0, 2, 3 and 0x80000000, only 3 has its low bit set, so only flag byte
            // 1 takes the carry branch.
            case 6: return (result & 1) == 0;
            default: return (result & 1) != 0;
        }
    }

    @Test
    public void conditionalJumpsBothWaysAndCallModes() throws IOException {
        int[] flagBytes = {2, 0, 1, 6};          // setflags: zero, 2, 3, 0x80000000
        int[] results = {0, 2, 3, 0x80000000};
        for (int c = 0; c < 8; c++) {
            Kit k = new Kit();
            // Handler 56 jumps forward 4 words. movd is three words and end is one, so a taken
            // jump skips movd(40, 1).end() and sets r40 to 2.
            k.on(56).w(0x7E3C, (0xE8 + 2 * c) << 8 | 4).movd(40, 1).end().movd(40, 2).end();
            int back = k.at();
            k.movd(40, 2).end();
            k.on(60).w(0x7E3C);
            // here is the address after the jump word. The backward offset is counted in words
            // from there.
            int here = k.at() + 2;
            // The offset is masked to 9 bits. A negative count sets bit 8, the same bit the odd
            // opcode 0xE9 + 2c already carries.
            k.w((0xE9 + 2 * c) << 8 | (((back - here) / 2) & 0x1FF)).movd(40, 1).end();
            // Handler 64 uses CALL mode 8 + c to back. When the condition holds, the code at back
            // sets r40 to 2 and ends the message.
            k.on(64).w(0x7E3C).w(0xFB08 + c).d(back).movd(40, 1).end();
            k.load();
            for (int f = 0; f < 4; f++) {
                for (int msg = 56; msg <= 64; msg += 4) {
                    // arg1 is the flag byte that 0x7E3C loads, so every condition is tried under
                    // all four flag bytes in all three handlers.
                    pmach.KEmsg(msg, flagBytes[f], 0, 0);
                    assertEquals("cond " + c + " msg " + msg + " result " + results[f],
                            taken(c, results[f]) ? 2 : 1, reg(40));
                }
            }
        }
    }

    @Test
    public void callsReturnToTheirCallerAndLeaveTheStacks() throws IOException {
        Kit k = new Kit();
        int ptr = k.at();
        k.d(0);
        int sub = k.at();
        // The subroutine builds a frame with 8 bytes of locals, writes and reads back a local, and
        // increments r40. Leaving the frame and returning must restore r20.
        k.w(0xFE04, 8)                                   // enter frame, 8 bytes of locals
                .movd(64, 5).w(0xAF40, 4).w(0xA344, 4)   // local [r16+4] = 5, read back to r68
                .w(0x8728)                               // r40 += 1
                .w(0xFE05).w(0xFD00);                    // leave frame, return
        int sub2 = k.at();
        k.w(0x8728).w(0xFE6B);                           // r40 += 1, return on the r28 stack
        int sub3 = k.at();
        // sub3 returns and sets r224.b to 1 on the way. Handler MSG cleared that byte just before
        // calling it.
        k.w(0x82E0);                                     // return, r224.b = 1
        k.on(MSG)
                .w(0x321C, 20).w(0xCB1C).d(0x400)        // r28 = r20 + 0x400
                .w(0x3230, 20).w(0x3234, 28)             // keep r20 and r28
                .movd(40, 0).movd(44, sub - 4)
                .w(0xFB00).d(sub)                        // call imm
                .w(0xB62C).d(4)                          // call r44+4
                .w(0xFC00).d(ptr)                        // call [ptr]
                .w(0xFE67).d(sub2)                       // call imm, return address on r28
                .movb(224, 0).w(0xFB00).d(sub3)
                .end();
        byte[] p = k.bytes();
        // ptr is patched in the byte image before loading, so the indirect call through [ptr]
        // reaches sub.
        pmach.SETMEMDx(p, ptr, sub);
        Kit.load(p);
        pmach.KEmsg(MSG, 0, 0, 0);
        // sub is reached three ways and sub2 once, and each visit adds 1 to r40, which started at
        // 0.
        assertEquals(4, reg(40));
        assertEquals(5, reg(68));
        assertEquals(1, flags(224));
        // r48 and r52 hold r20 and r28 from before the calls, so equal values mean every call left
        // both stacks where they were.
        assertEquals(reg(48), reg(20));
        assertEquals(reg(52), reg(28));
    }

    @Test
    public void pushesAndPopsLeaveBothStacksWhereTheyWere() throws IOException {
        Kit k = new Kit();
        int a = k.at();
        k.d(0, 0);
        k.on(MSG)
                .w(0x321C, 20).w(0xCB1C).d(0x400)        // r28 = r20 + 0x400
                .w(0x3230, 20).w(0x3234, 28)             // keep r20 and r28
                .movd(64, 0x11223344).movw(132, 0x5566).movb(224, 0x77)
                .w(0x9340).w(0x9284).w(0x91E0)           // r20 stack: push d, w, b
                .w(0x94E1).w(0x9586).w(0x9644)           // pop b, w, d into others
                .w(0x7940, 67).movd(64, 0).w(0x7A40, 67) // push r64..r67 as bytes, clear, pop
                .w(0xFE63, 64).w(0xFE62, 132).w(0xFE61, 224)     // r28 stack: push d, w, b
                .w(0xFE64, 226).w(0xFE65, 136).w(0xFE66, 72)     // pop b, w, d into others
                .movd(40, a)
                .w(0xFE22, 0x1111).w(0xFE22, 0x0022)     // push two words
                .w(0xFE34, 40)                           // pop byte[r40]
                .movd(40, a + 4).w(0xFE39, 40)           // pop word[r40]
                .end()
                .load();
        pmach.KEmsg(MSG, 0, 0, 0);
        assertEquals(0x77, flags(225));
        assertEquals(0x5566, pmach.GETREGW(134));
        assertEquals(0x11223344, reg(68));
        // The four bytes r64..r67 were pushed one at a time, r64 was cleared, and they were popped
        // back, so r64 returns to 0x11223344.
        assertEquals(0x11223344, reg(64));
        assertEquals(0x77, flags(226));
        assertEquals(0x5566, pmach.GETREGW(136));
        assertEquals(0x11223344, reg(72));
        // 0x1111 was pushed first and 0x0022 last. The byte pop takes the top, 0x22, and the word
        // pop then takes 0x1111.
        assertEquals(0x22, pmach.GETMEMB(a));
        assertEquals(0x1111, pmach.GETMEMW(a + 4));
        assertEquals(reg(48), reg(20));
        assertEquals(reg(52), reg(28));
    }

    @Test
    public void switchTablesPickTheirEntryOrTheLast() throws IOException {
        Kit k = new Kit();
        int[] to = new int[4];
        for (int i = 0; i < 4; i++) {
            to[i] = k.at();
            k.movd(40, 10 + i).end();
        }
        int table = k.at();
        // The first dword is the highest index, 2. Index 5 is past it and runs the last entry,
        // to[2], setting r40 to 12.
        k.d(2, to[0], to[1], to[2]);                     // size 2: entries 0..2
        int pairs = k.at();
        // The table holds a pair count of 2, two value-and-address pairs, and a default address.
        // The value 7 matches neither pair, so to[3] runs and sets r40 to 13.
        k.d(2, 10, to[0], 20, to[1], to[3]);             // two (value, address) pairs, default
        k.on(64).w(0xB03C).d(table);                     // bswitch.b on arg1
        k.on(68).w(0xB53C).d(pairs);                     // switch-table.d on arg1
        k.load();
        int[][] cases = {{64, 1, 11}, {64, 0, 10}, {64, 5, 12}, {68, 20, 11}, {68, 10, 10}, {68, 7, 13}};
        for (int[] c : cases) {
            pmach.KEmsg(c[0], c[1], 0, 0);
            assertEquals(c[2], reg(40));
        }
    }

    @Test
    public void genericOperationsTakeTheirSizeAndStep() throws IOException {
        Kit k = new Kit();
        int a = k.at();
        // The dwords sit at a, a + 4, a + 8, a + 12 and a + 16. The stores go to a + 8, because
        // r40 + r44 = a + 8, and the add reads the 5 at a + 16.
        k.d(0x00000080, 0x8000, 0, 0, 5);
        k.on(MSG)
                .movd(40, a).movd(44, 8)
                .w(0x56C6, 40, 0x00FF).w(0x7DE0)         // word test [r40] & 0xFF (0x0080)
                .movd(40, a + 4).w(0x56C6, 40, 0xFF00).w(0x7DE1)
                .movd(40, a)
                .w(0x560E, 0x282C, 0x12).movb(226, 1)    // byte [r40+r44] = 0x12
                .w(0x568E, 0x282C, 0x3456).movb(227, 1)  // word
                .w(0x570E, 0x282C).d(0x789ABCDE).movb(228, 1)   // dword
                .movd(48, 1).w(0x5712, 48).d(a + 16)     // r48 += dword [a+16]
                .w(0x36F8, 0xFE03).movd(52, 7)           // no-op above 0xF0, its operand skipped
                .end()
                .load();
        pmach.KEmsg(MSG, 0, 0, 0);
        assertEquals(0, flags(224) & 4);
        // 0x80 & 0xFF and 0x8000 & 0xFF00 are both nonzero. Only the second, whose word top bit is
        // set, leaves bit 4 of its stored flags set.
        assertEquals(4, flags(225) & 4);
        assertEquals(1, flags(226));
        assertEquals(1, flags(227));
        assertEquals(1, flags(228));
        // The byte, word and dword stores all write a + 8, so the last one, 0x789ABCDE, is what
        // remains there.
        assertEquals(0x789ABCDE, pmach.GETMEMD(a + 8));
        assertEquals(6, reg(48));
        // The no-op's operand 0xFE03 is the end opcode. Since r52 still becomes 7, that operand
        // was skipped and not run.
        assertEquals(7, reg(52));
    }
}
