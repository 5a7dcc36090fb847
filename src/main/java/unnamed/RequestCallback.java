package unnamed;

/**
 * ResponseCallback in the form of a class, for callers that extend it (object : RequestCallback<T>()).
 */
public abstract class RequestCallback<T> implements ResponseCallback<T> {
}
