/*
 * Checks that a base URL written through PreferenceUtils2 under ApiUrls.baseUrlKey is the one
 * ApiUrls.getBaseUrl returns, so both read the same stored value.
 */
package com.pelrorex.tryfits.common.utils;

import static org.junit.Assert.assertEquals;

import com.pelrorex.tryfits.common.net.response.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void aBaseUrlWrittenWithPreferenceUtils2IsReadByApiUrls() {
        PreferenceUtils2.getInstance(RuntimeEnvironment.getApplication()).put(ApiUrls.baseUrlKey, "http://127.0.0.1:8123");

        assertEquals("http://127.0.0.1:8123", ApiUrls.getInstance().getBaseUrl());
    }
}
