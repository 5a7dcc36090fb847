/*
 * Builds a small FLV file in memory and runs FlvExtractor over it through a DefaultExtractorInput
 * that reads from the byte array. An ExtractorOutput keeps one Track per id and the last seek map.
 * The file is a 13-byte header followed by a metadata tag, an AAC config tag, an AVC config tag,
 * one AAC frame, a key frame and an inter frame. The metadata is written once with a placeholder
 * position and then overwritten once the key frame's offset is known. After a full read the test
 * checks formats, sample times, flags and sizes, the rewritten NAL data, the seek map, a read
 * resumed at the key frame, and that sniff rejects a broken header.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.upstream.DataReader;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An FLV file with onMetaData, AAC and H.264 tags is read into samples and a seek map. */
@RunWith(RobolectricTestRunner.class)
public class FlvExtractorTest {

    /** Keeps a track's format and its samples as "timeUs/flags/size" and their bytes. */
    static final class Track implements TrackOutput {
        /**
         * The last format given to this track.
         */
        Format format;
        final List<String> samples = new ArrayList<>();
        /**
         * Every sample byte of the track in arrival order, so toString shows them as signed
         * values.
         */
        final List<Byte> data = new ArrayList<>();
        @Override public void format(Format f) { format = f; }
        /**
         * Fails the test if the extractor ever uses the DataReader overload; only the
         * ParsableByteArray path is expected.
         */
        @Override public int sampleData(DataReader in, int length, boolean end, int part) { throw new AssertionError(); }
        @Override public void sampleData(ParsableByteArray in, int length, int part) {
            for (int i = 0; i < length; i++) data.add((byte) in.readUnsignedByte());
        }
        /**
         * flags is 1, C.BUFFER_FLAG_KEY_FRAME, for key frames and 0 otherwise, as the expected
         * strings show.
         */
        @Override public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData c) {
            samples.add(timeUs + "/" + flags + "/" + size);
        }
    }

    final Map<Integer, Track> tracks = new HashMap<>();
    SeekMap seekMap;
    final ExtractorOutput output = new ExtractorOutput() {
        // Ids here are the tag types, 8 for audio and 9 for video; each call creates a new Track,
        // so the samples that pile up across the second read show that the tracks were not
        // requested again.
        @Override public TrackOutput track(int id, int type) { tracks.put(id, new Track()); return tracks.get(id); }
        @Override public void endTracks() { }
        @Override public void seekMap(SeekMap map) { seekMap = map; }
    };

    @Test
    public void readsSamplesAndSeeksToKeyFrame() throws Exception {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // Signature, version 1, flags 5 for audio and video present, header size 9, then a first
        // previous-tag-size of 0: 13 bytes in all.
        file.write(bytes('F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0));
        tag(file, 18, 0, metaData(0)); // the key frame's position is put in below
        // The second byte, 0, marks a configuration packet; the later AAC tag uses 1 for a frame.
        tag(file, 8, 0, bytes(0xAF, 0, 0x12, 0x10)); // AAC LC, 44.1 kHz, stereo
        tag(file, 9, 0, bytes(0x17, 0, 0, 0, 0, 1, 0x42, 0, 0x0A, 0xFF, 0xE1, 0, 7, // avcC: SPS 128x96
                0x67, 0x42, 0x00, 0x0A, 0xF8, 0x41, 0xA2, 1, 0, 4, 0x68, 0xCE, 0x38, 0x80));
        // An AAC frame at 40 ms: the three bytes after the two leading ones form the sample,
        // giving 40000/1/3.
        tag(file, 8, 40, bytes(0xAF, 1, 0x21, 0x22, 0x23));
        // Offset where the key-frame tag starts: the file position the metadata must point at, and
        // where the resumed read begins.
        int keyFrame = file.size();
        // The first byte is 0x17 here and 0x27 for the inter frame, which separates key from inter
        // frames; after packet type 1 and three bytes of composition time comes a NAL unit with a
        // 4-byte length of 2. Its sample is 6 bytes because the length becomes a 4-byte start code
        // in front of the 2 NAL bytes.
        tag(file, 9, 80, bytes(0x17, 1, 0, 0, 0, 0, 0, 0, 2, 0x65, 0x88));
        tag(file, 9, 120, bytes(0x27, 1, 0, 0, 0, 0, 0, 0, 1, 0x41)); // inter frame
        byte[] flv = file.toByteArray();
        byte[] meta = metaData(keyFrame);
        // The metadata tag's data starts after the 13-byte file header and the 11-byte tag header;
        // only the double's value changes, so the length and every size field stay correct.
        System.arraycopy(meta, 0, flv, 13 + 11, meta.length);

        FlvExtractor extractor = new FlvExtractor();
        // sniff must accept the file before init and read, and the read uses a fresh input that
        // starts at 0.
        assertTrue(extractor.sniff(input(flv, 0)));
        extractor.init(output);
        readAll(extractor, input(flv, 0));
        Track audio = tracks.get(8), video = tracks.get(9);
        assertEquals("audio/mp4a-latm 44100 2", audio.format.sampleMimeType + " "
                + audio.format.sampleRate + " " + audio.format.channelCount);
        assertEquals("video/avc 128 96", video.format.sampleMimeType + " " + video.format.width + " " + video.format.height);
        assertEquals("[40000/1/3]", audio.samples.toString());
        // Times are milliseconds times 1000: 80 ms and 120 ms give 80000 and 120000 µs.
        assertEquals("[80000/1/6, 120000/0/5]", video.samples.toString());
        // Length-prefixed NAL units go out behind start codes.
        assertEquals("[0, 0, 0, 1, 101, -120, 0, 0, 0, 1, 65]", video.data.toString());

        // The 1.0 s duration from onMetaData becomes 1000000 µs.
        assertEquals(1000000, seekMap.getDurationUs());
        // 0.5 s lies after the only key frame, at 0.08 s, so the seek point found is that key
        // frame's position and time.
        SeekMap.SeekPoints points = seekMap.getSeekPoints(500000);
        assertEquals(keyFrame + " 80000", points.first.position + " " + points.first.timeUs);
        // After seek, reading resumes from an input positioned at keyFrame, so both video tags are
        // read again and appended to the same Track.
        extractor.seek(keyFrame, 80000);
        readAll(extractor, input(flv, keyFrame));
        assertEquals("[80000/1/6, 120000/0/5, 80000/1/6, 120000/0/5]", video.samples.toString());

        // Byte 12 is the last byte of the first previous-tag-size, which must be zero for sniff to
        // accept the file.
        flv[12] = 8; // first "previous tag size" not 0
        assertFalse(new FlvExtractor().sniff(input(flv, 0)));
    }

    /**
     * Reads until the extractor stops returning RESULT_CONTINUE and requires that it stopped at
     * the end of input, not on a seek request.
     */
    private static void readAll(FlvExtractor extractor, ExtractorInput input) throws IOException {
        int result;
        do {
            result = extractor.read(input, new PositionHolder());
        } while (result == Extractor.RESULT_CONTINUE);
        assertEquals(Extractor.RESULT_END_OF_INPUT, result);
    }

    /**
     * The reader keeps its cursor in a one-element array and returns C.RESULT_END_OF_INPUT once no
     * bytes are left; the start position and length given to DefaultExtractorInput make the
     * extractor see absolute file offsets.
     */
    private static ExtractorInput input(byte[] flv, int from) {
        int[] at = {from};
        return new DefaultExtractorInput((buffer, offset, length) -> {
            int n = Math.min(length, flv.length - at[0]);
            if (n == 0) return C.RESULT_END_OF_INPUT;
            System.arraycopy(flv, at[0], buffer, offset, n);
            at[0] += n;
            return n;
        }, from, flv.length);
    }

    /** A tag: type and 24-bit size, timestamp, stream id, data, then the "previous tag size". */
    private static void tag(ByteArrayOutputStream file, int type, int timeMs, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(file);
        // The type goes in the top byte and the 24-bit data size below it, packed into one
        // big-endian int.
        out.writeInt(type << 24 | data.length);
        // Shifting by 8 writes the low 24 bits of the timestamp followed by a zero
        // extended-timestamp byte.
        out.writeInt(timeMs << 8);
        // Stream id, always 0.
        out.write(new byte[3]);
        out.write(data);
        // Previous tag size is the 11-byte tag header plus the data, for example 11 + 4 = 15 for
        // the AAC config tag.
        out.writeInt(11 + data.length);
    }

    /** onMetaData (AMF0 ECMA array): duration 1 s, one key frame at position, 0.08 s. */
    private static byte[] metaData(int position) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // String marker 2; writeUTF then writes a 2-byte length and the bytes, the layout AMF0
        // strings use.
        out.writeByte(2);
        out.writeUTF("onMetaData");
        // ECMA array marker 8 with a count of 2 entries, duration and keyframes.
        out.write(bytes(8, 0, 0, 0, 2));
        out.writeUTF("duration");
        // Number marker 0 followed by an 8-byte big-endian double.
        out.writeByte(0);
        out.writeDouble(1.0);
        out.writeUTF("keyframes");
        // Object marker 3 opens keyframes.
        out.writeByte(3);
        out.writeUTF("filepositions");
        // Strict array marker 10, a 4-byte count of 1, then number marker 0 before the double.
        out.write(bytes(10, 0, 0, 0, 1, 0));
        out.writeDouble(position);
        out.writeUTF("times");
        out.write(bytes(10, 0, 0, 0, 1, 0));
        out.writeDouble(0.08);
        // Two end sequences, each an empty name followed by marker 9: the first closes keyframes,
        // the second closes the ECMA array.
        out.write(bytes(0, 0, 9, 0, 0, 9));
        return bytes.toByteArray();
    }

    /**
     * Narrows each int to a byte, so values above 127 such as 0xAF become negative bytes.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }
}
