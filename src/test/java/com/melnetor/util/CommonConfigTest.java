package com.melnetor.util;

import android.content.Context;
import android.os.Looper;

import com.cydelor.service.BaseServer;
import com.cydelor.service.ConfigServerStandIn;
import com.cydelor.service.country.BlackCountryReponse;
import com.cydelor.service.homebutton.HomeButtonService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonConfigTest {
    private final ConfigServerStandIn mServer = new ConfigServerStandIn();
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        mServer.start();
        BaseServer.setHost(mServer.getHost());
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
        BaseServer.setHost(null);
    }

    @Test
    public void storedCountryCodeComesFromTheServerAndIsSentAsRegionNew() throws Exception {
        mServer.setCountry("BR");
        CommonConfig config = CommonConfig.getInstance(mContext);
        assertNull(config.getCountryCode());
        config.updateCountryCode();
        HttpUrl url = mServer.takeRequest().getRequestUrl();
        assertEquals("/inetApi/getCountryCode", url.encodedPath());
        assertEquals("1", url.queryParameter("ver"));
        for (int i = 0; i < 100 && config.getCountryCode() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("BR", config.getCountryCode());

        new HomeButtonService(mContext).requestJson();
        assertEquals("BR", mServer.takeRequest().getRequestUrl().queryParameter("region_new"));
    }

    @Test
    public void blackCountryListIsRead() throws Exception {
        mServer.setBlackCountries(Arrays.asList("IN", "ID"));
        BlackCountryReponse answer = CommonConfig.getInstance(mContext).getCountryCodeService()
                .getBlackCountryList().execute().body();
        assertEquals(Arrays.asList("IN", "ID"), answer.data);
    }
}
