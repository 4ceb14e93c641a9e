/*
 * Lets the hosting activity edit exclusion filters for one title: category checkboxes plus
 * comma-separated exclude and include words. newInstance packs an ExcludeFilter's string flags,
 * the source, a premium flag, a master id and the title into the arguments, and onCreateDialog
 * restores each control from them, with "1" meaning checked. Each control writes its change
 * straight back through ExcludeSettingListener.saveSetting under the same key it was read from.
 * After each checkbox click, and when the positive button is pressed, validateInput compares the
 * checked categories and exclude words with the title and include words, colors conflicting
 * controls and shows ErrorDialogFragment with the messages. The host activity must implement both
 * listener interfaces, and onConfirm is called only when the positive button's validation passes.
 */
package com.cytavo.bellalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import model.ExcludeFilter;

public class ExcludeDialogFragment extends DialogFragment {

    /**
     * Both listeners are the attached activity cast in onAttach; they stay null if that activity
     * does not implement the interface.
     */
    private ExcludeSettingListener settingListener;
    private ExcludeConfirmListener confirmListener;
    /**
     * Needed for color lookups and the input method service; set in onAttach and cleared in
     * onDetach, so handlers that use it assume the fragment is still attached.
     */
    private Activity activity;
    /**
     * Taken from the "title" argument in onCreateDialog and possibly null, in which case every
     * title comparison in validateInput is skipped and only the include words are checked.
     */
    private String title;
    /**
     * Holds the newline-joined conflict messages of the latest validateInput run, or the empty
     * string when it found none.
     */
    private String errorMessage;
    /**
     * Only the checkboxes that validateInput inspects are kept as fields; the set, bunko, comic,
     * part and irrevocable checkboxes are locals of onCreateDialog.
     */
    private CheckBox calendarCheck;
    private CheckBox officialCheck;
    private CheckBox guideCheck;
    private CheckBox funbookCheck;
    private CheckBox dokonCheck;
    private CheckBox genteiCheck;
    private CheckBox gaidenCheck;
    private CheckBox boxCheck;
    private CheckBox anthologyCheck;
    private CheckBox shinsoCheck;
    private CheckBox kmuryoCheck;
    private CheckBox tokusoCheck;
    /**
     * Holds a comma-separated list of words; validateInput splits it on the half-width comma only.
     */
    private EditText excludeWordEdit;
    private EditText includeWordEdit;

    /**
     * Called after the positive button's validation succeeds, just before the dialog is dismissed.
     */
    public interface ExcludeConfirmListener {
        void onConfirm();
    }

    /**
     * Receives the same key names used in the arguments bundle, with "1"/"0" for checkboxes or the
     * raw field text for "exclude_word" and "include_word".
     */
    public interface ExcludeSettingListener {
        void saveSetting(String k, String v);
    }

    /**
     * Dereferences f, so it must be non-null. The int p is stored as "is_premium", where 0 selects
     * the limited layout, and id as "master_id", where an empty string makes the irrevocable
     * checkbox visible.
     */
    public static ExcludeDialogFragment newInstance(ExcludeFilter f, String s, int p, String id, String t) {
        ExcludeDialogFragment instance = new ExcludeDialogFragment();
        Bundle args = new Bundle();
        args.putString("set", f.set);
        args.putString("calendar", f.calendar);
        args.putString("guide", f.guide);
        args.putString("official", f.official);
        args.putString("funbook", f.funbook);
        args.putString("bunko", f.bunko);
        args.putString("comic", f.comic);
        args.putString("tokuso", f.tokuso);
        args.putString("dokon", f.dokon);
        args.putString("gentei", f.gentei);
        args.putString("gaiden", f.gaiden);
        args.putString("box", f.box);
        args.putString("anthology", f.anthology);
        args.putString("shinso", f.shinso);
        args.putString("kmuryo", f.kmuryo);
        args.putString("part", f.part);
        // These two keys differ from the field names: comicOnly is stored as "isComic" and
        // novelOnly as "isNovel", and onCreateDialog reads them under those keys.
        args.putString("isComic", f.comicOnly);
        args.putString("isNovel", f.novelOnly);
        args.putString("source", s);
        args.putString("master_id", id);
        args.putInt("is_premium", p);
        args.putString("exclude_word", f.excludeWord);
        args.putString("include_word", f.includeWord);
        args.putString("irrevocable", f.irrevocable);
        args.putString("title", t);
        instance.setArguments(args);
        return instance;
    }

