/*
 * Walks the browsing screens under Robolectric against AppHost's local server. It checks the
 * request paths they make and the text their lists show. Rows are read through the list adapter:
 * each row is built with getView and flattened by text() into its visible texts, one per line, so
 * checks can match ordered runs such as "A\nB\n" across rows. Drawer entries, options-menu items
 * and buttons inside rows are reached by dedicated helpers. shows() waits until the flattened text
 * appears, since the lists fill in only after the server answers.
 */
package com.cytavo.bellalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import app.ui.AddPanelParam;
import model.SearchParam;
import v7.SlideMenuItem;

public class BrowseJobsTest extends AppHost {
    /** Opens the entry of the screen's drawer menu under the section (comic, ranobe, movie, home, search). */
    private static void menu(Activity screen, String kind, String title) {
        // The drawer's ListView is the first child of the slidemenu view, and its items are
        // SlideMenuItem objects matched on both kind and title. The looper is idled so the
        // navigation started by the click has happened on return.
        ListView menu = (ListView) ((android.view.ViewGroup) screen.findViewById(R.id.slidemenu)).getChildAt(0);
        for (int i = 0; i < menu.getCount(); i++) {
            SlideMenuItem item = (SlideMenuItem) menu.getItemAtPosition(i);
            if (item.kind.equals(kind) && item.title.equals(title)) {
                menu.performItemClick(null, i, i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    private static String path(String prefix, String segment) {
        // Percent-encodes the segment as UTF-8 and adds a trailing slash, so a kana or kanji
        // segment can be compared with the path the app requested.
        return prefix + URLEncoder.encode(segment, StandardCharsets.UTF_8) + "/";
    }

    /** The row of the screen's list that shows the text, drawn as the list draws it. */
    private static int row(Activity activity, String text) {
        // The row's text must end a line, so "空色アルペジオ" does not match a row whose line reads
        // "空色アルペジオ 2". The first matching adapter position wins. Rows are built from the adapter,
        // so rows that are not laid out are found too.
        ListView list = activity.findViewById(R.id.ListView);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (text(adapter.getView(i, null, list)).contains(text + "\n")) {
                return i;
            }
        }
        throw new AssertionError("no row " + text + " in\n" + rows(activity));
    }

    private static View rowView(Activity activity, String text) {
        ListView list = activity.findViewById(R.id.ListView);
        // The view is a fresh one built by the adapter with no recycled view, not the row attached
        // to the list. Clicking it runs whatever listeners getView set on it.
        return list.getAdapter().getView(row(activity, text), null, list);
    }

    /** Every row of the screen's list, a line per text. */
    private static String rows(Activity activity) {
        ListView list = activity.findViewById(R.id.ListView);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(text(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    /**
     * Depth-first and in child order, a TextView adds its text and a newline only if its own
     * visibility is VISIBLE; a parent's visibility is not checked. Buttons are TextViews too, so a
     * row with a title and a button gives "title\nlabel\n".
     */
    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof android.widget.TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(text(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void clickRow(Activity activity, String text) {
        ListView list = activity.findViewById(R.id.ListView);
        int position = row(activity, text);
        // The built row view is passed as the clicked view, with the position doubling as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static <T extends Activity> T open(Activity from, String rowText, Class<T> type) {
        clickRow(from, rowText);
        return follow(from, type);
    }

    /** Taps the button that shows the text inside the view (a row of a list). */
    private static void tapIn(View view, String text) {
        // Failing with the row's flattened text shows which buttons it did have.
        View button = button(view, text);
        if (button == null) {
            throw new AssertionError("no button " + text + " in\n" + text(view));
        }
        button.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View button(View view, String text) {
        // Returns the first Button whose whole label equals the text, searching depth-first.
        // Labels with line breaks, such as "アラート\n登録\n(無料)", must be given in full.
        if (view instanceof android.widget.Button && ((android.widget.Button) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = button(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks the entry of the screen's options menu that shows the title. */
    private static void option(Activity activity, String title) {
        // A fresh RoboMenu is filled by the activity's own onCreateOptionsMenu, and the chosen
        // item is passed straight to onOptionsItemSelected without idling the looper.
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                activity.onOptionsItemSelected(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no option " + title);
    }

    private static boolean shows(Activity activity, String text) {
        return waitFor(() -> rows(activity).contains(text));
    }

    @Test
    public void comicTitlesByKanaOpenTheirLandingAlertFormAndSearch() {
        Home home = start();
        // The search drawer's 本 entry opens SearchBooks, where the comic title list and the kana そ
        // lead to BookTitleList. The magazine header line must come directly before the title.
        menu(home, "search", "本");
        SearchBooks books = follow(home, SearchBooks.class);
        menu(books, "comic", "タイトル別");
        tap(books, "そ");
        BookTitleList list = follow(books, BookTitleList.class);
        assertTrue(answered(path("/appapi_work430/initial/", "そ")));
        assertTrue(rows(list), rows(list).contains("週刊少年スパーク\n空色アルペジオ\n"));

        ComicLanding landing = open(list, "空色アルペジオ", ComicLanding.class);
        assertEquals("w1", landing.getIntent().getStringExtra("id"));

        // The row's add button opens AddPanel with an AddPanelParam carrying the work's author.
        rowView(list, "空色アルペジオ").findViewById(R.id.addButton).performClick();
        AddPanel panel = follow(list, AddPanel.class);
        AddPanelParam param = (AddPanelParam) panel.getIntent().getSerializableExtra("param");
        assertEquals("青山 みずき", param.author);
        assertTrue(screen(panel), screen(panel).contains("空色アルペジオ"));

        // Submitting a query starts a search screen whose SearchParam carries the text as title.
        list.onQueryTextSubmit("アルペジオ");
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("アルペジオ", ((SearchParam) search.getSerializableExtra("param")).title);
    }

    @Test
    public void aRecreatedTitleListKeepsItsComicFirstMenu() {
        // The category extra decides the drawer's first entry, and after recreate() it must still
        // be コミック.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookTitleList.class)
                .putExtra("initial", "そ").putExtra("category", "comic");
        BookTitleList list = org.robolectric.Robolectric.buildActivity(BookTitleList.class, intent).setup().recreate().get();
        ListView menu = (ListView) ((android.view.ViewGroup) list.findViewById(R.id.slidemenu)).getChildAt(0);
        assertEquals("コミック", ((SlideMenuItem) menu.getItemAtPosition(0)).title);
    }

    @Test
    public void authorsByNewAndTheAuthorPageWithWorksItemsNewsAndAlerts() {
        Home home = start();
        // The new-authors list requests the 新着 path and lists one author but not the other. A
        // query submitted there becomes the SearchParam's author.
        menu(home, "comic", "著者別(新着)");
        AuthorList authors = follow(home, AuthorList.class);
        assertTrue(answered(path("/appapi_author/comic/", "新着")));
        assertTrue(rows(authors), rows(authors).contains("青山 みずき\n") && !rows(authors).contains("加藤 蓮"));
        authors.onQueryTextSubmit("青山");
        assertEquals("青山", ((SearchParam) shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getSerializableExtra("param")).author);

        AuthorTitleList page = open(authors, "青山 みずき", AuthorTitleList.class);
        // Four volumes a page: the second page brings the first volume.
        assertTrue(rows(page), shows(page, "空色アルペジオ 1 (Kindle版)\n"));
        String rows = rows(page);
        // Rows run in order: the work's header, the 発売予定 section with volume 3, then the 発売済み
        // section with volume 2.
        assertTrue(rows, rows.indexOf("空色アルペジオ\n") < rows.indexOf("発売予定")
                && rows.indexOf("発売予定") < rows.indexOf("空色アルペジオ 3\n")
                && rows.indexOf("空色アルペジオ 3\n") < rows.indexOf("発売済み")
                && rows.indexOf("発売済み") < rows.indexOf("空色アルペジオ 2\n"));

        // The work row's alert button passes the title, and the author row's button passes the
        // author. The ニュース button in the 作品 row switches the list to news, which drops the
        // volumes.
        tapIn(rowView(page, "空色アルペジオ"), "アラート\n登録\n(無料)");
        assertEquals("空色アルペジオ", ((AddPanelParam) follow(page, AddPanel.class).getIntent().getSerializableExtra("param")).title);
        tapIn(rowView(page, "この著者でアラート登録"), "この著者でアラート登録");
        assertEquals("青山 みずき", ((AddPanelParam) follow(page, AddPanel.class).getIntent().getSerializableExtra("param")).author);
        tapIn(rowView(page, "作品"), "ニュース");
        assertTrue(rows(page), rows(page).contains("「空色アルペジオ」アニメ化決定\n") && !rows(page).contains("空色アルペジオ 3\n"));
    }

    @Test
    public void ranobeLabelsSortBothWaysAndOpenTheirTitlesAndComicMagazinesTheirs() {
        Home home = start();
        tap(home, "ノベルトップ");
        RanobeTop top = follow(home, RanobeTop.class);
        tap(top, "レーベル一覧");
        RanobeLabelList labels = follow(top, RanobeLabelList.class);
        // Labels start in ascending order, and the 降順 option reverses them.
        assertTrue(shows(labels, "スターライト文庫\nベルノベルス\n"));
        option(labels, "降順");
        assertTrue(rows(labels), shows(labels, "ベルノベルス\nスターライト文庫\n"));
        RanobeLabelTitleList label = open(labels, "スターライト文庫", RanobeLabelTitleList.class);
        // A label's title list opens RanobeLanding with the work id.
        assertTrue(rows(label), shows(label, "転生図書館の司書さん\n") && rows(label).contains("星降る街のクロニクル\n"));
        assertEquals("w4", open(label, "転生図書館の司書さん", RanobeLanding.class).getIntent().getStringExtra("id"));

        menu(home, "comic", "雑誌別");
        ComicMagazineList magazines = follow(home, ComicMagazineList.class);
        assertTrue(shows(magazines, "月刊コミックベル\n"));
        ComicMagazineTitleList magazine = open(magazines, "週刊少年スパーク", ComicMagazineTitleList.class);
        // The magazine's list marks a finished series with (連載終了) after its title.
        assertTrue(rows(magazine), shows(magazine, "空色アルペジオ\n鋼の渡り鳥(連載終了)\n"));
    }

    @Test
    public void filmsAllTitlesAndByOpeningMonth() {
        Home home = start();
        tap(home, "映画トップ");
        MovieTop top = follow(home, MovieTop.class);
        tap(top, "タイトル一覧");
        MovieTitleList titles = follow(top, MovieTitleList.class);
        // The film title list opens MovieLanding with the film's id.
        assertTrue(rows(titles), shows(titles, "夜明けのレイルウェイ") && rows(titles).contains("海辺のシグナル"));
        assertEquals("w8", open(titles, "海辺のシグナル", MovieLanding.class).getIntent().getStringExtra("id"));

        tap(top, "公開月から探す");
        MovieOpendateMonthList months = follow(top, MovieOpendateMonthList.class);
        // A month row opens the films opening that month, with an opening-day line above each
        // title.
        MovieOpendateTitleList month = open(months, "2026年10月", MovieOpendateTitleList.class);
        assertTrue(rows(month), shows(month, "10月9日公開\n海辺のシグナル") && !rows(month).contains("夜明け"));
    }

    @Test
    public void landingPagesShowTheWorksItemsAndOpenTheirRows() {
        ComicLanding comic = launch(ComicLanding.class, "id", "w1", "title", "空色アルペジオ");
        assertTrue(rows(comic), shows(comic, "空色アルペジオ 3\n"));
        // The comic landing lists the magazine, a related ranobe and another comic, but no Kindle
        // edition. Each of these opens its own screen through its layout's click.
        assertTrue(rows(comic), rows(comic).contains("週刊少年スパーク\n") && rows(comic).contains("星降る街のクロニクル\n")
                && rows(comic).contains("猫町ダイアリー\n") && !rows(comic).contains("Kindle版"));
        rowView(comic, "週刊少年スパーク").findViewById(R.id.magazineLayout).performClick();
        assertEquals("m1", follow(comic, ComicMagazineTitleList.class).getIntent().getStringExtra("magazine_id"));
        rowView(comic, "星降る街のクロニクル").findViewById(R.id.relationLayout).performClick();
        RanobeLanding ranobe = follow(comic, RanobeLanding.class);
        rowView(comic, "猫町ダイアリー").findViewById(R.id.totalizeLayout).performClick();
        assertEquals("w3", follow(comic, ComicLanding.class).getIntent().getStringExtra("id"));

        // The ranobe landing's label row opens the label's title list with its id.
        assertTrue(rows(ranobe), shows(ranobe, "星降る街のクロニクル 1\n"));
        rowView(ranobe, "スターライト文庫").findViewById(R.id.labelLayout).performClick();
        assertEquals("l1", follow(ranobe, RanobeLabelTitleList.class).getIntent().getStringExtra("label_id"));
        MovieLanding movie = launch(MovieLanding.class, "id", "w8", "title", "海辺のシグナル");
        assertTrue(rows(movie), shows(movie, "海辺のシグナル [Blu-ray]\n"));
    }

    @Test
    public void publishCalendarListsTheMonthRecordsPurchasesAndSendsFreeUsersToPremium() {
        Home home = start();
        menu(home, "comic", "発売月別");
        PublishCalendar calendar = follow(home, PublishCalendar.class);
        assertTrue(rows(calendar), shows(calendar, "空色アルペジオ 2\n"));
        assertTrue(rows(calendar), rows(calendar).contains("猫町ダイアリー 2\n") && !rows(calendar).contains("Kindle"));
        // 未購入 opens a list dialog whose first entry marks the item bought. A newly built row then
        // shows 購入済.
        tapIn(rowView(calendar, "空色アルペジオ 2"), "未購入");
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView()
                .performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> text(rowView(calendar, "空色アルペジオ 2")).contains("\n購入済\n")));

        com.prolificinteractive.materialcalendarview.MaterialCalendarView view = calendar.findViewById(R.id.calendarView);
        // Switching to a later month loads its releases. A free user's premium-only alert button
        // there opens PremiumIndex.
        calendar.onMonthChanged(view, com.prolificinteractive.materialcalendarview.CalendarDay.from(2027, 2, 1));
        assertTrue(rows(calendar), shows(calendar, "空色アルペジオ 3\n"));
        tapIn(rowView(calendar, "空色アルペジオ 3"), "アラート登録\n(プレミアムユーザー限定)");
        follow(calendar, PremiumIndex.class);
    }

    @Test
    public void rankingsBySpanAndGenderAndTheProfileRow() {
        Home home = start();
        menu(home, "comic", "ランキング");
        RankingMain ranking = follow(home, RankingMain.class);
        assertTrue(rows(ranking), shows(ranking, "猫町ダイアリー"));
        String rows = rows(ranking);
        // The default ranking puts 猫町ダイアリー above 空色アルペジオ.
        assertTrue(rows, rows.indexOf("猫町ダイアリー") < rows.indexOf("空色アルペジオ") && rows.contains("鋼の渡り鳥"));

        // The 男性 and 総合 buttons in the 週間 row reload the ranking. The gender list drops 猫町ダイアリー,
        // and 総合 puts 鋼の渡り鳥 above 空色アルペジオ.
        tapIn(rowView(ranking, "週間"), "男性");
        assertTrue(waitFor(() -> rows(ranking).contains("鋼の渡り鳥") && !rows(ranking).contains("猫町ダイアリー")));
        tapIn(rowView(ranking, "週間"), "総合");
        assertTrue(rows(ranking), waitFor(() -> rows(ranking).contains("鋼の渡り鳥\n")
                && rows(ranking).indexOf("鋼の渡り鳥") < rows(ranking).indexOf("空色アルペジオ")));
        assertEquals("w2", open(ranking, "鋼の渡り鳥", ComicLanding.class).getIntent().getStringExtra("id"));
        // The profile prompt row opens SettingProfile.
        clickRow(ranking, "プロフィールを登録すると、あなたの性別・年代のランキングが見られます");
        follow(ranking, SettingProfile.class);
    }

    @Test
    public void newsOpenInTheInternalWebAndTheFooterOpensAllNews() {
        Home home = start();
        menu(home, "comic", "ニュース");
        NewsList news = follow(home, NewsList.class);
        assertTrue(rows(news), shows(news, "スターライト文庫 新人賞発表\n"));
        // News is listed newest first. A news row opens its page in InternalWeb, and the もっと見る
        // footer opens the news index.
        assertTrue(rows(news).indexOf("新人賞") < rows(news).indexOf("アニメ化"));
        String base = System.getProperty("bellalert.baseUrl");
        assertEquals(base + "/news/n1/", open(news, "「空色アルペジオ」アニメ化決定", InternalWeb.class).getIntent().getStringExtra("url"));
        tapIn(rowView(news, "もっと見る"), "もっと見る");
        assertEquals(base + "/news/", follow(news, InternalWeb.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void unknownWorksFilmsPastTheirReleaseAndACompletedProfileAreHandled() {
        ComicLanding unknown = launch(ComicLanding.class, "id", "w99", "title", "?");
        // An unknown work id brings the 通信データエラー toast and leaves the landing list empty.
        assertTrue(waitFor(() -> "通信データエラー".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals(0, ((ListView) unknown.findViewById(R.id.ListView)).getAdapter().getCount());

        MovieTitleList films = launch(MovieTitleList.class);
        assertTrue(shows(films, "海辺のシグナル"));
        // Out on disc already: no alert to add.
        assertTrue(!rowView(films, "夜明けのレイルウェイ").findViewById(R.id.addButton).isEnabled());
        // A film not yet out on disc keeps an enabled add button, which opens AddPanel with its
        // title.
        rowView(films, "海辺のシグナル").findViewById(R.id.addButton).performClick();
        assertEquals("海辺のシグナル", ((AddPanelParam) follow(films, AddPanel.class).getIntent().getSerializableExtra("param")).title);

        RankingMain ranking = launch(RankingMain.class, "category", "ranobe");
        assertTrue(shows(ranking, "プロフィールを登録すると"));
        clickRow(ranking, "プロフィールを登録すると、あなたの性別・年代のランキングが見られます");
        // The profile result is handed back by hand. The ranking then drops its prompt and reloads
        // the ranobe list for the profile.
        shadowOf(ranking).receiveResult(shadowOf(ranking).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("gender", "f").putExtra("birth_year", "1990").putExtra("nickname", "みずき"));
        assertTrue(rows(ranking), !rows(ranking).contains("プロフィールを登録すると") && rows(ranking).contains("転生図書館の司書さん"));
    }

    /** Registers the alert the form shows, under a kana reading, and closes its answer. */
    private static void register(AddPanel panel) {
        // Waits for the form's user load, then enters a kana reading and taps 登録. It waits for the
        // result dialog fragment to appear, dismisses it and idles the looper, so the dialog's
        // dismissal has been handled on return.
        assertTrue(answered("/appapi_user/get_by_appuid/"));
        ((android.widget.EditText) panel.findViewById(R.id.name_input)).setText("あ");
        tap(panel, "登録");
        assertTrue(waitFor(() -> panel.getSupportFragmentManager().findFragmentByTag("resultDialog") != null));
        ((androidx.fragment.app.DialogFragment) panel.getSupportFragmentManager().findFragmentByTag("resultDialog")).dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aTitleRegisteredFromTheKanaListShowsRegisteredThereAgain() {
        Home home = start();
        menu(home, "comic", "タイトル別");
        tap(home, "そ");
        BookTitleList list = follow(home, BookTitleList.class);
        assertTrue(shows(list, "空色アルペジオ\n"));
        // Registering from the kana list and opening the list again must mark the add button with
        // a colour filter.
        rowView(list, "空色アルペジオ").findViewById(R.id.addButton).performClick();
        register(follow(list, AddPanel.class));
        menu(home, "comic", "タイトル別");
        tap(home, "そ");
        BookTitleList again = follow(home, BookTitleList.class);
        assertTrue(shows(again, "空色アルペジオ\n"));
        assertTrue(((android.widget.ImageButton) rowView(again, "空色アルペジオ").findViewById(R.id.addButton)).getColorFilter() != null);
    }

    @Test
    public void aBoughtCalendarItemStaysBoughtAfterAReload() {
        Home home = start();
        menu(home, "comic", "発売月別");
        PublishCalendar calendar = follow(home, PublishCalendar.class);
        assertTrue(shows(calendar, "空色アルペジオ 2\n"));
        // Marking the item bought and opening the calendar again must show 購入済 from the server's
        // state, not from the earlier screen.
        tapIn(rowView(calendar, "空色アルペジオ 2"), "未購入");
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView()
                .performItemClick(null, 0, 0);
        assertTrue(waitFor(() -> text(rowView(calendar, "空色アルペジオ 2")).contains("\n購入済\n")));
        menu(home, "comic", "発売月別");
        PublishCalendar again = follow(home, PublishCalendar.class);
        assertTrue(shows(again, "空色アルペジオ 2\n"));
        assertTrue(text(rowView(again, "空色アルペジオ 2")), text(rowView(again, "空色アルペジオ 2")).contains("\n購入済\n"));
    }

    @Test
    public void aFinishedSeriesShowsFinishedOnItsAuthorsPage() {
        Home home = start();
        menu(home, "comic", "著者別(新着)");
        AuthorList authors = follow(home, AuthorList.class);
        assertTrue(shows(authors, "石田 颯太\n"));
        AuthorTitleList page = open(authors, "石田 颯太", AuthorTitleList.class);
        assertTrue(shows(page, "鋼の渡り鳥\n"));
        // A finished series shows a 完結 button in its row on the author's page.
        assertTrue(text(rowView(page, "鋼の渡り鳥")), button(rowView(page, "鋼の渡り鳥"), "完結") != null);
    }

    @Test
    public void anAuthorAlertFromTheAuthorPageKeepsItsAuthorAndShowsRegistered() throws Exception {
        Home home = start();
        menu(home, "comic", "著者別(新着)");
        AuthorList authors = follow(home, AuthorList.class);
        assertTrue(shows(authors, "青山 みずき\n"));
        AuthorTitleList page = open(authors, "青山 みずき", AuthorTitleList.class);
        assertTrue(shows(page, "この著者でアラート登録"));
        tapIn(rowView(page, "この著者でアラート登録"), "この著者でアラート登録");
        AddPanel panel = follow(page, AddPanel.class);
        register(panel);
        // An author alert is stored with the author's id as master_id and source "author". The
        // form's result, delivered to the page by hand, turns its row into アラート登録済み.
        assertEquals("a1 author", user().getJSONArray("alerts").getJSONObject(0).getString("master_id") + " "
                + user().getJSONArray("alerts").getJSONObject(0).getString("source"));
        shadowOf(page).receiveResult(panel.getIntent(), shadowOf(panel).getResultCode(), shadowOf(panel).getResultIntent());
        assertTrue(rows(page), rows(page).contains("アラート登録済み\n"));
    }
}
