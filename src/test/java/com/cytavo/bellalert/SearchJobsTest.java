package com.cytavo.bellalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import model.ResultItem;
import model.SearchParam;

public class SearchJobsTest extends AppHost {
    private static ListView dialogList() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListView);
    }

    private static void pick(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((model.BrowseNode) list.getItemAtPosition(i)).name.equals(name)) {
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no node " + name);
    }

    /** The rows of a result list: a section's title, else the row's type and its title or name. */
    private static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.ListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ResultItem item = (ResultItem) list.getAdapter().getItem(i);
            if (item != null && !item.type.isEmpty()) {
                rows.add(item.type.equals("section") ? item.title : item.type + ":" + (item.title.isEmpty() ? item.name : item.title));
            }
        }
        return rows;
    }

    /** The row of the list that shows the title, as the list draws it. */
    private static View cell(Activity screen, String row) {
        ListView list = screen.findViewById(R.id.ListView);
        int position = rows(screen).indexOf(row) + 1;
        return list.getAdapter().getView(position, null, list);
    }

    private static EditText dialogInput(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText input = dialogInput(((android.view.ViewGroup) view).getChildAt(i));
            if (input != null) {
                return input;
            }
        }
        return null;
    }

    private static SearchResult search(String author, String publisher) {
        SearchBooks books = launch(SearchBooks.class);
        ((EditText) books.findViewById(R.id.author_input)).setText(author);
        ((EditText) books.findViewById(R.id.publisher_input)).setText(publisher);
        tap(books, "検索");
        SearchResult result = follow(books, SearchResult.class);
        assertTrue(waitFor(() -> !rows(result).isEmpty() && !rows(result).contains("desc:not found")));
        return result;
    }

    @Test
    public void searchFormsSendTheirFieldsAndGenreToTheResultAndAnEmptyFormSearchesNothing() {
        Object[][] forms = {{SearchBooks.class, R.id.author_input, "Books"}, {SearchKindle.class, R.id.publisher_input, "KindleStore"},
                {SearchDvd.class, R.id.actor_input, "DVD"}, {SearchMusic.class, R.id.artist_input, "Music"},
                {SearchGames.class, R.id.manufacturer_input, "VideoGames"}};
        for (Object[] form : forms) {
            @SuppressWarnings("unchecked")
            Activity screen = launch((Class<? extends Activity>) form[0]);
            tap(screen, "検索");
            assertTrue(screen(screen).contains("検索エラー"));
            assertNull(shadowOf(screen).getNextStartedActivity());

            ((EditText) screen.findViewById((Integer) form[1])).setText("星");
            tap(screen, "検索");
            SearchParam param = (SearchParam) shadowOf(screen).getNextStartedActivity().getSerializableExtra("param");
            assertEquals(form[2] + "/星", param.searchIndex + "/" + param.author + param.publisher + param.actor + param.artist + param.manufacturer);
        }

        SearchBooks books = launch(SearchBooks.class);
        ((EditText) books.findViewById(R.id.title_input)).setText("空色");
        books.findViewById(R.id.genreLayout).performClick();
        pick(dialogList(), "コミック・ラノベ・BL");
        pick(dialogList(), "コミック");
        tap(books, "検索");
        Intent next = shadowOf(books).getNextStartedActivity();
        SearchParam param = (SearchParam) next.getSerializableExtra("param");
        assertEquals("空色/46628001", param.title + "/" + param.browseNode);
    }

    @Test
    public void searchResultListsTheMatchesByReleaseOpensTheirScreensAndSearchesAgainOnAChangedCondition() {
        SearchResult result = search("青山", "星光社");
        assertTrue(answered("/appapi_search/index690/"));
        assertEquals(List.of("add:", "コミックの作品ページ", "comic:空色アルペジオ", "著者のページ", "author:青山 みずき", "desc:found",
                "発売予定", "item:空色アルペジオ 3", "発売済み", "item:空色アルペジオ 1", "item:空色アルペジオ 2"), rows(result));

        ListView list = result.findViewById(R.id.ListView);
        list.performItemClick(null, rows(result).indexOf("comic:空色アルペジオ") + 1, 0);
        Intent landing = shadowOf(result).getNextStartedActivity();
        assertEquals(ComicLanding.class.getName() + " w1 空色アルペジオ", landing.getComponent().getClassName() + " "
                + landing.getStringExtra("id") + " " + landing.getStringExtra("title"));
        list.performItemClick(null, rows(result).indexOf("author:青山 みずき") + 1, 0);
        landing = shadowOf(result).getNextStartedActivity();
        assertEquals(AuthorTitleList.class.getName() + " a1 comic", landing.getComponent().getClassName() + " "
                + landing.getStringExtra("id") + " " + landing.getStringExtra("category"));

        View cell = cell(result, "item:空色アルペジオ 3");
        cell.findViewById(R.id.amazon).performClick();
        assertEquals("https://www.amazon.co.jp/dp/B000000003", shadowOf(result).getNextStartedActivity().getStringExtra("url"));
        cell.findViewById(R.id.rakuten).performClick();
        assertEquals("https://search.rakuten.co.jp/search/mall/9784000000003/", shadowOf(result).getNextStartedActivity().getStringExtra("url"));
        cell.findViewById(R.id.img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.getFragmentManager().findFragmentByTag("imageDialog") != null);

        // The author condition is cleared: the publisher's twelve books come in three pages.
        result.findViewById(R.id.author_input).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog change = (AlertDialog) ShadowDialog.getLatestDialog();
        dialogInput(change.getWindow().getDecorView()).setText("");
        change.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        finished.clear();
        tap(result, "この条件で再検索");
        assertTrue(waitFor(() -> finished.stream().filter(url -> url.endsWith("/index690/")).count() == 3));
        List<String> rows = rows(result);
        assertEquals(List.of("add:", "desc:found", "発売予定"), rows.subList(0, 3));
        assertEquals(12, rows.stream().filter(row -> row.startsWith("item:")).count());
        assertEquals(rows.indexOf("発売済み"), rows.lastIndexOf("発売済み"));
    }
}
