/*
 * Applies the reply to updateTags. On "ok" it rebuilds the user's tags from a space-separated
 * string and refills the registered tag list from an array, then fires "TagChanged". For any other
 * status it sets errorMessage and fires "error". A parsing failure closes the dialog and shows a
 * toast without firing an event.
 */
package com.cytavo.bellalert;

import com.android.volley.Response;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

class TagUpdateSuccess implements Response.Listener {
    final TagUpdateTask task;

    TagUpdateSuccess(final TagUpdateTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((JSONObject) response);
    }

    public void handleResponse(JSONObject response) {
        task.detail.busy = false;
        try {
            String responseStatus = response.getString("response_status");
            String eventTag = "error";
            if (responseStatus.equals("ok")) {
                String makeTags = response.getString("tags");
                if (makeTags.equals("")) {
                    task.detail.tags = new ArrayList();
                } else {
                    // "a b c" gives three tags. An empty string is handled above because splitting
                    // it would yield one empty tag.
                    task.detail.tags = new ArrayList(Arrays.asList(makeTags.split(" ")));
                }

                JSONArray registers = response.getJSONArray("registered_tags");
                // Cleared in place, unlike tags, so anything holding this list sees the new
                // contents.
                task.detail.registeredTags.clear();
                for (int i = 0; i < registers.length(); i++) {
                    task.detail.registeredTags.add(registers.getString(i));
                }
                eventTag = "TagChanged";
            } else if (responseStatus.equals("error") && response.has("message")) {
                // Reached only when a message key is present. An "error" reply without one falls
                // through to the fallback text.
                task.detail.errorMessage = response.getString("message");
            } else if (responseStatus.equals("server_error")) {
                task.detail.errorMessage = task.detail.serverErrorText;
            } else {
                task.detail.errorMessage = task.detail.fallbackErrorText;
            }

            if (task.dialog.isShowing()) {
                task.dialog.dismiss();
            }
            task.detail.changeSupport.firePropertyChange(eventTag, false, true);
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
