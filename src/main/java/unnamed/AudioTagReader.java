package unnamed;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.audio.AacUtil;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.util.Collections;

/**
 * Reads FLV audio tags holding AAC: the sequence header (AudioSpecificConfig) gives the track's
 * format, each raw AAC frame after it goes out as one sample. Tags of other sound formats, and
 * frames before the sequence header, are dropped.
 */
public final class AudioTagReader {

    private static final int SOUND_FORMAT_AAC = 10;
    private static final int AAC_PACKET_TYPE_SEQUENCE_HEADER = 0;
    private static final int AAC_PACKET_TYPE_AAC_RAW = 1;

    private final TrackOutput output;
    private boolean hasOutputFormat;

    public AudioTagReader(TrackOutput output) {
        this.output = output;
    }

    /**
     * Reads one audio tag's data; returns whether a sample went to the track output.
     */
    public boolean consume(ParsableByteArray data, long timeUs) throws ParserException {
        int header = data.readUnsignedByte();
        int soundFormat = (header >> 4) & 0x0F;
        if (soundFormat != SOUND_FORMAT_AAC || data.bytesLeft() < 1) {
            return false;
        }
        int packetType = data.readUnsignedByte();
        if (packetType == AAC_PACKET_TYPE_SEQUENCE_HEADER && !hasOutputFormat) {
            byte[] audioSpecificConfig = new byte[data.bytesLeft()];
            data.readBytes(audioSpecificConfig, 0, audioSpecificConfig.length);
            AacUtil.Config config = AacUtil.parseAudioSpecificConfig(audioSpecificConfig);
            output.format(new Format.Builder()
                    .setSampleMimeType(MimeTypes.AUDIO_AAC)
                    .setCodecs(config.codecs)
                    .setChannelCount(config.channelCount)
                    .setSampleRate(config.sampleRateHz)
                    .setInitializationData(Collections.singletonList(audioSpecificConfig))
                    .build());
            hasOutputFormat = true;
            return false;
        }
        if (packetType == AAC_PACKET_TYPE_AAC_RAW && hasOutputFormat) {
            int sampleSize = data.bytesLeft();
            output.sampleData(data, sampleSize);
            output.sampleMetadata(timeUs, C.BUFFER_FLAG_KEY_FRAME, sampleSize, 0, null);
            return true;
        }
        return false;
    }
}
