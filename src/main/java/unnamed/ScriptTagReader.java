/*
 * Parses the AMF0 payload of an FLV script tag. consume first checks that the leading string value
 * is onMetaData. It then reads the following object or ECMA array through readAmfData and
 * readAmfObject, which recurse into Maps, Lists and boxed values. Finally it picks the duration
 * and key-frame tables out of the resulting map. The results stay in fields and are read through
 * the getters; a later onMetaData tag can overwrite them.
 */
package unnamed;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the FLV script tag "onMetaData" (AMF0): the duration and the "keyframes" object's
 * "filepositions" (byte offsets of the key-frame tags) and "times" (seconds). It never outputs a
 * sample. Until a duration is read getDurationUs is C.TIME_UNSET.
 */
public final class ScriptTagReader {

    /**
     * These are the marker bytes that precede each AMF0 value; readAmfData returns null for any
     * type not listed here.
     */
    private static final int AMF_TYPE_NUMBER = 0;
    private static final int AMF_TYPE_BOOLEAN = 1;
    private static final int AMF_TYPE_STRING = 2;
    private static final int AMF_TYPE_OBJECT = 3;
    private static final int AMF_TYPE_ECMA_ARRAY = 8;
    private static final int AMF_TYPE_END_MARKER = 9;
    private static final int AMF_TYPE_STRICT_ARRAY = 10;
    private static final int AMF_TYPE_DATE = 11;

    private long durationUs = C.TIME_UNSET;
    /**
     * Empty arrays rather than null, so the getters never return null. Callers receive these
     * arrays themselves.
     */
    private long[] keyFrameTagPositions = new long[0];
    private long[] keyFrameTimesUs = new long[0];

    public long getDurationUs() {
        return durationUs;
    }

    public long[] getKeyFrameTagPositions() {
        return keyFrameTagPositions;
    }

    public long[] getKeyFrameTimesUs() {
        return keyFrameTimesUs;
    }

    /**
     * Parses a script tag's data; tags other than onMetaData are left alone. Returns false, as a
     * script tag holds no sample.
     */
    @SuppressWarnings("unchecked")
    public boolean consume(ParsableByteArray data, long timeUs) {
        // The tag name is an AMF string. A different type or a different name ends parsing and
        // leaves every stored value as it was.
        if (readAmfType(data) != AMF_TYPE_STRING || !"onMetaData".equals(readAmfString(data))) {
            return false;
        }
        int type = readAmfType(data);
        // Only these two forms hold named entries; any other type also leaves the fields
        // untouched.
        if (type != AMF_TYPE_ECMA_ARRAY && type != AMF_TYPE_OBJECT) {
            return false;
        }
        // Both accepted types are read by readAmfObject, so the result is a Map.
        Map<String, Object> metadata = (Map<String, Object>) readAmfData(data, type);
        Object duration = metadata.get("duration");
        if (duration instanceof Double) {
            double durationSeconds = (Double) duration;
            // A duration of zero or less is ignored and the previous value stays. For example,
            // 12.5 s becomes 12,500,000 µs.
            if (durationSeconds > 0.0) {
                durationUs = (long) (durationSeconds * C.MICROS_PER_SECOND);
            }
        }
        Object keyFrames = metadata.get("keyframes");
        if (keyFrames instanceof Map) {
            Object positions = ((Map<?, ?>) keyFrames).get("filepositions");
            Object times = ((Map<?, ?>) keyFrames).get("times");
            if (positions instanceof List && times instanceof List) {
                List<?> positionList = (List<?>) positions;
                List<?> timeList = (List<?>) times;
                // The shorter list sets the count, so 10 positions with 9 times give 9 entries.
                int count = Math.min(positionList.size(), timeList.size());
                long[] tagPositions = new long[count];
                long[] timesUs = new long[count];
                for (int i = 0; i < count; i++) {
                    Object position = positionList.get(i);
                    Object time = timeList.get(i);
                    // One non-number entry empties both tables, and the empty arrays still replace
                    // the previously stored ones.
                    if (!(position instanceof Double) || !(time instanceof Double)) {
                        tagPositions = new long[0];
                        timesUs = new long[0];
                        break;
                    }
                    // AMF stores positions as doubles; longValue drops any fraction.
                    tagPositions[i] = ((Double) position).longValue();
                    // For example, a time of 2.5 s becomes 2,500,000 µs.
                    timesUs[i] = (long) ((Double) time * C.MICROS_PER_SECOND);
                }
                keyFrameTagPositions = tagPositions;
                keyFrameTimesUs = timesUs;
            }
        }
        return false;
    }

    private static int readAmfType(ParsableByteArray data) {
        return data.readUnsignedByte();
    }

    private static String readAmfString(ParsableByteArray data) {
        // An AMF0 string is a 16-bit unsigned big-endian byte length (at most 65535) followed by
        // that many UTF-8 bytes.
        int size = data.readUnsignedShort();
        return data.readString(size, StandardCharsets.UTF_8);
    }

    /**
     * Reads one AMF0 value of the given type: Double, Boolean, String, Map (object or ECMA array),
     * List (strict array) or Date; null for types without a value.
     */
    private static Object readAmfData(ParsableByteArray data, int type) {
        switch (type) {
            case AMF_TYPE_NUMBER:
                return data.readDouble();
            case AMF_TYPE_BOOLEAN:
                // Only the byte value 1 reads as true; 0 and every other value read as false.
                return data.readUnsignedByte() == 1;
            case AMF_TYPE_STRING:
                return readAmfString(data);
            case AMF_TYPE_OBJECT:
                return readAmfObject(data);
            case AMF_TYPE_ECMA_ARRAY:
                // The element count is advisory; the entries end at the end marker like an object.
                data.skipBytes(4);
                return readAmfObject(data);
            case AMF_TYPE_STRICT_ARRAY: {
                // A strict array has a 32-bit count, and each element carries its own type byte,
                // read recursively.
                int count = data.readUnsignedIntToInt();
                List<Object> list = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    list.add(readAmfData(data, readAmfType(data)));
                }
                return list;
            }
            case AMF_TYPE_DATE: {
                // An AMF date is milliseconds since the epoch stored as a double, truncated here
                // to a long.
                Date date = new Date((long) data.readDouble());
                // Time zone offset, unused.
                data.skipBytes(2);
                return date;
            }
            default:
                return null;
        }
    }

    private static Map<String, Object> readAmfObject(ParsableByteArray data) {
        Map<String, Object> map = new HashMap<>();
        // Each entry needs at least a 2-byte key length and a type byte. With fewer than 3 bytes
        // left, the loop stops without an end marker and returns the entries read so far.
        while (data.bytesLeft() >= 3) {
            String key = readAmfString(data);
            int type = readAmfType(data);
            // The end marker follows an empty key; only the type is checked, so the key's text
            // does not matter.
            if (type == AMF_TYPE_END_MARKER) {
                break;
            }
            map.put(key, readAmfData(data, type));
        }
        return map;
    }
}
