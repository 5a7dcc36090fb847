/*
 * Extends h2 so that b returns its input with a device-description block in front. buildDeviceInfo
 * writes a fixed sequence of fields through l1.k into a byte stream and ends it with one zero
 * byte. The sequence starts with a version string built from the static versionMajor and
 * versionMinor, then the platform name, values from g1 and d1, and Build identifiers. The block is
 * rebuilt on every call to b, so changes to the static version fields affect later calls.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.amap.api.mapcore.util.d1;
import com.amap.api.mapcore.util.g1;
import com.amap.api.mapcore.util.h2;
import com.amap.api.mapcore.util.l1;
import com.amap.api.mapcore.util.q1;

import java.io.ByteArrayOutputStream;

public class DeviceInfoPrefixer extends h2 {

    public Context context;

    /**
     * The delegate goes straight to the h2 constructor, and context is kept for buildDeviceInfo.
     */
    public DeviceInfoPrefixer(Context context, h2 delegate) {
        super(delegate);
        this.context = context;
    }

    /**
     * Copies the device block and then encrypted, unchanged, into one new array. If building the
     * block failed, the empty block leaves only the input bytes.
     */
    @Override
    public byte[] b(byte[] encrypted) {
        byte[] deviceInfo = buildDeviceInfo(this.context);
        byte[] uploadBytes = new byte[deviceInfo.length + encrypted.length];
        System.arraycopy(deviceInfo, 0, uploadBytes, 0, deviceInfo.length);
        System.arraycopy(encrypted, 0, uploadBytes, deviceInfo.length, encrypted.length);
        return uploadBytes;
    }

    /**
     * The order of the writes sets the block layout. Any Throwable while writing goes to q1.p and
     * an empty array is returned, because buffer is replaced only after the whole block,
     * terminator included, has been written.
     */
    public final byte[] buildDeviceInfo(Context context) {
        ByteArrayOutputStream baseOutput = new ByteArrayOutputStream();
        byte[] buffer = new byte[0];
        try {
            l1.k(baseOutput, "1.2." + versionMajor + "." + versionMinor);
            l1.k(baseOutput, "Android");
            l1.k(baseOutput, g1.J(context));
            l1.k(baseOutput, g1.B(context));
            l1.k(baseOutput, g1.w(context));
            l1.k(baseOutput, Build.MANUFACTURER);
            l1.k(baseOutput, Build.MODEL);
            l1.k(baseOutput, Build.DEVICE);
            l1.k(baseOutput, g1.L(context));
            l1.k(baseOutput, d1.e(context));
            l1.k(baseOutput, d1.f(context));
            l1.k(baseOutput, d1.h(context));
            // A single zero byte follows the last field.
            byte[] terminator = new byte[1];
            terminator[0] = 0;
            baseOutput.write(terminator);
            buffer = baseOutput.toByteArray();
        } catch (Throwable e) {
            q1.p(e, "sm", "gh");
        } finally {
            try {
                baseOutput.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return buffer;
    }

    /**
     * These are mutable statics, read again on each build.
     */
    public static int versionMajor = 13;
    public static int versionMinor = 6;
}
