/*
 * Renders one LandingItem as a list row: after inflation has cached the child views, bind fills
 * them from the item and the store name and wires the click handlers. The cover image is
 * downloaded on a worker thread and handed back through a Handler to the thread that called bind.
 * Both shop buttons first report the click to the server through requestPurchase on the caller's
 * Volley queue. They then open the shop URL either in the in-app InternalWeb screen or through an
 * external view intent. Most settings are assigned in both branches of their condition, so a view
 * that is bound again does not keep the previous item's state.
 */
package com.cytavo.bellalert;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.ui.AppPrefs;
import app.ui.ArrayRequest;
import app.ui.DelayedEnableLayout;
import model.LandingItem;

public class LandingItemLayout extends DelayedEnableLayout {

    /**
     * Context from the constructor, used to start activities, read preferences and show toasts.
     */
    Context context;
    RelativeLayout itemLayout;
    ImageView image;
    TextView title;
    ImageView kindleIcon;
    TextView date;
    Button amazonButton;
    Button rakutenButton;
    View endSpace;

    public LandingItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Must run after onFinishInflate, and on a thread with a Looper (normally the main thread),
     * because the Handler below attaches to the calling thread's looper; isPadding only controls
     * the trailing spacer.
     */
    public void bind(final LandingItem item, final String store, final RequestQueue queue, boolean isPadding) {
        // Results from the download thread are posted through this Handler because views may only
        // be changed on the thread that created them.
        final Handler handler = new Handler();
        // The download runs off the calling thread because Android refuses network I/O on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With an empty URL nothing is fetched or posted, so the image view keeps
                    // whatever drawable it already shows.
                    if (!item.imageUrl.equals("")) {
                        InputStream istream = new URL(item.imageUrl).openStream();
                        final Drawable drawable = Drawable.createFromStream(istream, "");
                        istream.close();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                image.setImageDrawable(drawable);
                                image.invalidate();
                            }
                        });
                    }
                } catch (IOException e) {
                    // On an IOException the placeholder drawable is posted instead, so a failed
                    // download still replaces the old image.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            image.setImageResource(R.drawable.noimage);
                            image.invalidate();
                        }
                    });
                    e.printStackTrace();
                }
            }
        }).start();
        
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableViewTemporarily(1000, v);
                // Passes the image URL after AppPrefs.stripImageSizeTags, and relies on
                // setCallbacksShowImageViewer having been called before the first image click.
                imageViewerCallbacks.onImageClick(AppPrefs.stripImageSizeTags(item.imageUrl));
            }
        });

        // For the Kindle store the icon is shown and one full-width space is put in front of the
        // title; any other store hides the icon and shows the bare title.
        if (store.equals("KindleStore")) {
            kindleIcon.setVisibility(View.VISIBLE);
            title.setText("　" + item.title);
        } else {
            kindleIcon.setVisibility(View.GONE);
            title.setText(item.title);
        }
        // An ownership value of exactly "1" makes the title a link-coloured button that opens
        // OwnershipProduct with the item's asin.
        if(item.ownership.equals("1")) {
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.baColorLink));
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableViewTemporarily(1000, v);
                    Intent intent = new Intent(getContext(), OwnershipProduct.class);
                    intent.putExtra("asin", item.asin);
                    getContext().startActivity(intent);
                }
            });
        } else {
            title.setTextColor(ContextCompat.getColor(getContext(), R.color.baColorBlack));
            // Clearing the listener matters when the view is rebound, or a title from an earlier
            // owned item would stay clickable.
            title.setOnClickListener(null);
        }

        date.setText(item.date);
        amazonButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                disableViewTemporarily(1000, v);
                // The web target is read at click time, so a changed preference takes effect
                // without rebinding.
                String webTarget = AppPrefs.getWebTarget(context);
                // The purchase report is queued before navigation and is not awaited, so the shop
                // page opens even if the report later fails.
                requestPurchase(queue, item.asin, store);
                if (webTarget.equals("internal")) {
                    Intent intent = new Intent(context, InternalWeb.class);
                    intent.putExtra("url", item.amazonUrl);
                    context.startActivity(intent);
                } else {
                    Uri uri = Uri.parse(item.amazonUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                }
            }
        });
        // The Rakuten button appears only when a Rakuten URL exists and the store is not the
        // Kindle store; otherwise it is hidden and its listener is dropped.
        if (!item.rakutenUrl.equals("") && !store.equals("KindleStore")) {
            rakutenButton.setVisibility(View.VISIBLE);
            rakutenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    disableViewTemporarily(1000, v);
                    String webTarget = AppPrefs.getWebTarget(context);
                    requestPurchase(queue, item.asin, store);
                    if (webTarget.equals("internal")) {
                        Intent intent = new Intent(context, InternalWeb.class);
                        intent.putExtra("url", item.rakutenUrl);
                        context.startActivity(intent);
                    } else {
                        Uri uri = Uri.parse(item.rakutenUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context.startActivity(intent);
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the row layout stays the
            // same whether or not the button is shown.
            rakutenButton.setVisibility(View.INVISIBLE);
            rakutenButton.setOnClickListener(null);
        }

        // isPadding shows the end spacer; when it is false the spacer takes no space.
        if (isPadding) {
            endSpace.setVisibility(View.VISIBLE);
        } else {
            endSpace.setVisibility(View.GONE);
        }
    }

    // Reports the purchase link click to the server
    public void requestPurchase(final RequestQueue queue, String asin, String store) {
        // The form parameters are the stored or newly created user id, the item's asin and the
        // store name sent as search_index.
        Map<String, String> params = new HashMap<String, String>();
        params.put("appuid", AppPrefs.getOrCreateUserId(context));
        params.put("asin", asin);
        params.put("search_index", store);
        String url = AppPrefs.getBaseUrl() + "/appapi_purchase/buy/";
        Request<JSONArray> request = new ArrayRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            Log.d("dbg", "buy done");
                        } catch (Exception e) {
                            Toast.makeText(context, "通信データエラー", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        // Network or server failures are logged and shown to the user as a long
                        // toast; the caller is not notified.
                        Log.d("dbg", "VOLLEYERROR:" + e.toString());
                        Toast.makeText(context, "通信エラー", Toast.LENGTH_LONG).show();
                    }
                });
        // Volley grows the timeout by timeout × multiplier on each retry, so with 1.0 the waits
        // double: T, 2T, 4T and so on, for up to retryCount retries after the first attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(AppPrefs.timeoutMs, AppPrefs.retryCount, 1.0f));
        queue.add(request);
    }

    @Override
    protected void onFinishInflate() {
        // bind depends on these cached child references, so it can only be used after inflation
        // has finished.
        super.onFinishInflate();
        itemLayout = (RelativeLayout) findViewById(R.id.itemLayout);
        image = (ImageView) findViewById(R.id.img);
        title = (TextView) findViewById(R.id.title);
        kindleIcon = (ImageView) findViewById(R.id.kindleIcon);
        date = (TextView) findViewById(R.id.date);
        amazonButton = (Button) findViewById(R.id.amazon);
        rakutenButton = (Button) findViewById(R.id.rakuten);
        endSpace = findViewById(R.id.endSpace);
    }

    /**
     * Set through setCallbacksShowImageViewer and read only when the cover image is clicked.
     */
    private ImageViewerCallbacks imageViewerCallbacks;
    /**
     * Receives the size-stripped image URL when the cover is tapped, so the host screen can show
     * the full image.
     */
    public interface ImageViewerCallbacks {
        void onImageClick (String url);
    }
    public void setCallbacksShowImageViewer(ImageViewerCallbacks callbacks) {
        imageViewerCallbacks = callbacks;
    }
}
