/*
 * Performs blocking HTTP requests and parses the response body as a JSON object. fetchJson calls
 * fetchJsonWithHeaders, which GETs a URL with optional headers and follows 301, 302 and 304
 * responses by calling itself on the Location header. fetchJsonWithParams POSTs a JSON body over
 * HTTPS. Only 200 and 201 bodies are parsed. Network, status and parse failures are logged or
 * printed and turned into a null return, so callers must check for null.
 */
package com.qualaro.robin.api;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpClient {

    /**
     * A GET with no extra request headers; returns null on the same failures as
     * fetchJsonWithHeaders.
     */
    public static JSONObject fetchJson(String url) {
        return fetchJsonWithHeaders(url, null);
    }

    public static JSONObject fetchJsonWithHeaders(String url, JSONObject headers) {
        // Stays null unless a followed redirect fills it, so each failure path below ends in a
        // null return.
        JSONObject result = null;
        try {
            // The cast means a URL whose scheme is not http or https throws ClassCastException,
            // which the last catch turns into a null return.
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(30000);
            // Automatic redirects are off so that 3xx codes reach the branch below, which follows
            // them itself and sends the same headers again.
            httpURLConnection.setInstanceFollowRedirects(false);
            httpURLConnection.setReadTimeout(2000000);
            if (headers != null) {
                int i = 0;
                try {
                    // Each name in headers becomes a request header with its value read as a
                    // string. An empty object has a null names() array, so the resulting exception
                    // is caught and no header is sent. A failure part way keeps the headers
                    // already set and skips the rest.
                    for (; i < headers.names().length(); i++) {
                        httpURLConnection.setRequestProperty(headers.names().get(i).toString(), headers.getString(headers.names().get(i).toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                // The body is read line by line and joined with no separator; dropping the
                // newlines still leaves valid JSON text.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                StringBuffer stringBuffer = new StringBuffer();
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuffer.append(readLine);
                }
                bufferedReader.close();
                try {
                    // A body that is not a JSON object is logged, and the method falls through to
                    // return null.
                    return new JSONObject(stringBuffer.toString());
                } catch (JSONException e) {
                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                }
            } else if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                try {
                    // Follows the first Location value by recursion, passing the same headers.
                    // Without a Location header the map lookup yields null and the chained get
                    // throws; that exception is caught and result stays null.
                    result = fetchJsonWithHeaders(httpURLConnection.getHeaderFields().get("Location").get(0), headers);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("GET request not worked");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a failure, or after a redirect, carrying the result of the redirected
        // call.
        return result;
    }

    /**
     * POSTs post_params as a UTF-8 JSON body; headers supplies request headers. The cast
     * requires an https URL, and a malformed URL leaves requestUrl null, which fails at
     * openConnection and returns null.
     */
    public static JSONObject fetchJsonWithParams(String url, JSONObject headers, JSONObject post_params) {
        URL requestUrl = null;
        StringBuilder stringBuilder = new StringBuilder();
        DefaultHttpClient client = new DefaultHttpClient();
        JSONObject result = null;
        try {

            try {
                requestUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            HttpsURLConnection con = (HttpsURLConnection) requestUrl.openConnection();
            con.setRequestProperty("Accept-Encoding", "");
            con.setRequestProperty("Content-Type", "application/json");

            con.setRequestMethod("POST");

            con.setConnectTimeout(30000);
            con.setReadTimeout(2000000);
            con.setDoInput(true);

            // Caller headers are applied after the fixed Content-Type, so a Content-Type entry in
            // headers replaces the JSON default.
            if (headers != null) {
                try {
                    for (int i = 0; i < headers.names().length(); i++) {
                        con.setRequestProperty(headers.names().get(i).toString(), headers.getString(headers.names().get(i).toString()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            con.setDoOutput(true);

            // Send post request
            OutputStream wr = con.getOutputStream();
            // post_params is serialized as compact JSON in UTF-8. A null post_params throws
            // NullPointerException, which the last catch turns into a null return.
            wr.write(post_params.toString().getBytes("UTF-8"));
            wr.close();
            con.connect();

            int responseCode = con.getResponseCode();
            System.out.println("POST Response Code : " + responseCode);

            // Only 200 and 201 are parsed. Unlike the GET path, redirects are not followed, so any
            // other code leads to a null return.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {

                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuffer responseBuffer = new StringBuffer();
                String output;
                while ((output = br.readLine()) != null) {
                    responseBuffer.append(output);
                }
                br.close();
                try {
                    // A parse failure is logged and result stays null, which is what the next line
                    // returns.
                    result = new JSONObject(responseBuffer.toString());
                } catch (JSONException e) {
                    Log.e("JSON Parser", "Error parsing data " + e.toString());
                }
                return result;
            } else {
                System.out.println("POST request not worked");
            }

        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


}
