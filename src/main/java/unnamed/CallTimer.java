package unnamed;

/**
 * Holds the service time of the current video consultation, in seconds, as the backend grants it
 * (getImTime) after a call connects.
 */
public final class CallTimer {
    private static final CallTimer INSTANCE = new CallTimer();

    private volatile long serviceSeconds;

    private CallTimer() {
    }

    public static CallTimer getInstance() {
        return INSTANCE;
    }

    public void setServiceSeconds(long seconds) {
        serviceSeconds = seconds;
    }

    public long getServiceSeconds() {
        return serviceSeconds;
    }
}
