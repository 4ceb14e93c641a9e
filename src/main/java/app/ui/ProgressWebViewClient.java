/*
 * Shows a progress dialog with the given message while a page loads: onPageStarted shows it and
 * onPageFinished dismisses it. The same dialog object is reused for every page the WebView loads.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ProgressWebViewClient extends WebViewClient
{
    private ProgressDialog progressDialog;

    public ProgressWebViewClient(Context context, String message){
        this.progressDialog = new ProgressDialog(context);
        this.progressDialog.setMessage(message);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        this.progressDialog.dismiss();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
        this.progressDialog.show();
    }
}
