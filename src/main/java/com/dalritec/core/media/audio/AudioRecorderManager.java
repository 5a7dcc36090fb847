package com.dalritec.core.media.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.dalritec.core.base.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The one shared audio recorder. init starts recording through android.media.AudioRecord on its
 * own thread into a WAV file at the output path; every listener handler gets what=6666 once the
 * microphone runs. stopAudioRecord ends the file and reports it, cancel and reset drop it.
 */
public class AudioRecorderManager {

    public static final int MSG_RECORD_START = 6666;

    private static AudioRecorderManager instance;

    private final List<Handler> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RecordThread recordThread;

    public static synchronized AudioRecorderManager getInstance() {
        if (instance == null) {
            instance = new AudioRecorderManager();
        }
        return instance;
    }

    /**
     * Starts recording to outPath at sampleRate Hz with the channel and encoding of config (null
     * takes the defaults). A recording still running is dropped first.
     */
    public synchronized void init(BaseApplication application, String outPath, int sampleRate,
                                  RecordConfig config) {
        discard();
        recordThread = new RecordThread(outPath, sampleRate, config != null ? config : new RecordConfig());
        recordThread.start();
    }

    /**
     * Drops any recording and its file; listeners stay registered.
     */
    public synchronized void reset() {
        discard();
    }

    /**
     * Stops the recording and deletes its file; no RecordListener is told.
     */
    public synchronized void cancel() {
        discard();
    }

    public void addListener(Handler handler) {
        if (handler != null && !listeners.contains(handler)) {
            listeners.add(handler);
        }
    }

    public void removeListener(Handler handler) {
        listeners.remove(handler);
    }

    /**
     * Stops the recording; once the file is complete, listener gets its path and length on the
     * main thread. Without a recording it gets a null path and 0.
     */
    public synchronized void stopAudioRecord(RecordListener listener) {
        RecordThread thread = recordThread;
        recordThread = null;
        if (thread == null) {
            if (listener != null) {
                mainHandler.post(() -> listener.onRecordStop(null, 0));
            }
            return;
        }
        thread.requestStop(listener);
    }

    private void discard() {
        RecordThread thread = recordThread;
        recordThread = null;
        if (thread != null) {
            synchronized (thread) {
                thread.discarded = true;
                thread.running = false;
                // A recording that already ended (the microphone failed) left its file behind.
                if (thread.done) new File(thread.outPath).delete();
            }
        }
    }

    /**
     * Channel layout, sample encoding (8 or 16 bit PCM) and input of a recording.
     */
    public static class RecordConfig {
        public int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        public int audioSource = MediaRecorder.AudioSource.MIC;

        public RecordConfig() {
        }
    }

    /**
     * Told on the main thread when a stopped recording is written: path is null when nothing was
     * recorded.
     */
    public interface RecordListener {
        void onRecordStop(String path, long durationMs);
    }

    private final class RecordThread extends Thread {
        final String outPath;
        final int sampleRate;
        final RecordConfig config;
        volatile boolean running = true;
        volatile boolean discarded;
        RecordListener stopListener;
        boolean done;
        String resultPath;
        long resultDurationMs;

        RecordThread(String outPath, int sampleRate, RecordConfig config) {
            super("AudioRecorder");
            this.outPath = outPath;
            this.sampleRate = sampleRate;
            this.config = config;
        }

        synchronized void requestStop(RecordListener listener) {
            stopListener = listener;
            running = false;
            // A thread that already ended (the microphone failed) answers at once.
            if (done) deliver();
        }

        @Override
        public void run() {
            int channels = config.channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
            int bitsPerSample = config.audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
            long dataBytes = 0;
            boolean written = false;
            AudioRecord record = null;
            RandomAccessFile file = null;
            try {
                int bufferSize = AudioRecord.getMinBufferSize(sampleRate, config.channelConfig, config.audioFormat);
                if (bufferSize <= 0) {
                    bufferSize = sampleRate * channels * bitsPerSample / 8 / 10;
                }
                record = new AudioRecord(config.audioSource, sampleRate, config.channelConfig,
                        config.audioFormat, bufferSize);
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    return;
                }
                File out = new File(outPath);
                if (out.getParentFile() != null) {
                    out.getParentFile().mkdirs();
                }
                file = new RandomAccessFile(out, "rw");
                file.setLength(0);
                writeWavHeader(file, sampleRate, channels, bitsPerSample, 0);
                record.startRecording();
                if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    return;
                }
                for (Handler handler : listeners) {
                    handler.sendEmptyMessage(MSG_RECORD_START);
                }
                byte[] buffer = new byte[bufferSize];
                while (running) {
                    int read = record.read(buffer, 0, buffer.length);
                    if (read < 0) {
                        break;
                    }
                    file.write(buffer, 0, read);
                    dataBytes += read;
                }
                file.seek(0);
                writeWavHeader(file, sampleRate, channels, bitsPerSample, dataBytes);
                written = true;
            } catch (IOException | RuntimeException e) {
                written = false;
            } finally {
                if (record != null) {
                    try {
                        record.stop();
                    } catch (IllegalStateException e) {
                        // It never started.
                    }
                    record.release();
                }
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException e) {
                        written = false;
                    }
                }
                finish(written, dataBytes, channels * bitsPerSample / 8);
            }
        }

        private synchronized void finish(boolean written, long dataBytes, int bytesPerFrame) {
            if (discarded || !written) {
                new File(outPath).delete();
            }
            resultPath = written && !discarded ? outPath : null;
            resultDurationMs = resultPath != null ? dataBytes * 1000L / ((long) sampleRate * bytesPerFrame) : 0;
            done = true;
            deliver();
        }

        private void deliver() {
            RecordListener listener = stopListener;
            if (discarded || listener == null) {
                return;
            }
            stopListener = null;
            String path = resultPath;
            long durationMs = resultDurationMs;
            mainHandler.post(() -> listener.onRecordStop(path, durationMs));
        }
    }

    /**
     * Writes the 44-byte RIFF/WAVE header of a PCM file holding dataBytes of samples.
     */
    private static void writeWavHeader(RandomAccessFile file, int sampleRate, int channels,
                                       int bitsPerSample, long dataBytes) throws IOException {
        int blockAlign = channels * bitsPerSample / 8;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[] {'R', 'I', 'F', 'F'});
        header.putInt((int) (36 + dataBytes));
        header.put(new byte[] {'W', 'A', 'V', 'E', 'f', 'm', 't', ' '});
        header.putInt(16);
        header.putShort((short) 1);
        header.putShort((short) channels);
        header.putInt(sampleRate);
        header.putInt(sampleRate * blockAlign);
        header.putShort((short) blockAlign);
        header.putShort((short) bitsPerSample);
        header.put(new byte[] {'d', 'a', 't', 'a'});
        header.putInt((int) dataBytes);
        file.write(header.array());
    }
}
