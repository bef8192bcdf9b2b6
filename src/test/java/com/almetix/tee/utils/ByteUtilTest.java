/*
 * Checks ByteUtil's int conversions in both byte orders, its short-array long reading and its hex
 * encoding.
 */
package com.almetix.tee.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ByteUtilTest {

    @Test
    public void intsRoundTripHighFirstAndLowFirst() {
        // Three of the four bytes have the top bit set, so any sign extension while joining them
        // would change the result.
        int value = 0x12A4C6E8;
        assertArrayEquals(new byte[]{0x12, (byte) 0xA4, (byte) 0xC6, (byte) 0xE8}, ByteUtil.intToHighFrontBytes(value));
        assertEquals(value, ByteUtil.highFrontByteToInt(ByteUtil.intToHighFrontBytes(value)));
        assertEquals(value, ByteUtil.lowFrontByteToInt(ByteUtil.intToLowFrontBytes(value)));
        // handles come back from the device high byte first, short ones padded at the front
        assertEquals(0x12A4C6E8L, ByteUtil.highFronByteToLong(ByteUtil.intToHighFrontBytes(value)));
        // Two bytes read as 0xC6E8, which is 50920 and positive: the missing leading bytes count
        // as zero.
        assertEquals(0xC6E8L, ByteUtil.highFronByteToLong(new byte[]{(byte) 0xC6, (byte) 0xE8}));
    }

    @Test
    public void hexRoundTripsAndOddLengthGivesNull() {
        byte[] bytes = {0x00, 0x7F, (byte) 0x80, (byte) 0xFF};
        // Output is upper case, input in lower case is accepted, and an odd count of hex digits,
        // such as 3, gives null.
        assertEquals("007F80FF", ByteUtil.byteToHex(bytes));
        assertArrayEquals(bytes, ByteUtil.hexToByte("007f80ff"));
        assertNull(ByteUtil.hexToByte("ABC"));
    }
}
