package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Build;

import com.amap.api.mapcore.util.h2;
import com.xiaomi.mipush.sdk.e;
import com.xiaomi.mipush.sdk.i;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PushTokenTask hands a payload's token to the push client; DeviceInfoPrefixer. */
@RunWith(RobolectricTestRunner.class)
public class SdkBridgeTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tokenFromPayloadGoesToPushClientOnlyWhenPresent() {
        i.lastToken = null;
        i.sendCount = 0;
        e client = new e();
        new PushTokenTask("a~token:", context, client).run();
        new PushTokenTask("a~b", context, client).run();
        new PushTokenTask("", context, client).run();
        assertNull(i.lastToken);
        assertEquals(0, i.sendCount);

        new PushTokenTask("brand:mi~token:x:y~token:z", context, client).run();
        assertEquals("x:y", client.token);
        assertSame(client, i.lastClient);
        assertEquals(1, i.sendCount);
    }

    @Test
    public void deviceInfoBlockGoesInFrontOfTheBytes() {
        byte[] upload = new DeviceInfoPrefixer(context, new h2(null)).b(new byte[] {9, 8});
        List<String> fields = new ArrayList<>();
        int at = 0;
        for (int n = 0; n < 12; n++) { // twelve fields, each its length in one byte and UTF-8 bytes
            fields.add(new String(upload, at + 1, upload[at], StandardCharsets.UTF_8));
            at += 1 + upload[at];
        }
        assertEquals("1.2.13.6", fields.get(0));
        assertEquals("Android", fields.get(1));
        assertEquals(Build.MODEL, fields.get(6));
        assertEquals(context.getPackageName(), fields.get(9));
        assertArrayEquals(new byte[] {0, 9, 8}, Arrays.copyOfRange(upload, at, upload.length));
    }
}
