package com.meldalor.util;

import static org.junit.Assert.assertEquals;

import com.meldalor.AppTestSupport;

import org.junit.Test;

public class TvKeyTest extends AppTestSupport {

    /** VideoTestActivity decodes this hex into the TV key's 16 bytes, so a digest's leading zeros must stay. */
    @Test
    public void md5KeepsLeadingZeros() {
        assertEquals("0000000018e6137ac2caab16074784a6", HttpUtil.md5("jk8ssl"));
    }
}
