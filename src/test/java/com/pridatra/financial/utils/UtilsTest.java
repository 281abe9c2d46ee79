/*
 * Checks two helpers under the Robolectric runner. An ACache entry put with a time of 1 reads back
 * equal at once, and after an 1100 ms sleep it reads as null through both getAsObject and
 * getAsString. UIUtils.dealPhoneNum reduces "+86 138-0000-0000" to the 11 digits "13800000000",
 * and gives null for 10 digits or for 11 digits starting with 2.
 */
package com.pridatra.financial.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void cachedAnswersExpireAfterTheirTime() throws InterruptedException {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        ArrayList<String> answer = new ArrayList<String>();
        answer.add("tender");
        cache.put("fixed", answer, 1);
        assertEquals(answer, cache.getAsObject("fixed"));
        Thread.sleep(1100);
        assertNull(cache.getAsObject("fixed"));
        assertNull(cache.getAsString("fixed"));
    }

    @Test
    public void typedPhoneNumbersAreNormalisedOrRefused() {
        assertEquals("13800000000", UIUtils.dealPhoneNum("+86 138-0000-0000"));
        assertNull(UIUtils.dealPhoneNum("1380000000"));
        assertNull(UIUtils.dealPhoneNum("23800000000"));
    }
}
