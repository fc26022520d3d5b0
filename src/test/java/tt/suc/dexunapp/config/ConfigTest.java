package tt.suc.dexunapp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tt.suc.dexunapp.DexunXiaomiActivity;

/** HttpUtils and UpdateInfoPullParser against the stand-in server (stubs/ShopServer.java). */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void loadViewpagerInfoReadsUpdateXml() throws Exception {
        UpdateInfo info = new UpdateInfoPullParser().loadViewpagerInfo();
        assertEquals("2.0", info.getVersion());
        assertEquals(20261201, info.getUpdateDate());
        assertEquals("http://soft.example/app/pager1.png", info.getPager1Url());
        assertEquals("http://soft.example/app/pager3.png", info.getPager3Url());
    }

    @Test
    public void getSendsEncodedParamsAndReturnsBody() throws Exception {
        Map<String, String> order = new LinkedHashMap<>();
        order.put("dogid", "H" + System.nanoTime());
        order.put("num", "1");
        order.put("words", "上钟 & 安排");
        order.put("st", "1");
        order.put("minutes", "30");
        HttpUtils.submitPostOrGetData("https://vip.appservice.example/desk", order, "UTF-8", "GET").close();
        InputStream body = HttpUtils.submitPostOrGetData("https://vip.appservice.example/getAppMsg/indexnew.php?num=1&dogid="
                + order.get("dogid"), null, null, "GET");
        assertEquals("上钟 & 安排@1:30", DexunXiaomiActivity.inputStream2String(body));
    }

    @Test
    public void non200GivesNull() throws Exception {
        assertNull(HttpUtils.submitPostOrGetData("http://soft.example/app/missing.xml", null, null, "GET"));
    }
}
