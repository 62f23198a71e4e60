// Stand-in for com.shopify.buy3.GraphCall of the Shopify Mobile Buy SDK (not served): one query or
// mutation, run on the client's dispatcher thread. The callback runs on that thread, or is posted to
// the handler when one is given. With a RetryHandler the document is sent again (from the network) while
// the answer meets its condition.
package com.shopify.buy3;

import android.os.Handler;

import com.google.gson.JsonParser;
import com.shopify.graphql.support.TopLevelResponse;

import java.io.IOException;

public final class GraphCall<T> {
    private final GraphClient client;
    private final String document;
    private final HttpCachePolicy cachePolicy;
    private final Storefront.Reader<T> reader;

    GraphCall(GraphClient client, String document, HttpCachePolicy cachePolicy, Storefront.Reader<T> reader) {
        this.client = client;
        this.document = document;
        this.cachePolicy = cachePolicy;
        this.reader = reader;
    }

    public interface Callback<T> {
        void onResponse(GraphResponse<T> response);

        void onFailure(GraphError error);
    }

    public void enqueue(Callback<T> callback) {
        enqueue(callback, null, null);
    }

    /**
     * In this stub every enqueue sends the document again, and a call cannot be cancelled, unlike
     * the SDK's call, which can be cancelled and throws IllegalStateException when enqueued a
     * second time.
     */
    public void enqueue(Callback<T> callback, Handler handler, RetryHandler retryHandler) {
        client.dispatcher.execute(() -> {
            Runnable result;
            try {
                GraphResponse<T> response = execute(cachePolicy);
                for (int retry = 0; retryHandler != null; retry++) {
                    long delay = retryHandler.delayBeforeRetry(retry, response);
                    if (delay < 0) {
                        break;
                    }
                    Thread.sleep(delay);
                    response = execute(null);
                }
                GraphResponse<T> answer = response;
                result = () -> callback.onResponse(answer);
            } catch (GraphError e) {
                result = () -> callback.onFailure(e);
            } catch (InterruptedException e) {
                return;
            }
            if (handler == null) {
                result.run();
            } else {
                handler.post(result);
            }
        });
    }

    private GraphResponse<T> execute(HttpCachePolicy policy) throws GraphError {
        String answer = policy == null ? null : client.cached(document, policy);
        boolean fromCache = answer != null;
        try {
            if (!fromCache) {
                answer = client.post(document);
            }
        } catch (IOException e) {
            throw new GraphError("Failed to execute GraphQL http request: " + e.getMessage(), e);
        }
        try {
            TopLevelResponse top = new TopLevelResponse(new JsonParser().parse(answer).getAsJsonObject());
            T data = top.getData() == null ? null : reader.read(top.getData());
            if (policy != null && !fromCache && top.getErrors().isEmpty()) {
                client.store(document, answer);
            }
            return new GraphResponse<>(data, top.getErrors());
        } catch (Exception e) {
            throw new GraphError("Failed to parse GraphQL response: " + e.getMessage(), e);
        }
    }
}
