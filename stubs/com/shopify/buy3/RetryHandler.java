// Stand-in for com.shopify.buy3.RetryHandler of the Shopify Mobile Buy SDK (not served): a call is sent
// again, after an exponentially growing delay and at most maxCount more times, while its answer meets
// the condition.
package com.shopify.buy3;

import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

public final class RetryHandler {
    private final long delayMillis;
    private final float multiplier;
    private final int maxCount;
    private final Predicate<GraphResponse<?>> condition;

    private RetryHandler(Builder b) {
        delayMillis = b.delayMillis;
        multiplier = b.multiplier;
        maxCount = b.maxCount;
        condition = b.condition;
    }

    public static Builder exponentialBackoff(long delay, TimeUnit unit, float multiplier) {
        return new Builder(unit.toMillis(delay), multiplier);
    }

    /** The delay before retry number `retry` (0-based), or -1 when the answer is to be delivered. */
    long delayBeforeRetry(int retry, GraphResponse<?> response) {
        if (retry >= maxCount || condition == null) {
            return -1;
        }
        try {
            return condition.test(response) ? (long) (delayMillis * Math.pow(multiplier, retry)) : -1;
        } catch (RuntimeException e) {
            return -1; // an answer the condition can't read is delivered as it is
        }
    }

    public static final class Builder {
        private final long delayMillis;
        private final float multiplier;
        private int maxCount = 1;
        private Predicate<GraphResponse<?>> condition;

        private Builder(long delayMillis, float multiplier) {
            this.delayMillis = delayMillis;
            this.multiplier = multiplier;
        }

        public Builder maxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> Builder whenResponse(Predicate<GraphResponse<T>> condition) {
            this.condition = r -> condition.test((GraphResponse<T>) r);
            return this;
        }

        public RetryHandler build() {
            return new RetryHandler(this);
        }
    }
}
