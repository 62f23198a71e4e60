// Stand-in for com.shopify.buy3.GraphError of the Shopify Mobile Buy SDK (not served): a call that got
// no GraphQL answer (network failure, an HTTP status other than 200, or a body that is not a response).
package com.shopify.buy3;

/**
 * One class here; the SDK splits these failures into subclasses.
 */
public class GraphError extends Exception {
    public GraphError(String message, Throwable cause) {
        super(message, cause);
    }
}
