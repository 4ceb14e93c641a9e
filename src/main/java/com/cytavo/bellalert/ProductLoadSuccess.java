/*
 * Fills the shared ProductDetail2 from the product-detail reply. That covers the product fields,
 * authors, purchase status, ownership flags and DONE dates, tags, the first page of the review
 * tree and the user's own reviews. Lists are replaced with new instances rather than cleared, so
 * code holding an older list keeps stale data. After resetting reviewPage and rebuilding
 * listItems, it fires the refresh or initial load event. A missing key or bad value stops parsing:
 * fields set before it keep their new values, no load event fires, the dialog closes and a toast
 * is shown.
 */
package com.cytavo.bellalert;

import com.android.volley.Response;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

class ProductLoadSuccess implements Response.Listener {
    final ProductLoadTask task;

    ProductLoadSuccess(final ProductLoadTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((JSONObject) response);
    }

    public void handleResponse(JSONObject response) {
        // Cleared first so the user can retry even if parsing fails below.
        task.detail.busy = false;
        try {
            task.detail.nickname = response.getString("nickname");
            JSONObject productData = response.getJSONObject("product");
            task.detail.product.title = productData.getString("title");
            task.detail.product.type = productData.getString("type");
            task.detail.product.saleDate = productData.getString("sale_date");
            task.detail.product.imageUrl = productData.getString("img");
            task.detail.product.url = productData.getString("url");
            task.detail.product.page = productData.getString("page");
            task.detail.product.runningTime = productData.getString("running_time");
            // jan is the search term getAffiliateUrl uses for DVDs.
            task.detail.product.jan = productData.getString("jan");

            JSONArray authorsList = response.getJSONArray("authors");
            task.detail.authors = new ArrayList();
            for (int i = 0; i < authorsList.length(); i++) {
                JSONObject jObject = authorsList.getJSONObject(i);
                AlertData newAuthor = new AlertData();
                newAuthor.id = jObject.getString("id");
                newAuthor.name = jObject.getString("name");
                newAuthor.kana = jObject.getString("kana");
                task.detail.authors.add(newAuthor);
            }

            JSONObject purchaseData = response.getJSONObject("purchase");
            task.detail.purchase.key = purchaseData.getString("status");
            task.detail.purchase.value = purchaseData.getString("purchase_date");

            JSONObject ownerData = response.getJSONObject("ownership");
            // These reuse the ownership fields, which buildOwnershipItems, getOwnershipCount and
            // PurchaseChangeSuccess all read with the same meaning.
            task.detail.ownership.subtitle = ownerData.getString("active");
            task.detail.ownership.url = ownerData.getString("active_date");
            task.detail.ownership.id = ownerData.getString("piled");
            task.detail.ownership.title = ownerData.getString("piled_date");
            task.detail.ownership.type = ownerData.getString("private");
            task.detail.ownership.status = ownerData.getString("private_date");

            task.detail.ownership.items = new ArrayList();
            // Each DONE entry keeps the server id as its label, which updateDone and deleteDone
            // match on, and the date as its value.
            JSONArray jEnts = ownerData.getJSONArray("done");
            task.detail.ownership.items = new ArrayList();
            for (int i = 0; i < jEnts.length(); i++) {
                JSONObject jEnt = jEnts.getJSONObject(i);
                LabelValue entry = new LabelValue();
                entry.label = jEnt.getString("id");
                entry.value = jEnt.getString("date");
                task.detail.ownership.items.add(entry);
            }

            // Tags arrive as one space-separated string. An empty string gives an empty list
            // rather than a list holding one empty tag.
            String makeTags = response.getString("my_tags");
            task.detail.tags = new ArrayList();
            if (!makeTags.equals("")) {
                task.detail.tags = new ArrayList(Arrays.asList(makeTags.split(" ")));
            }

            JSONArray registers = response.getJSONArray("registered_tags");
            task.detail.registeredTags = new ArrayList();
            for (int i = 0; i < registers.length(); i++) {
                task.detail.registeredTags.add(registers.getString(i));
            }

            task.detail.reviewCount = 0;
            // The text "false" counts as zero reviews. Any other non-numeric text makes parseInt
            // throw, which ends the load in the catch block.
            if (!response.getString("review_count").equals("false")) {
                task.detail.reviewCount = Integer.parseInt(response.getString("review_count"));
            }

            JSONArray reviewEnts = response.getJSONArray("review_tree");
            task.detail.reviews = new ArrayList();
            for (int j = 0; j < reviewEnts.length(); j++) {
                JSONObject jEnt = reviewEnts.getJSONObject(j);
                // ReviewData parses each row itself from its JSON object.
                ReviewData data = new ReviewData(jEnt);
                task.detail.reviews.add(data);
            }

            JSONArray myReviewEnts = response.getJSONArray("my_review");
            task.detail.myReviews = new ArrayList();
            for (int k = 0; k < myReviewEnts.length(); k++) {
                JSONObject jEnt = myReviewEnts.getJSONObject(k);
                ReviewData data = new ReviewData(jEnt);
                task.detail.myReviews.add(data);
            }

            // A fresh load holds only page 1, so loadMoreReviews continues from page 2. Resetting
            // reviewCount above also clears any 999999 end marker.
            task.detail.reviewPage = 1;
            // Built only after purchase, ownership, myReviews and product.type are all set,
            // because buildOwnershipItems reads each of them.
            task.detail.listItems = task.detail.buildOwnershipItems();

            if (task.refresh) {
                task.detail.changeSupport.firePropertyChange("refreshDataLoaded", false, true);
            } else {
                task.detail.changeSupport.firePropertyChange("initialProductDataLoaded", false, true);
            }

            if (task.dialog.isShowing()) {
                task.dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (task.dialog.isShowing()) {
                task.dialog.dismiss();
            }

            CharSequence text = "通信データエラー";
            int duration = Toast.LENGTH_LONG;
            Toast.makeText(task.detail.context, text, duration).show();
        }
    }
}
