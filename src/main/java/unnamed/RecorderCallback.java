package unnamed;

/**
 * Receives the shared audio recorder's messages (what, arg1, arg2, obj), e.g. what=6666 when
 * recording starts.
 */
public interface RecorderCallback {

    void onRecorderMessage(int msgId, int arg1, int arg2, Object obj);
}
