/*
 * Turns bytes, read as unsigned, into lowercase hex left-padded with zeros to at least 32
 * characters.
 */
package com.valrara.thin.util;

import java.math.BigInteger;

public final class HexFormatter {
    public static String toHex(byte[] raw) {
        String result = String.format("%32s", new BigInteger(1, raw).toString(16));
        // 前面补0
        return result.replace(' ', '0');
    }
}
