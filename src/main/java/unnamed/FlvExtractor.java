/*
 * Parses an FLV stream for the Extractor interface as a four-state loop in read. State 1 reads the
 * 9-byte file header and creates audio and video readers for the flagged tracks, state 2 skips
 * bytesToSkip bytes, state 3 reads an 11-byte tag header, and state 4 routes the payload to the
 * audio, video or script reader or skips it. Each payload sets bytesToSkip to 4 and returns to
 * state 2, so tags alternate with a 4-byte field. At most one seek map is sent: an index map built
 * from script metadata when a duration is known, or else an unseekable map before the first audio
 * or video tag.
 */
package unnamed;

import java.io.IOException;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.IndexSeekMap;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ParsableByteArray;

import org.checkerframework.checker.nullness.qual.RequiresNonNull;

public final class FlvExtractor implements Extractor {

    public ExtractorOutput extractorOutput;

    /**
     * Reused by sniff for its 3-, 2- and 4-byte peeks.
     */
    public final ParsableByteArray prevTagSizeScratch = new ParsableByteArray(4);
    public final ParsableByteArray flvHeaderScratch = new ParsableByteArray(9);
    public final ParsableByteArray tagHeaderScratch = new ParsableByteArray(11);
    /**
     * Grown on demand by readTagData and handed to the tag readers with its limit set to the
     * current tag's size.
     */
    public final ParsableByteArray tagDataBuffer = new ParsableByteArray();
    public final ScriptTagReader metadataReader;
    public int tagType;
    public int tagDataSize;
    /**
     * Holds the raw tag timestamp in microseconds; getCurrentTimeUs applies timestampOffsetUs to
     * it.
     */
    public long tagTimestampUs;
    public long timestampOffsetUs;
    public boolean hasTimestampBase;
    public AudioTagReader audioReader;
    public VideoTagReader videoReader;
    /**
     * 1 is the file header, 2 skip bytes, 3 tag header and 4 tag payload; any other value makes
     * read throw.
     */
    public int state;
    public int bytesToSkip;
    public boolean hasSentSeekMap;

    /**
     * A new extractor starts by expecting the file header.
     */
    public FlvExtractor() {
        metadataReader = new ScriptTagReader();
        state = 1;
    }

    public static Extractor[] getExtractors() {
        return createExtractors();

    }

    /**
     * Each call returns a fresh extractor, so the returned instances never share parsing state.
     */
    public static Extractor[] createExtractors() {
        return new Extractor[] { new FlvExtractor() };

    }

    @Override
    public void release() {
    }

    @Override
    public void init(ExtractorOutput extractorOutput) {
        this.extractorOutput = extractorOutput;
    }

