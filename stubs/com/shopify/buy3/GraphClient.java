// Stand-in for com.shopify.buy3.GraphClient of the Shopify Mobile Buy SDK (not served): sends a built
// query or mutation by HTTPS POST to https://<shop domain>/api/graphql with the storefront access token,
// on its own dispatcher threads, and keeps the answers of queries in an HTTP cache folder when a cache
// policy is set.
package com.shopify.buy3;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GraphClient {
    private final String url;
    private final String accessToken;
    private final File cacheDir;
    private final long cacheMaxSize;
    private final HttpCachePolicy cachePolicy;
    final ExecutorService dispatcher = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "GraphClient dispatcher");
        t.setDaemon(true);
        return t;
    });

    private GraphClient(Builder b) {
        url = "https://" + b.shopDomain + "/api/graphql";
        accessToken = b.accessToken;
        cacheDir = b.cacheDir;
        cacheMaxSize = b.cacheMaxSize;
        cachePolicy = b.cacheDir == null ? null : b.cachePolicy;
    }

    /**
     * The context is ignored in this stub, unlike the SDK's builder, which reads the application's
     * package name from it to identify the app in its request headers.
     */
    public static Builder builder(Context context) {
        return new Builder();
    }

    public GraphCall<Storefront.QueryRoot> queryGraph(Storefront.QueryRootQuery query) {
        return new GraphCall<>(this, query.toString(), cachePolicy, Storefront.QueryRoot::new);
    }

    public GraphCall<Storefront.Mutation> mutateGraph(Storefront.MutationQuery query) {
        return new GraphCall<>(this, query.toString(), null, Storefront.Mutation::new);
    }

    String post(String document) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/graphql; charset=utf-8");
            c.setRequestProperty("Accept", "application/json");
            c.setRequestProperty("X-Shopify-Storefront-Access-Token", accessToken);
            try (OutputStream out = c.getOutputStream()) {
                out.write(document.getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP(" + c.getResponseCode() + ") " + c.getResponseMessage());
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            c.disconnect();
        }
    }

    /** The stored answer to this document while it is younger than the policy's expiry, else null. */
    String cached(String document, HttpCachePolicy policy) {
        File f = cacheFile(document);
        try {
            if (f.isFile() && System.currentTimeMillis() - f.lastModified() <= policy.expireMillis) {
                return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // read from the network instead
        }
        return null;
    }

    /** Stores an answer, then drops the oldest answers while the folder is over its size. */
    void store(String document, String answer) {
        try {
            cacheDir.mkdirs();
            Files.write(cacheFile(document).toPath(), answer.getBytes(StandardCharsets.UTF_8));
            File[] files = cacheDir.listFiles();
            Arrays.sort(files, Comparator.comparingLong(File::lastModified));
            long size = 0;
            for (File f : files) {
                size += f.length();
            }
            for (int i = 0; size > cacheMaxSize && i < files.length; i++) {
                size -= files[i].length();
                files[i].delete();
            }
        } catch (IOException e) {
            // the answer just isn't cached
        }
    }

    private File cacheFile(String document) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((url + '\n' + accessToken + '\n' + document).getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : hash) {
                name.append(String.format("%02x", b));
            }
            return new File(cacheDir, name.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private String shopDomain;
        private String accessToken;
        private File cacheDir;
        private long cacheMaxSize;
        private HttpCachePolicy cachePolicy;

        public Builder shopDomain(String shopDomain) {
            this.shopDomain = shopDomain;
            return this;
        }

        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder httpCache(File dir, long maxSize) {
            cacheDir = dir;
            cacheMaxSize = maxSize;
            return this;
        }

        public Builder defaultHttpCachePolicy(HttpCachePolicy policy) {
            cachePolicy = policy;
            return this;
        }

        public GraphClient build() {
            return new GraphClient(this);
        }
    }
}
