/*
 * Checks that DIYMath.ceil rounds up, so -2.3 gives -2 and 4 stays 4, and that parseUploadInfo
 * accepts only status 200 together with a message.
 */
package com.veltara.mapkit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathUploadTest {

    @Test
    public void ceilRoundsTowardPositiveInfinity() {
        float[] in = {2.3f, -2.3f, 4f};
        int[] out = {3, -2, 4};
        for (int i = 0; i < in.length; i++) {
            assertEquals(out[i], DIYMath.ceil(in[i]));
        }
    }

    @Test
    public void uploadSucceedsOnlyWithStatus200AndAMessage() {
        assertTrue(JsonParseUtil.parseUploadInfo("{\"status\":200,\"message\":\"ok\"}"));
        for (String bad : new String[]{"{\"status\":415,\"message\":\"type\"}", "{\"status\":500,\"message\":\"x\"}",
                "{\"status\":200}"}) {
            // Passing the input as the assertion message names the case that failed.
            assertFalse(bad, JsonParseUtil.parseUploadInfo(bad));
        }
    }
}
