package unnamed;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.NalUnitUtil;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.video.AvcConfig;

/**
 * Reads FLV video tags holding H.264 (AVC): the sequence header (AVCDecoderConfigurationRecord)
 * gives the track's format, each NALU packet after it goes out as one sample with its
 * length-prefixed NAL units rewritten to start-code prefixed ones. Output starts at the first key
 * frame; other codecs, command frames and packets before the sequence header are dropped.
 */
public final class VideoTagReader {

    private static final int CODEC_ID_AVC = 7;
    private static final int FRAME_TYPE_KEY = 1;
    private static final int FRAME_TYPE_COMMAND = 5;
    private static final int AVC_PACKET_TYPE_SEQUENCE_HEADER = 0;
    private static final int AVC_PACKET_TYPE_NALU = 1;

    private final TrackOutput output;
    private final ParsableByteArray nalStartCode = new ParsableByteArray(NalUnitUtil.NAL_START_CODE);
    private final ParsableByteArray nalLength = new ParsableByteArray(4);
    private int nalUnitLengthFieldLength;
    private boolean hasOutputFormat;
    private boolean hasOutputKeyframe;

    public VideoTagReader(TrackOutput output) {
        this.output = output;
    }

    /**
     * Reads one video tag's data; returns whether a sample went to the track output. timeUs is the
     * tag's decode time; the packet's composition time offset is added for the sample.
     */
    public boolean consume(ParsableByteArray data, long timeUs) throws ParserException {
        int header = data.readUnsignedByte();
        int frameType = (header >> 4) & 0x0F;
        int codecId = header & 0x0F;
        if (codecId != CODEC_ID_AVC || frameType == FRAME_TYPE_COMMAND || data.bytesLeft() < 4) {
            return false;
        }
        int packetType = data.readUnsignedByte();
        int compositionTimeMs = data.readInt24();
        timeUs += compositionTimeMs * 1000L;
        if (packetType == AVC_PACKET_TYPE_SEQUENCE_HEADER && !hasOutputFormat) {
            ParsableByteArray record = new ParsableByteArray(new byte[data.bytesLeft()]);
            data.readBytes(record.getData(), 0, data.bytesLeft());
            AvcConfig avcConfig = AvcConfig.parse(record);
            nalUnitLengthFieldLength = avcConfig.nalUnitLengthFieldLength;
            output.format(new Format.Builder()
                    .setSampleMimeType(MimeTypes.VIDEO_H264)
                    .setCodecs(avcConfig.codecs)
                    .setWidth(avcConfig.width)
                    .setHeight(avcConfig.height)
                    .setPixelWidthHeightRatio(avcConfig.pixelWidthAspectRatio)
                    .setInitializationData(avcConfig.initializationData)
                    .build());
            hasOutputFormat = true;
            return false;
        }
        if (packetType != AVC_PACKET_TYPE_NALU || !hasOutputFormat) {
            return false;
        }
        boolean isKeyframe = frameType == FRAME_TYPE_KEY;
        if (!hasOutputKeyframe && !isKeyframe) {
            return false;
        }
        // The length field is right-aligned in a 4-byte big-endian scratch, whose leading bytes
        // stay zero.
        byte[] nalLengthData = nalLength.getData();
        nalLengthData[0] = 0;
        nalLengthData[1] = 0;
        nalLengthData[2] = 0;
        int nalUnitLengthFieldLengthDiff = 4 - nalUnitLengthFieldLength;
        int bytesWritten = 0;
        while (data.bytesLeft() >= nalUnitLengthFieldLength) {
            data.readBytes(nalLengthData, nalUnitLengthFieldLengthDiff, nalUnitLengthFieldLength);
            nalLength.setPosition(0);
            int bytesToWrite = nalLength.readUnsignedIntToInt();
            nalStartCode.setPosition(0);
            output.sampleData(nalStartCode, 4);
            output.sampleData(data, bytesToWrite);
            bytesWritten += 4 + bytesToWrite;
        }
        output.sampleMetadata(timeUs, isKeyframe ? C.BUFFER_FLAG_KEY_FRAME : 0, bytesWritten, 0, null);
        hasOutputKeyframe = true;
        return true;
    }
}