    /**
     * Position 0 means the start of the file, so the header is read again and the timestamp base
     * is recomputed. Any other position is taken as a tag header boundary. Pending skips are
     * dropped in both cases.
     */
    @Override
    public void seek(long position, long timeUs) {
        if (position == 0L) {
            state = 1;
            hasTimestampBase = false;
        } else {
            state = 3;
        }
        bytesToSkip = 0;
    }

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        // The first three bytes must equal a fixed signature value.
        input.peekFully(prevTagSizeScratch.getData(), 0, 3);
        prevTagSizeScratch.setPosition(0);
        if (prevTagSizeScratch.readUnsignedInt24() != 4607062) {
            return false;
        }
        // peekFully carries on after the earlier peek, so these are bytes 3 and 4. The mask only
        // tests the low byte, where bits other than 0 and 2 must be clear.
        input.peekFully(prevTagSizeScratch.getData(), 0, 2);
        prevTagSizeScratch.setPosition(0);
        if ((prevTagSizeScratch.readUnsignedShort() & 0xFA) != 0x0) {
            return false;
        }
        // Bytes 5 to 8 give the data offset. The peek position is reset and moved there, and the
        // four bytes found must read as zero.
        input.peekFully(prevTagSizeScratch.getData(), 0, 4);
        prevTagSizeScratch.setPosition(0);
        int dataOffset = prevTagSizeScratch.readInt();
        input.resetPeekPosition();
        input.advancePeekPosition(dataOffset);
        input.peekFully(prevTagSizeScratch.getData(), 0, 4);
        prevTagSizeScratch.setPosition(0);
        return prevTagSizeScratch.readInt() == 0;
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        // init must have been called before the first read.
        Assertions.checkStateNotNull(extractorOutput);
        while (true) {
            switch (state) {
                case 1: {
                    // If the header can't be read because the input has ended, extraction ends.
                    if (readFlvHeader(input)) { continue;  }
                    return Extractor.RESULT_END_OF_INPUT;
                }
                case 2: {
                    skipTag(input);
                    continue;
                }
                case 3: {
                    if (this.readTagHeader(input)) { continue;  }
                    return Extractor.RESULT_END_OF_INPUT;
                }
                case 4: {
                    // Returns RESULT_CONTINUE only after a tag went to a reader. Skipped tags
                    // keep the loop going without returning.
                    if (this.readTagPayload(input)) {
                        return Extractor.RESULT_CONTINUE;
                    }
                    continue;
                }
                default: {
                    throw new IllegalStateException();
                }
            }
        }
    }

    @RequiresNonNull({ "extractorOutput" })
    public final boolean readFlvHeader(ExtractorInput input) throws IOException {
        if (!input.readFully(flvHeaderScratch.getData(), 0, 9, true)) {
            return false;
        }
        flvHeaderScratch.setPosition(0);
        flvHeaderScratch.skipBytes(4);
        final int flags = flvHeaderScratch.readUnsignedByte();
        boolean hasAudio = (flags & 0x4) != 0x0;
        boolean hasVideo = (flags & 0x1) != 0x0;
        // Track ids 8 and 9 match the tag types routed to each reader. Readers survive a seek to
        // 0, so each is created at most once.
        if (hasAudio && audioReader == null) {
            audioReader = new AudioTagReader(extractorOutput.track(8, C.TRACK_TYPE_AUDIO));
        }
        if (hasVideo && videoReader == null) {
            videoReader = new VideoTagReader(extractorOutput.track(9, C.TRACK_TYPE_VIDEO));
        }
        // endTracks runs even when neither flag is set.
        extractorOutput.endTracks();
        // Takes the header length from the file, subtracts the 9 bytes already read and adds the
        // 4-byte field that follows, so a header length of 9 gives a skip of 4.
        bytesToSkip = flvHeaderScratch.readInt() - 9 + 4;
        state = 2;
        return true;
    }

    public final void skipTag(ExtractorInput input) throws IOException {
        input.skipFully(bytesToSkip);
        bytesToSkip = 0;
        state = 3;
    }

    public final boolean readTagHeader(ExtractorInput input) throws IOException {
        if (!input.readFully(tagHeaderScratch.getData(), 0, 11, true)) {
            return false;
        }
        tagHeaderScratch.setPosition(0);
        // Reads the type byte, a 24-bit size, a 24-bit timestamp and an extension byte that forms
        // the top 8 timestamp bits, then skips 3 bytes.
        tagType = tagHeaderScratch.readUnsignedByte();
        tagDataSize = tagHeaderScratch.readUnsignedInt24();
        tagTimestampUs = tagHeaderScratch.readUnsignedInt24();
        // Converts milliseconds to microseconds: low bits of 16 with an extension of 0 give 16000.
        tagTimestampUs = (tagHeaderScratch.readUnsignedByte() << 24 | tagTimestampUs) * 1000L;
        tagHeaderScratch.skipBytes(3);
        state = 4;
        return true;
    }

    @RequiresNonNull({ "extractorOutput" })
    public final boolean readTagPayload(ExtractorInput input) throws IOException {
        boolean wasConsumed = true;
        long timeUs = getCurrentTimeUs();
        boolean wasSampleOutput = false;
        // Audio and video tags are decoded only when their reader exists. A seek map must be sent
        // before their samples, so an unseekable one goes out if metadata has not supplied one.
        if (tagType == 8 && audioReader != null) {
            maybeOutputSeekMap();
            wasSampleOutput = audioReader.consume(readTagData(input), timeUs);
        }
        else if (tagType == 9 && videoReader != null) {
            maybeOutputSeekMap();
            wasSampleOutput = videoReader.consume(readTagData(input), timeUs);
        }
        else if (tagType == 18 && !hasSentSeekMap) {
            // Script tags are parsed only until a seek map is sent. After maybeOutputSeekMap sends
            // the unseekable map, they fall through to the skip branch.
            wasSampleOutput = metadataReader.consume(readTagData(input), timeUs);
            final long durationUs = metadataReader.getDurationUs();
            if (durationUs != C.TIME_UNSET) {
                extractorOutput.seekMap(new IndexSeekMap(metadataReader.getKeyFrameTagPositions(), metadataReader.getKeyFrameTimesUs(), durationUs));
                hasSentSeekMap = true;
            }
        }
        else {
            // Unknown tags, and audio or video tags without a reader, are skipped whole and report
            // false so that read keeps looping.
            input.skipFully(tagDataSize);
            wasConsumed = false;
        }
        if (!hasTimestampBase && wasSampleOutput) {
            hasTimestampBase = true;
            // When the duration is C.TIME_UNSET, the first sample's time becomes zero. A
            // first tag at 5000 ms gives an offset of -5000000 µs.
            timestampOffsetUs = ((metadataReader.getDurationUs() == C.TIME_UNSET) ? (-tagTimestampUs) : 0L);
        }
        // Every tag, consumed or skipped, is followed by a 4-byte field that state 2 skips.
        bytesToSkip = 4;
        state = 2;
        return wasConsumed;
    }

    public final ParsableByteArray readTagData(final ExtractorInput input) throws IOException {
        // When the buffer grows, its capacity at least doubles: from 100, a 150-byte tag gets 200
        // and a 300-byte tag gets 300.
        if (tagDataSize > tagDataBuffer.capacity()) {
            tagDataBuffer.reset(new byte[Math.max(tagDataBuffer.capacity() * 2, tagDataSize)], 0);
        }
        else {
            tagDataBuffer.setPosition(0);
        }
        // The limit keeps readers from seeing leftover bytes of an earlier, larger tag.
        tagDataBuffer.setLimit(tagDataSize);
        input.readFully(tagDataBuffer.getData(), 0, tagDataSize);
        return tagDataBuffer;
    }

    public final long getCurrentTimeUs() {
        // Before a timestamp base exists, times are 0 whenever the duration is C.TIME_UNSET.
        return hasTimestampBase ? (this.timestampOffsetUs + tagTimestampUs) : ((metadataReader.getDurationUs() == C.TIME_UNSET) ? 0 : tagTimestampUs);
    }

    @RequiresNonNull({ "extractorOutput" })
    public final void maybeOutputSeekMap() {
        // Sent only once; hasSentSeekMap also stops later script tags from being parsed.
        if (!hasSentSeekMap) {
            this.extractorOutput.seekMap(new SeekMap.Unseekable(C.TIME_UNSET));
            this.hasSentSeekMap = true;
        }
    }

}