    // Flags exclusion conditions that conflict with the title or the include words;
    // shows an error dialog and returns false when any conflict is found.
    private boolean validateInput() {
        // Cleared first so that a conflict found on an earlier run is not reported again once the
        // user has resolved it.
        errorMessage = "";

        List<String> messages = new ArrayList<>();

        // The include text is normalized by removing both full-width and half-width spaces and
        // lowercasing it, so later checks compare against a compact form; the exclude text stays
        // raw until it is split.
        String iw = includeWordEdit.getText().toString();
        String ew = excludeWordEdit.getText().toString();
        if (!iw.equals("")) {
            iw = iw.replaceAll("[　 ]", "").toLowerCase();
        }

        // Every checked control is reset to black before the checks below recolor the conflicting
        // ones, so a control whose conflict was removed since the last run loses its highlight.
        calendarCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorBlack));
        officialCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorBlack));
        guideCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorBlack));
        funbookCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorBlack));
        tokusoCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorBlack));
        genteiCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorBlack));
        dokonCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorBlack));
        gaidenCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorBlack));
        boxCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorBlack));
        anthologyCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorBlack));
        shinsoCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorBlack));
        kmuryoCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorBlack));
        excludeWordEdit.setTextColor(ContextCompat.getColor(activity, R.color.baColorBlack));

        // Each category block runs only while its checkbox is checked, and each matching keyword
        // adds its own message. So one category can produce several lines, e.g. a title containing
        // both the Japanese word and "Calendar" yields two messages.
        if (calendarCheck.isChecked()) {
            if (title != null && title.contains("カレンダー")) {
                messages.add("タイトルに「カレンダー」が含まれるため、カレンダーを除外条件に指定することはできません。");
                calendarCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            // Lowercasing the title lets "Calendar" and "CALENDAR" both match the lowercase
            // keyword.
            if (title != null && title.toLowerCase().contains("calendar")) {
                messages.add("タイトルに「calendar」が含まれるため、カレンダーを除外条件に指定することはできません。");
                calendarCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (iw.contains("カレンダー")) {
                messages.add("包含ワードに「カレンダー」が含まれるため、カレンダーを除外条件に指定することはできません。");
                calendarCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (iw.toLowerCase().contains("calendar")) {
                messages.add("包含ワードに「calendar」が含まれるため、カレンダーを除外条件に指定することはできません。");
                calendarCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
        }

        // Three keywords conflict with this option: two Japanese forms and the English "official",
        // checked case-insensitively.
        if (officialCheck.isChecked()) {
            if (title != null && title.contains("公式")) {
                messages.add("タイトルに「公式」が含まれるため、公式を除外条件に指定することはできません。");
                officialCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (title != null && title.contains("オフィシャル")) {
                messages.add("タイトルに「オフィシャル」が含まれるため、公式を除外条件に指定することはできません。");
                officialCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (title != null && title.toLowerCase().contains("official")) {
                messages.add("タイトルに「official」が含まれるため、オフィシャルを除外条件に指定することはできません。");
                officialCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (iw.contains("公式")) {
                messages.add("包含ワードに「公式」が含まれるため、公式を除外条件に指定することはできません。");
                officialCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (iw.contains("オフィシャル")) {
                messages.add("包含ワードに「オフィシャル」が含まれるため、公式を除外条件に指定することはできません。");
                officialCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (iw.toLowerCase().contains("official")) {
                messages.add("包含ワードに「official」が含まれるため、オフィシャルを除外条件に指定することはできません。");
                officialCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
        }

        if (guideCheck.isChecked()) {
            if (title != null && title.contains("ガイド")) {
                messages.add("タイトルに「ガイド」が含まれるため、ガイドを除外条件に指定することはできません。");
                guideCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (title != null && title.toLowerCase().contains("guide")) {
                messages.add("タイトルに「guide」が含まれるため、ガイドを除外条件に指定することはできません。");
                guideCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (iw.contains("ガイド")) {
                messages.add("包含ワードに「ガイド」が含まれるため、ガイドを除外条件に指定することはできません。");
                guideCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (iw.toLowerCase().contains("guide")) {
                messages.add("包含ワードに「guide」が含まれるため、ガイドを除外条件に指定することはできません。");
                guideCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
        }

        // The English forms are matched after removing spaces, so a title like "My Fan Book"
        // becomes "myfanbook" and matches "fanbook".
        if (funbookCheck.isChecked()) {
            if (title != null && title.contains("ファンブック")) {
                messages.add("タイトルに「ファンブック」が含まれるため、ファンブックを除外条件に指定することはできません。");
                funbookCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            // The Japanese form above is compared against the raw title, while these English forms
            // use the space-stripped, lowercased title.
            if (title != null && title.toLowerCase().replaceAll("[　 ]", "").contains("funbook")) {
                messages.add("タイトルに「funbook」が含まれるため、ファンブックを除外条件に指定することはできません。");
                funbookCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (title != null && title.toLowerCase().replaceAll("[　 ]", "").contains("fanbook")) {
                messages.add("タイトルに「fanbook」が含まれるため、ファンブックを除外条件に指定することはできません。");
                funbookCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (iw.contains("ファンブック")) {
                messages.add("包含ワードに「ファンブック」が含まれるため、ファンブックを除外条件に指定することはできません。");
                funbookCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            // For the include words the spaces were already removed and the text lowercased near
            // the start of the method, so both spellings are compared against that compact form.
            if (iw.toLowerCase().replaceAll("[　 ]", "").contains("funbook")) {
                messages.add("包含ワードに「funbook」が含まれるため、ファンブックを除外条件に指定することはできません。");
                funbookCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (iw.toLowerCase().replaceAll("[　 ]", "").contains("fanbook")) {
                messages.add("包含ワードに「fanbook」が含まれるため、ファンブックを除外条件に指定することはできません。");
                funbookCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
        }

        // The following categories each have a single Japanese keyword, tested against the raw
        // title and the normalized include text.
        if (tokusoCheck.isChecked()) {
            if (title != null && title.contains("特装版")) {
                messages.add("タイトルに「特装版」が含まれるため、特装版を除外条件に指定することはできません。");
                tokusoCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (iw.contains("特装版")) {
                messages.add("包含ワードに「特装版」が含まれるため、特装版を除外条件に指定することはできません。");
                tokusoCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
        }

        if (genteiCheck.isChecked()) {
            if (title != null && title.contains("限定版")) {
                messages.add("タイトルに「限定版」が含まれるため、限定版を除外条件に指定することはできません。");
                genteiCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (iw.contains("限定版")) {
                messages.add("包含ワードに「限定版」が含まれるため、限定版を除外条件に指定することはできません。");
                genteiCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
        }

        if (dokonCheck.isChecked()) {
            if (title != null && title.contains("同梱版")) {
                messages.add("タイトルに「同梱版」が含まれるため、同梱版を除外条件に指定することはできません。");
                dokonCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (iw.contains("同梱版")) {
                messages.add("包含ワードに「同梱版」が含まれるため、同梱版を除外条件に指定することはできません。");
                dokonCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
        }

        if (gaidenCheck.isChecked()) {
            if (title != null && title.contains("外伝")) {
                messages.add("タイトルに「外伝」が含まれるため、外伝を除外条件に指定することはできません。");
                gaidenCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (iw.contains("外伝")) {
                messages.add("包含ワードに「外伝」が含まれるため、外伝を除外条件に指定することはできません。");
                gaidenCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
        }

        // This is a plain substring test on the uppercased text, so a title such as "Boxing" also
        // counts as containing "BOX".
        if (boxCheck.isChecked()) {
            if (title != null && title.toUpperCase().contains("BOX")) {
                messages.add("タイトルに「BOX」が含まれるため、BOXを除外条件に指定することはできません。");
                boxCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (iw.toUpperCase().contains("BOX")) {
                messages.add("包含ワードに「BOX」が含まれるため、BOXを除外条件に指定することはできません。");
                boxCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
        }

        if (anthologyCheck.isChecked()) {
            if (title != null && title.contains("アンソロジー")) {
                messages.add("タイトルに「アンソロジー」が含まれるため、アンソロジーを除外条件に指定することはできません。");
                anthologyCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (iw.contains("アンソロジー")) {
                messages.add("包含ワードに「アンソロジー」が含まれるため、アンソロジーを除外条件に指定することはできません。");
                anthologyCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
        }

        if (shinsoCheck.isChecked()) {
            if (title != null && title.contains("新装版")) {
                messages.add("タイトルに「新装版」が含まれるため、新装版を除外条件に指定することはできません。");
                shinsoCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (iw.contains("新装版")) {
                messages.add("包含ワードに「新装版」が含まれるため、新装版を除外条件に指定することはできません。");
                shinsoCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
        }

        // Three separate keywords conflict with this one option, so up to six messages can come
        // from it.
        if (kmuryoCheck.isChecked()) {
            if (title != null && title.contains("無料")) {
                messages.add("タイトルに「無料」が含まれるため、Kindleの期間限定お試し版を除外条件に指定することはできません。");
                kmuryoCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (title != null && title.contains("期間限定")) {
                messages.add("タイトルに「期間限定」が含まれるため、Kindleの期間限定お試し版を除外条件に指定することはできません。");
                kmuryoCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (title != null && title.contains("お試し版")) {
                messages.add("タイトルに「お試し版」が含まれるため、Kindleの期間限定お試し版を除外条件に指定することはできません。");
                kmuryoCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (iw.contains("無料")) {
                messages.add("包含ワードに「無料」が含まれるため、Kindleの期間限定お試し版を除外条件に指定することはできません。");
                kmuryoCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (iw.contains("期間限定")) {
                messages.add("包含ワードに「期間限定」が含まれるため、Kindleの期間限定お試し版を除外条件に指定することはできません。");
                kmuryoCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
            if (iw.contains("お試し版")) {
                messages.add("包含ワードに「お試し版」が含まれるため、Kindleの期間限定お試し版を除外条件に指定することはできません。");
                kmuryoCheck.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
            }
        }

        // Each comma-separated entry is normalized the same way as the include text and compared
        // with the title (spaces stripped, lowercased) and the include text. E.g. "Fan Book, 2"
        // gives "fanbook" and "2"; the title "Fanbook 2" becomes "fanbook2" and matches both,
        // giving two messages. The messages quote the entry as typed.
        if (!ew.equals("")) {
            String[] ews = ew.split(",");
            for (String ewd : ews) {
                String s = ewd.replaceAll("[　 ]", "").toLowerCase();
                // A blank entry would match every title and include word
                if (s.equals("")) {
                    continue;
                }
                if (title != null && title.replaceAll("[　 ]", "").toLowerCase().contains(s)) {
                    messages.add("タイトルに「" + ewd + "」が含まれるため、除外ワードに指定することはできません。");
                    excludeWordEdit.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
                }
                // iw is the whole normalized include field with its commas, so an exclude word
                // matches if it appears anywhere in it, even across two include entries.
                if (iw.contains(s)){
                    messages.add("包含ワードに「" + ewd + "」が含まれるため、除外ワードに指定することはできません。");
                    excludeWordEdit.setTextColor(ContextCompat.getColor(activity, R.color.baColorDelete));
                }
            }
        }

        // Joined with newlines so each conflict appears on its own line in the error dialog.
        if (messages.size() > 0) {
            errorMessage = String.join("\n", messages);
        }

        // The error dialog is shown through the parent fragment manager, and the method returns
        // false. Checkbox handlers ignore the result, so validation only reports conflicts there;
        // only the positive button uses it to block confirmation.
        if (!errorMessage.equals("")) {
            Bundle args = new Bundle();
            ErrorDialogFragment instance = new ErrorDialogFragment();
            args.putString("message", errorMessage);
            instance.setArguments(args);
            instance.show(getParentFragmentManager(), "errorDialogFragment");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Static nested so the fragment manager can recreate it without an enclosing instance; it
     * shows only the "message" argument, and its button does nothing beyond the dialog's own
     * dismissal.
     */
    public static class ErrorDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle b) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getArguments().getString("message"))
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {}
                    });

            return builder.create();
        }
    }

    /**
     * Uses the Activity overload of onAttach. activity is assigned before the casts so it is set
     * even when they fail; if the first cast throws, the second is never attempted and both
     * listeners stay null.
     */
    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        try {
            activity = a;
            settingListener = (ExcludeSettingListener) a;
            confirmListener = (ExcludeConfirmListener) a;
        }
        catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        // Only activity is cleared here; the listener fields keep referencing the old activity.
        super.onDetach();
        activity = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root because AlertDialog.Builder.setView supplies the container.
        View v = inflater.inflate(R.layout.dialog_exclude, null);

        // Reset so a recreated dialog starts without a stale message.
        errorMessage = "";

        CheckBox setCheck = v.findViewById(R.id.ex_check_set);
        calendarCheck = v.findViewById(R.id.ex_check_calendar);
        officialCheck = v.findViewById(R.id.ex_check_official);
        guideCheck = v.findViewById(R.id.ex_check_guide);
        funbookCheck = v.findViewById(R.id.ex_check_funbook);
        CheckBox bunkoCheck = v.findViewById(R.id.ex_check_bunko);
        CheckBox comicCheck = v.findViewById(R.id.ex_check_comic);
        tokusoCheck = v.findViewById(R.id.ex_check_tokuso);
        dokonCheck = v.findViewById(R.id.ex_check_dokon);
        genteiCheck = v.findViewById(R.id.ex_check_gentei);
        gaidenCheck = v.findViewById(R.id.ex_check_gaiden);
        boxCheck = v.findViewById(R.id.ex_check_box);
        anthologyCheck = v.findViewById(R.id.ex_check_anthology);
        shinsoCheck = v.findViewById(R.id.ex_check_shinso);
        kmuryoCheck = v.findViewById(R.id.ex_check_kmuryo);
        CheckBox partCheck = v.findViewById(R.id.ex_check_part);

        TextView premiumOfferText = v.findViewById(R.id.premium_offer_text);
        TextView premiumOfferLink = v.findViewById(R.id.premium_offer_link);
        excludeWordEdit = v.findViewById(R.id.exclude_word);
        includeWordEdit = v.findViewById(R.id.include_word);

        CheckBox irrevocableCheck = v.findViewById(R.id.irrevocable);

        // getLocalClassName returns the class name relative to the application package, so this
        // matches only that activity. On that screen the bunko and comic options can't be changed,
        // and the dialog also gets a positive button.
        if (activity.getLocalClassName().equals("SettingAlertEdit")) {
            bunkoCheck.setEnabled(false);
            comicCheck.setEnabled(false);
        }

        title = getArguments().getString("title");

        // Hides the category that matches the list source; the same two tests run again further
        // down before the isComic/isNovel overrides.
        if (Objects.equals(getArguments().getString("source"), "comic")) {
            comicCheck.setVisibility(View.GONE);
        }
        if (Objects.equals(getArguments().getString("source"), "ranobe")) {
            bunkoCheck.setVisibility(View.GONE);
        }
        // Objects.equals is null-safe, so a missing argument or any value other than "1" leaves
        // the checkbox unchecked.
        setCheck.setChecked(Objects.equals(getArguments().getString("set"), "1"));
        calendarCheck.setChecked(Objects.equals(getArguments().getString("calendar"), "1"));
        officialCheck.setChecked(Objects.equals(getArguments().getString("official"), "1"));
        guideCheck.setChecked(Objects.equals(getArguments().getString("guide"), "1"));
        funbookCheck.setChecked(Objects.equals(getArguments().getString("funbook"), "1"));
        bunkoCheck.setChecked(Objects.equals(getArguments().getString("bunko"), "1"));
        comicCheck.setChecked(Objects.equals(getArguments().getString("comic"), "1"));
        tokusoCheck.setChecked(Objects.equals(getArguments().getString("tokuso"), "1"));
        dokonCheck.setChecked(Objects.equals(getArguments().getString("dokon"), "1"));
        genteiCheck.setChecked(Objects.equals(getArguments().getString("gentei"), "1"));
        gaidenCheck.setChecked(Objects.equals(getArguments().getString("gaiden"), "1"));
        boxCheck.setChecked(Objects.equals(getArguments().getString("box"), "1"));
        anthologyCheck.setChecked(Objects.equals(getArguments().getString("anthology"), "1"));
        shinsoCheck.setChecked(Objects.equals(getArguments().getString("shinso"), "1"));
        kmuryoCheck.setChecked(Objects.equals(getArguments().getString("kmuryo"), "1"));
        partCheck.setChecked(Objects.equals(getArguments().getString("part"), "1"));

        // The text is set before any TextWatcher is attached, so restoring the saved words does
        // not call saveSetting or force the irrevocable checkbox on.
        excludeWordEdit.setText(getArguments().getString("exclude_word"));
        includeWordEdit.setText(getArguments().getString("include_word"));

        // A premium value of 0 disables word entry and the irrevocable checkbox and shows the
        // offer text and link, and no text watchers are attached. Any non-zero value enables them.
        if (getArguments().getInt("is_premium") == 0) {
            premiumOfferText.setVisibility(View.VISIBLE);
            premiumOfferLink.setVisibility(View.VISIBLE);
            excludeWordEdit.setEnabled(false);
            includeWordEdit.setEnabled(false);
            irrevocableCheck.setEnabled(false);

            excludeWordEdit.setOnFocusChangeListener(null);
            includeWordEdit.setOnFocusChangeListener(null);

            // The link opens PremiumIndex from the hosting activity; the dialog stays open
            // underneath.
            premiumOfferLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), PremiumIndex.class);
                    Objects.requireNonNull(getActivity()).startActivity(i);
                }
            });
        } else {
            premiumOfferText.setVisibility(View.GONE);
            premiumOfferLink.setVisibility(View.GONE);
            excludeWordEdit.setEnabled(true);
            includeWordEdit.setEnabled(true);
            irrevocableCheck.setEnabled(true);

            // Hides the soft keyboard when the field loses focus, using the window token of the
            // field itself.
            excludeWordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });

            excludeWordEdit.addTextChangedListener(new TextWatcher() {
                int ewl = 0;
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    ewl = s.toString().length();
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    String v = s.toString();
                    if (!v.equals("")) {
                        irrevocableCheck.setChecked(true);
                        settingListener.saveSetting("irrevocable", "1");
                    }
                    settingListener.saveSetting("exclude_word", v);
                }
            });

            includeWordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });

            includeWordEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    String v = s.toString();
                    if (!v.equals("")) {
                        irrevocableCheck.setChecked(true);
                        settingListener.saveSetting("irrevocable", "1");
                    }
                    settingListener.saveSetting("include_word", v);
                }
            });
        }

        // The irrevocable checkbox is shown and restored only when master_id is exactly the empty
        // string; a null or non-empty id hides it. The word watchers attached above still set it
        // and save "1" while it is hidden.
        if (Objects.equals(getArguments().getString("master_id"), "")) {
            irrevocableCheck.setVisibility(View.VISIBLE);
            irrevocableCheck.setChecked(Objects.equals(getArguments().getString("irrevocable"), "1"));
            irrevocableCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    settingListener.saveSetting("irrevocable", cb.isChecked() ? "1" : "0");
                }
            });
        } else {
            irrevocableCheck.setVisibility(View.GONE);
        }

        // Every checkbox handler saves its new value first and then validates, so a conflicting
        // choice is already saved when the error dialog appears; validation does not roll it back.
        // Set, bunko, comic and part are not checked by validateInput, but clicking them
        // re-reports any existing conflicts.
        setCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                settingListener.saveSetting("set", cb.isChecked() ? "1" : "0");
                validateInput();
            }
        });

        calendarCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                settingListener.saveSetting("calendar", cb.isChecked() ? "1" : "0");
                validateInput();
            }
        });

        guideCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                settingListener.saveSetting("guide", cb.isChecked() ? "1" : "0");
                validateInput();
            }
        });

        officialCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                settingListener.saveSetting("official", cb.isChecked() ? "1" : "0");
                validateInput();
            }
        });

        funbookCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                settingListener.saveSetting("funbook", cb.isChecked() ? "1" : "0");
                validateInput();
            }
        });

        bunkoCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                settingListener.saveSetting("bunko", cb.isChecked() ? "1" : "0");
                validateInput();
            }
        });

        comicCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                settingListener.saveSetting("comic", cb.isChecked() ? "1" : "0");
                validateInput();
            }
        });

        tokusoCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                settingListener.saveSetting("tokuso", cb.isChecked() ? "1" : "0");
                validateInput();
            }
        });

        dokonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                settingListener.saveSetting("dokon", cb.isChecked() ? "1" : "0");
                validateInput();
            }
        });

        genteiCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                settingListener.saveSetting("gentei", cb.isChecked() ? "1" : "0");
                validateInput();
            }
        });

        gaidenCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                settingListener.saveSetting("gaiden", cb.isChecked() ? "1" : "0");
                validateInput();
            }
        });

        boxCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                settingListener.saveSetting("box", cb.isChecked() ? "1" : "0");
                validateInput();
            }
        });

        anthologyCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                settingListener.saveSetting("anthology", cb.isChecked() ? "1" : "0");
                validateInput();
            }
        });

        shinsoCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                settingListener.saveSetting("shinso", cb.isChecked() ? "1" : "0");
                validateInput();
            }
        });

        kmuryoCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                settingListener.saveSetting("kmuryo", cb.isChecked() ? "1" : "0");
                validateInput();
            }
        });

        partCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                settingListener.saveSetting("part", cb.isChecked() ? "1" : "0");
                validateInput();
            }
        });


        // Re-applies the source-based hiding; then isComic shows bunko and hides comic, and
        // isNovel does the reverse. If both are "1", isNovel runs last and decides the final
        // visibility.
        if (Objects.equals(getArguments().getString("source"), "comic")) {
            comicCheck.setVisibility(View.GONE);
        }
        if (Objects.equals(getArguments().getString("source"), "ranobe")) {
            bunkoCheck.setVisibility(View.GONE);
        }

        if (Objects.equals(getArguments().getString("isComic"), "1"))  {
            bunkoCheck.setVisibility(View.VISIBLE);
            comicCheck.setVisibility(View.GONE);
        }

        if (Objects.equals(getArguments().getString("isNovel"), "1"))  {
            comicCheck.setVisibility(View.VISIBLE);
            bunkoCheck.setVisibility(View.GONE);
        }

        builder.setView(v);
        builder.setTitle("除外条件設定：");

        // The positive button gets a null listener here and a real one after show, so pressing it
        // runs validation and does not dismiss the dialog automatically. The other buttons use
        // empty listeners and close the dialog through the default behavior.
        if (activity.getLocalClassName().equals("SettingAlertEdit")) {
            builder.setPositiveButton("更新", null);
            builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {}
            });
        } else {
            builder.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {}
            });
        }

        dialog = builder.create();
        // The dialog is shown here because AlertDialog creates its buttons only when the dialog is
        // built during show, so getButton below needs it.
        dialog.show();

        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // This listener replaces the default one, so the dialog stays open when validation fails
        // and the user can fix the highlighted controls.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only path that calls onConfirm: validation must find no conflicts, and
                // dismiss then closes the fragment's dialog.
                if (validateInput()) {
                    confirmListener.onConfirm();
                    dismiss();
                }
            }
        });

        // The dialog returned here is already showing, so the DialogFragment hosts a dialog that
        // was opened inside onCreateDialog.
        return dialog;
    }
}
