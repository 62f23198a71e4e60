/*
 * Shows the articles of a store blog in a list and opens a chosen article as a full HTML page in
 * HTMLActivity. On create it reads the blog id and custom CSS from the app settings.
 * loadBlogOrArticle then picks the request: by blogId, by a blog_handle extra, or, for an
 * article_handle extra, a direct fetch whose first article opens at once. List responses are
 * parsed into Rate objects in the articles field, which the adapter shows and the click listener
 * reads by position. buildHtmlPage wraps each body in a page with the blog CSS, and a progress
 * dialog that can't be cancelled covers the list fetch.
 */
package com.qualaro.robin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.boldmeindia.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppState;
import com.qualaro.robin.adapter.BlogAdapter;
import com.qualaro.robin.api.ApiClient;
import com.qualaro.robin.api.ResponseCallback;
import com.qualaro.utils.LanguageUtils;
import com.qualaro.utils.StringUtils;
import com.qualaro.widget.other.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogListActivity extends LocalizationActivity {
    /**
     * Filled by loadArticleList in response order; positions from the click listener index
     * straight into it.
     */
    List<com.qualaro.model.Rate> articles;
    ListView blogListView;
    /**
     * Stays empty if the settings have no blog entry, so the default request then ends with an
     * empty blogId parameter.
     */
    String blogId = "";
    /**
     * Empty means buildHtmlPage falls back to its built-in style block.
     */
    String customCss = "";
    /**
     * Set by showProgress and closed by dismissProgress, which checks it for null first.
     */
    AlertDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate so the chosen language is in place before the base class sets
        // up the activity and the layout is inflated.
        setLanguage(LanguageUtils.getLanguage());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.blog_list);

        blogListView = (ListView) findViewById(R.id.blog_listview);
        articles = new ArrayList<>();
        // getString throws when a key is missing, and the two calls run in order: a blog entry
        // with blog_id but no custom_article_css keeps the id and leaves the CSS empty, so the
        // default style is used.
        try {
            if (AppState.appSettings.has("blog")) {
                JSONObject blogObject = AppState.appSettings.getJSONObject("blog");
                blogId = blogObject.getString("blog_id");
                customCss = blogObject.getString("custom_article_css");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        blogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each item's article body comes from getBodyHtml and its title from getTitle,
                // since Rate is built from the article JSON fields in that order.
                com.qualaro.model.Rate thisArticle = articles.get(position);
                // An empty body starts no page and calls setClickable(false) on the list view
                // instead.
                if (thisArticle.getBodyHtml().isEmpty()) {
                    blogListView.setClickable(false);
                } else {
                    Intent intent = new Intent(BlogListActivity.this, HTMLActivity.class);
                    String html = buildHtmlPage(articles.get(position).getBodyHtml());
                    intent.putExtra("html", html);
                    intent.putExtra("title", articles.get(position).getTitle());
                    startActivity(intent);
                }

            }
        });
        // Runs after blogId is read from the settings, because the default list URL is built from
        // it.
        loadBlogOrArticle();
        StringUtils.setActivityTitle(this, getResources().getString(R.string.title_blog_activity));

    }

    private String buildHtmlPage(String articleBody) {


        String htmlData = "";
        // The default is written back into the field, so later pages reuse it. A custom value such
        // as "<style>p{color:red}</style>" goes into the head unchanged.
        if (customCss.length() == 0) {
            customCss = "<style>div,img,iframe,ul,li,p,body,table{max-width:100% !important; font-size:15px;} div{margin-bottom: 20px; padding-left: 20px; padding-right: 20px;}p{margin-bottom:20px; padding:0px;}div > div{margin-bottom: 20px; padding-left: 0px; padding-right: 0px;}div > div > div{margin-bottom: 20px; padding-left: 0px; padding-right: 0px;}div > div > div > div{margin-bottom: 20px; padding-left: 0px; padding-right: 0px;}</style>";
        }
        // The viewport meta tag sizes the page to the device width, and the CSS sits inside head
        // ahead of the article body.
        String head = "<!doctype html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\" />" + customCss + "</head>";
        String body = "<body>" + articleBody + "</body>";
        htmlData = head + body + "</html>";

        // Protocol-relative URLs get an explicit https scheme
        htmlData = htmlData.replaceAll("\"//cdn.shopify", "\"https://cdn.shopify");
        htmlData = htmlData.replaceAll("src=\"//", "src=\"https://");
        return htmlData;
    }

    private void loadBlogOrArticle() {
        // Empty means no list request; the finally block checks this.
        String shopifyUrl = "";
        try {
            // Built first, so it stays the list request unless a blog_handle extra replaces it.
            shopifyUrl = AppConfig.baseUrl + "/fetch_shopify_article?appid=" + AppConfig.appIdentifier + "&" + "blogId=" + blogId;
            Intent intent = getIntent();
            // With an article_handle extra, the article opens directly, yet shopifyUrl keeps the
            // blogId URL, so the list loads behind it too. A blog_handle extra instead replaces
            // the list URL.
            if (intent != null) {
                // getStringExtra returns null when the extra is absent, which counts as empty.
                if (!TextUtils.isEmpty(intent.getStringExtra("article_handle")))
                    openSingleArticle(AppConfig.baseUrl + "/fetch_shopify_article?appid=" + AppConfig.appIdentifier + "&" + "handle=" + intent.getStringExtra("article_handle"));
                else if (!TextUtils.isEmpty(intent.getStringExtra("blog_handle")))
                    shopifyUrl = AppConfig.baseUrl + "/fetch_shopify_article?appid=" + AppConfig.appIdentifier + "&" + "blog_handle=" + intent.getStringExtra("blog_handle");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // finally runs even after an exception, so the list still loads whenever a URL was
            // built before the failure.
            if (shopifyUrl.length() > 0)
                loadArticleList(shopifyUrl);

        }
    }

    private void openSingleArticle(String url) {

        // Unlike loadArticleList, no progress dialog is shown and the articles field is untouched;
        // parsed articles go into a local list of the same name.
        ApiClient.fetchJsonData(url, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String author = "";
                    String articleId = "";
                    String blogCreated = "";
                    String imageUrl = "";
                    String blogtitle = "";
                    String blogtext = "";
                    int imgWidth, imgHeight;
                    List<com.qualaro.model.Rate> articles = new ArrayList<>();
                    JSONArray articleArray = response.getJSONArray("articles");
                    for (int i = 0; i < articleArray.length(); i++) {
                        JSONObject jsonobject = articleArray.getJSONObject(i);
                        articleId = jsonobject.getString("id");
                        blogtitle = jsonobject.getString("title");

                        blogCreated = jsonobject.getString("created_at");
                        blogtext = jsonobject.getString("body_html");
                        author = jsonobject.getString("author");
                        // Articles with an image use the longer Rate constructor with src, width
                        // and height. A missing or non-numeric width or height throws, and the
                        // catch ends parsing, so nothing opens.
                        if (articleArray.getJSONObject(i).has("image")) {
                            JSONObject imageJson = articleArray.getJSONObject(i).getJSONObject("image");
                            imageUrl = imageJson.getString("src");
                            imgWidth = imageJson.getInt("width");
                            imgHeight = imageJson.getInt("height");
                            articles.add(new com.qualaro.model.Rate(articleId, blogtitle, blogCreated, blogtext, blogId, author, imageUrl, imgWidth, imgHeight));
                        } else {
                            articles.add(new com.qualaro.model.Rate(articleId, blogtitle, blogCreated, blogtext, blogId, author));
                        }
                    }
                    // Only the first article is opened; a response with two articles opens the
                    // first and ignores the second.
                    if (articles.size() > 0) {
                        Intent intent = new Intent(BlogListActivity.this, HTMLActivity.class);
                        String html = buildHtmlPage(articles.get(0).getBodyHtml());
                        intent.putExtra("html", html);
                        intent.putExtra("title", articles.get(0).getTitle());
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    private void loadArticleList(String url) {
        // The dialog can't be cancelled, so it stays until onSuccess, onError or onDestroy
        // dismisses it.
        showProgress();

        ApiClient.fetchJsonData(url, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Dismissed before parsing, so a parse failure still clears the dialog.
                dismissProgress();
                try {
                    String author = "";
                    String articleId = "";
                    String blogCreated = "";
                    String imageUrl = "";
                    String blogtitle = "";
                    String blogtext = "";
                    int imgWidth, imgHeight;
                    // Articles are appended to the field without clearing it. A missing key throws
                    // before the adapter is set, so no list appears, though articles parsed before
                    // the failure stay in the field.
                    JSONArray articleArray = response.getJSONArray("articles");
                    for (int i = 0; i < articleArray.length(); i++) {
                        JSONObject jsonobject = articleArray.getJSONObject(i);
                        articleId = jsonobject.getString("id");
                        blogtitle = jsonobject.getString("title");

                        blogCreated = jsonobject.getString("created_at");
                        blogtext = jsonobject.getString("body_html");
                        author = jsonobject.getString("author");
                        if (articleArray.getJSONObject(i).has("image")) {
                            JSONObject imageJson = articleArray.getJSONObject(i).getJSONObject("image");
                            imageUrl = imageJson.getString("src");
                            imgWidth = imageJson.getInt("width");
                            imgHeight = imageJson.getInt("height");
                            articles.add(new com.qualaro.model.Rate(articleId, blogtitle, blogCreated, blogtext, blogId, author, imageUrl, imgWidth, imgHeight));
                        } else if (!articleArray.getJSONObject(i).has("image")) {
                            articles.add(new com.qualaro.model.Rate(articleId, blogtitle, blogCreated, blogtext, blogId, author));
                        }
                    }

                    // The adapter gets the same list the click listener reads, so item positions
                    // match articles indexes.
                    BlogAdapter adapter = new BlogAdapter(BlogListActivity.this, articles);

                    blogListView.setAdapter(adapter);
                    adapter.setItems(articles);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                dismissProgress();
                // Confirming the message closes the activity; cancelling leaves the empty screen
                // open.
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.showMessageDialog(BlogListActivity.this, getResources().getString(R.string.title_message_text),
                        getResources().getString(R.string.blog_error_message));
                dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from outliving its window when the activity is
        // destroyed mid-request.
        dismissProgress();
        super.onDestroy();
    }

    private void dismissProgress() {
        try {
            // progressDialog is null before the first showProgress call, and the isShowing check
            // skips a dialog that is already closed.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgress() {
        try {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, since the dialog supplies its own container through
            // setView.
            View popupView = inflater.inflate(R.layout.template_progress_popup, null, false);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(BlogListActivity.this, R.style.MyDialogTheme);
            alertDialog.setView(popupView);
            alertDialog.setCancelable(false);
            progressDialog = alertDialog.create();
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
