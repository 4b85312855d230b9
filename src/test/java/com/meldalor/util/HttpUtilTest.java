package com.meldalor.util;

import static org.junit.Assert.assertEquals;

import com.meldalor.AppTestSupport;
import com.meldalor.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HttpUtilTest extends AppTestSupport {

    @Test
    public void urlIsHostAndPathFromTheCommittedIds() {
        assertEquals("http://localhost:8089/auth?", HttpUtil.getUrl(RuntimeEnvironment.getApplication(), R.string.auth_url));
    }
}
