// Stand-in for com.shopify.buy3.HttpCachePolicy of the Shopify Mobile Buy SDK (not served). CACHE_FIRST:
// a query is answered from the client's HTTP cache while its stored answer is younger than the expiry
// (none unless expireAfter sets one), else from the network. Mutations are never cached.
package com.shopify.buy3;

import java.util.concurrent.TimeUnit;

public final class HttpCachePolicy {
    /**
     * The only policy here; the SDK has others.
     */
    public static final HttpCachePolicy CACHE_FIRST = new HttpCachePolicy(Long.MAX_VALUE);

    final long expireMillis;

    private HttpCachePolicy(long expireMillis) {
        this.expireMillis = expireMillis;
    }

    public HttpCachePolicy expireAfter(long timeout, TimeUnit unit) {
        return new HttpCachePolicy(unit.toMillis(timeout));
    }
}
