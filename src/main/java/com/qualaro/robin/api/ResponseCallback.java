package com.qualaro.robin.api;

/**
 * Generic one-shot response callback for {@link ApiClient} methods.
 *
 * <p>{@code T} is the result type (e.g. {@code JSONObject},
 * {@code List<Product>}). On error, {@link #onError} receives a
 * short human-readable message.</p>
 */
public interface ResponseCallback<T> {
    /**
     * Called at most once per request, on the main thread when delivered from an AsyncTask's
     * onPostExecute.
     */
    void onSuccess(T data);
    /**
     * Called instead of onSuccess. The message is a short fixed text, not the underlying
     * exception.
     */
    void onError(String message);
}
