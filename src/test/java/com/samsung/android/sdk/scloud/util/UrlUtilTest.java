/*
 * Checks how UrlUtil picks a base URL from a country code: China, given as "cn" or "CHN" in either
 * case, gets its own server, and any other code or null gets the default. The system property
 * overrides both.
 */
package com.samsung.android.sdk.scloud.util;

import static org.junit.Assert.assertEquals;

import com.samsung.android.sdk.scloud.BuildConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilTest {

    @After
    public void clearSetting() {
        System.clearProperty(UrlUtil.BASE_URL_PROPERTY);
    }

    @Test
    public void chinaHasItsOwnServerAndTheSettingOverridesEveryCountry() {
        assertEquals(BuildConfig.BASE_URL_CHN, UrlUtil.getBaseUrl("cn"));
        assertEquals(BuildConfig.BASE_URL_CHN, UrlUtil.getBaseUrl("CHN"));
        assertEquals(BuildConfig.BASE_URL, UrlUtil.getBaseUrl("XX"));
        assertEquals(BuildConfig.BASE_URL, UrlUtil.getBaseUrl(null));

        System.setProperty(UrlUtil.BASE_URL_PROPERTY, "http://127.0.0.1:1");
        assertEquals("http://127.0.0.1:1", UrlUtil.getBaseUrl("CN"));
    }
}
