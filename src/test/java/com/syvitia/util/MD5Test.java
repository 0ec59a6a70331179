/*
 * Checks that MD5 gives the digest of "abc" as 32 upper-case hex digits.
 */
package com.syvitia.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5Test {

    @Test
    public void digestIsThirtyTwoUpperCaseHexDigits() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", new MD5().getMD5ofStr("abc"));
    }
}
