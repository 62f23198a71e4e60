/*
 * Tests for BlogListActivity's blog and articles on the Shopify store, served by
 * /fetch_shopify_article. Before each test the backend starts and the store's config is loaded,
 * and after it both are stopped through StoreTest. blog() opens the activity with an article
 * handle and an empty blog handle. An empty article handle lists the blog's articles, while a
 * named one goes straight to that article's HTML page. A blog handle alone lists that blog, and a
 * failed load shows an error dialog that finishes the activity on OK.
 */
package com.qualaro.robin.activity;

import static com.qualaro.robin.StoreTest.dialogMessage;
import static com.qualaro.robin.StoreTest.open;
import static com.qualaro.robin.StoreTest.pressOk;
import static com.qualaro.robin.StoreTest.started;
import static com.qualaro.robin.StoreTest.store;
import static com.qualaro.robin.StoreTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.robin.StoreTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The blog of the Shopify store ("b1", with its own CSS) through the backend stand-in's /fetch_shopify_article. */
@RunWith(RobolectricTestRunner.class)
public class BlogListActivityTest {

    @Before
    public void start() throws Exception {
        StoreTest.start();
        // The store config must be loaded before any activity is opened, since the blog requests
        // use it.
        store("boldmeindia");
    }

    @After
    public void stop() {
        StoreTest.stop();
    }

    private static BlogListActivity blog(String article) {
        // The blog handle is always empty here; only the article handle changes between tests.
        return open(BlogListActivity.class, new Intent().putExtra("article_handle", article).putExtra("blog_handle", ""));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheBlogsArticlesAndOpensOneWithTheStoresCss() throws Exception {
        ListView list = blog("").findViewById(R.id.blog_listview);
        // The list's adapter is set only after the articles arrive, so the test waits for it.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("The summer edit", text(row, R.id.blog_title_textview));
        assertEquals("Asha", text(row, R.id.blog_author_textview));
        assertEquals("2024-05-01", text(row, R.id.blog_date_textview));
        // The second article has no image, so its image view is hidden rather than left empty.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.blog_imageview).getVisibility());

        // Clicking the first row starts HTMLActivity, whose HTML carries the store's CSS in the
        // head ahead of the article body.
        list.performItemClick(row, 0, 0);
        Intent page = started(HTMLActivity.class);
        assertEquals("The summer edit", page.getStringExtra("title"));
        String html = page.getStringExtra("html");
        assertTrue(html, html.contains("body{font-family:sans-serif}</head><body><p>Linen, cotton and colour.</p></body>"));
    }

    @Test
    public void anArticleHandleOpensThatArticle() throws Exception {
        // No list is involved: a named article starts its HTML page as soon as it loads.
        blog("store-opening");
        Intent page = started(HTMLActivity.class);
        assertEquals("A new store in Pune", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("html").contains("<p>Visit us on FC Road.</p>"));
    }

    @Test
    public void aBlogHandleAloneListsThatBlog() throws Exception {
        // The intent carries no article_handle extra at all, only the blog handle.
        ListView list = open(BlogListActivity.class, new Intent().putExtra("blog_handle", "guides")).findViewById(R.id.blog_listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Caring for linen", text(list.getAdapter().getView(0, null, list), R.id.blog_title_textview));
    }

    @Test
    public void aFailedLoadShowsTheErrorAndOkCloses() throws Exception {
        // The app id is changed after the config has loaded, so the blog request goes out under an
        // id whose load fails.
        AppConfig.appIdentifier = "closed-store";
        BlogListActivity blog = blog("");
        assertEquals(blog.getString(R.string.blog_error_message), dialogMessage());
        pressOk();
        assertTrue(blog.isFinishing());
    }
}
