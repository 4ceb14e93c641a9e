/*
 * Opens WebDocuments and its subclass InternalWeb with a url extra pointing at the local server's
 * title-search help page, and checks that each web view was asked to load exactly that url. It
 * then fetches the page directly over HTTP to check for a 200 answer and the expected heading.
 */
package com.cytavo.bellalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class WebPagesTest extends AppHost {
    @Test
    public void webDocumentsAndInternalWebOpenTheServersPage() throws Exception {
        String url = System.getProperty("bellalert.baseUrl") + "/appapi_search/help/books/title/";
        for (Class<? extends WebDocuments> screen : java.util.List.of(WebDocuments.class, InternalWeb.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", url);
            WebDocuments page = Robolectric.buildActivity(screen, intent).setup().get();
            // getLastLoadedUrl only records what the web view was asked to load, so the direct
            // request below is what shows the page really exists.
            assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>タイトル検索のヘルプ</h1>"));
        }
    }
}
