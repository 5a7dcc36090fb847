/*
 * Replaces the microphone with a ShadowAudioRecord source that hands out a counted number of
 * bytes, each set to 7, and then returns either zero or an error code. RecorderPage opens in a
 * FragmentContainerActivity with an output path. The test waits until recording has started and
 * drained the source, stops it, and checks the callback's path, its duration and the WAV header.
 * It then checks a stop with nothing recording, a page closed mid-recording, and a recording
 * driven directly through AudioRecorderManager whose source fails. The source is cleared after
 * each test.
 */
package com.dalritec.core.media.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.base.FragmentContainerActivity;

import cn.fenvatec.huanzhe.AppTestSupport;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import unnamed.BaseConfig;

/** A recorder page records through AudioRecord into a WAV file and reports start and stop. */
@RunWith(RobolectricTestRunner.class)
public class BaseAudioRecorderFragmentTest {

    /** The caller's part: a page that records 16 kHz mono 16-bit PCM to the path in its arguments. */
    public static class RecorderPage extends BaseAudioRecorderFragment<BaseConfig> {
        /**
         * Counts onRecordStart calls; each page is expected to start exactly once.
         */
        int starts;

        @Override
        public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            return new FrameLayout(inflater.getContext());
        }

        /**
         * The path comes from the argument bundle built in open, so each page writes to the file
         * the test reads.
         */
        @Override public String getOutputPath() { return getArguments().getString("path"); }
        @Override public int getSampleRate() { return 16000; }
        @Override public AudioRecorderManager.RecordConfig getRecordConfig() { return null; }
        @Override public void onRecordStart() { starts++; }
    }

    @After
    public void clearSource() {
        // The source is set through a static method, so it would outlive this test unless cleared.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsWavUntilStoppedAndCancelDropsFile() throws Exception {
        // The microphone gives 16000 bytes of samples (0.5 s), then nothing more (or fails).
        AtomicInteger left = new AtomicInteger(16000);
        // One-element arrays let the anonymous source see values the test changes later.
        boolean[] fails = {false};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each read takes at most what is left, so the total delivered equals the amount
                // set in left; once left is 0 the source returns 0, or ERROR_INVALID_OPERATION if
                // fails is set.
                int n = Math.min(size, left.get());
                if (n == 0 && fails[0]) return AudioRecord.ERROR_INVALID_OPERATION;
                Arrays.fill(data, offset, offset + n, (byte) 7);
                left.addAndGet(-n);
                return n;
            }
        });
        File wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice/rec.wav");
        ActivityController<FragmentContainerActivity> page = open(wav);
        RecorderPage fragment = (RecorderPage) page.get().getPageFragment();
        // Waiting for left to reach 0 guarantees that all 16000 bytes were read before stopping,
        // so the file's length is known in advance.
        assertTrue(AppTestSupport.waitFor(() -> fragment.starts == 1 && left.get() == 0, 10000));

        String[] path = {null};
        long[] duration = {-1};
        fragment.stopAudioRecord((p, ms) -> { path[0] = p; duration[0] = ms; });
        assertTrue(AppTestSupport.waitFor(() -> duration[0] >= 0, 10000));
        assertEquals(wav.getPath(), path[0]);
        // 500 ms follows from the byte count: 16000 bytes divided by 16000 samples per second
        // times 2 bytes per mono 16-bit sample gives 0.5 s.
        assertEquals(500, duration[0]);
        // The header fields are little-endian: offset 4 holds the file length minus 8, here 36 +
        // 16000 = 16036; offset 24 holds the sample rate; offset 40 holds the data size; offset 44
        // is the first sample byte.
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size, sample rate and data size in the WAV header, then the samples.
        assertEquals("44+16000 16036 16000 16000 7", "44+" + (bytes.limit() - 44) + " " + bytes.getInt(4)
                + " " + bytes.getInt(24) + " " + bytes.getInt(40) + " " + bytes.get(44));

        // A stop without a recording answers with no file.
        duration[0] = -1;
        // Polling for exactly 0 tells this answer apart from the reset value of -1.
        fragment.stopAudioRecord((p, ms) -> { path[0] = p; duration[0] = ms; });
        assertTrue(AppTestSupport.waitFor(() -> duration[0] == 0, 10000));
        assertNull(path[0]);

        // A second page starts a new recording; closing the page drops it and its file.
        wav.delete();
        // 3200 bytes is 0.1 s at 16 kHz, 16-bit mono.
        left.set(3200);
        ActivityController<FragmentContainerActivity> second = open(wav);
        RecorderPage other = (RecorderPage) second.get().getPageFragment();
        assertTrue(AppTestSupport.waitFor(() -> other.starts == 1 && left.get() == 0, 10000));
        second.pause().stop().destroy();
        assertTrue(AppTestSupport.waitFor(() -> !wav.exists(), 10000));

        // A failing microphone ends the recording by itself; a cancel afterwards still drops the file.
        left.set(3200);
        fails[0] = true;
        // init is called directly, without a fragment, using the same path, 16 kHz and a null
        // config; once the source returns its error, the recorder is expected to end on its own.
        AudioRecorderManager.getInstance().init((BaseApplication) RuntimeEnvironment.getApplication(), wav.getPath(), 16000, null);
        // A file of 44 + 3200 bytes with 3200 at offset 40 means the header records the bytes
        // actually written before the error.
        assertTrue(AppTestSupport.waitFor(() -> wav.length() == 44 + 3200 && dataSize(wav) == 3200, 10000));
        AudioRecorderManager.getInstance().cancel();
        assertTrue(AppTestSupport.waitFor(() -> !wav.exists(), 10000));
    }

    /**
     * Any read failure, such as a missing file or one too short for offset 40, yields -1, so the
     * polling condition simply stays false.
     */
    private static int dataSize(File wav) {
        try {
            return ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN).getInt(40);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Stores the file path under the path key that getOutputPath reads and opens RecorderPage in a
     * container page.
     */
    private static ActivityController<FragmentContainerActivity> open(File wav) {
        Bundle args = new Bundle();
        args.putString("path", wav.getPath());
        return AppTestSupport.openPage(RecorderPage.class, args);
    }
}
