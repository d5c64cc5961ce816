/*
 * Exercises SearchActivity under Robolectric. Each test opens it with a "q" extra and polls the
 * main looper until the background search threads have posted rows into listems and the
 * downinfolist adapter. It then taps rows, dialog items and buttons, and checks the intents,
 * clipboard, toasts and finishing state that result. The helpers lean on Robolectric's global
 * state (the latest dialog, the latest toast and the queue of started intents), so they must be
 * called in the order the UI would: choose opens the action dialog, and press then acts on
 * whatever dialog is newest. stopSearches interrupts leftover search threads after each test so
 * that their late replies never land in the next one.
 */
package cili.niao.search.bt.ci.li;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** The only torrent that matches "22.04-server", listed by zhima998.com. */
    private static final String MAGNET = "magnet:?xt=urn:btih:8BE2608CEEF45180BC8CA6C461C8D0A12C32DA95";

    /**
     * setup() runs create, start, post-create, resume and visible, so the search has already begun
     * when the controller is returned; tests that need later lifecycle steps keep the controller
     * itself.
     */
    private static ActivityController<SearchActivity> open(String keyword) {
        Intent intent = new Intent().putExtra("q", keyword);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup();
    }

    /** Lets the sites' replies reach the main looper until done, for 20 s at most. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each sleep, so a finished search ends the wait at once.
        // On timeout the loop just stops and leaves the asserts that follow to fail. idle() is
        // what runs whatever the search threads have posted to the main looper by then.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String rows(SearchActivity search) {
        ListAdapter adapter = ((ListView) search.findViewById(R.id.downinfolist)).getAdapter();
        StringBuilder rows = new StringBuilder();
        // Each adapter item is read as a Map and only its "info" entry is kept, with a newline
        // after every row, so contains checks can match a row's end and an empty list gives "".
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.append(((Map<?, ?>) adapter.getItem(i)).get("info")).append('\n');
        }
        return rows.toString();
    }

    private static SearchActivity searchWithOneRow() throws InterruptedException {
        final SearchActivity search = open("22.04-server").get();
        // Counts listems, the activity's row list, rather than adapter rows; "22.04-server" is
        // expected to yield one row, the one whose link is MAGNET, which every action test then
        // taps at position 0.
        idleUntil(() -> search.listems.size() == 1);
        return search;
    }

    /** Taps the row and picks the action with this label from the dialog that opens. */
    private static void choose(SearchActivity search, String label) {
        ListView list = (ListView) search.findViewById(R.id.downinfolist);
        // Calls the list's item-click listener for position 0 with no real view, as a tap on the
        // first row would.
        list.performItemClick(null, 0, 0);
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        // The position is the label's index in search.menu, so tests follow the menu order from
        // the resources; a label not in the menu gives -1.
        actions.getListView().performItemClick(null, Arrays.asList(search.menu).indexOf(label), 0);
    }

    /** Presses a button of the latest dialog; the dialog runs its listener from the main looper. */
    private static AlertDialog press(int button) {
        // Returns the dialog so that callers can check afterwards whether the press dismissed it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void noAppTakesIntents(SearchActivity search) {
        // checkActivities(true) makes Robolectric's startActivity throw ActivityNotFoundException
        // for any intent no registered activity resolves, which sends the activity into its no-app
        // branches; it stays on for the rest of the test.
        shadowOf(search.getApplication()).checkActivities(true);
    }

    /** Ends the search threads and takes their last replies here, so the next test sees none. */
    @After
    public void stopSearches() throws InterruptedException {
        // A thread is picked when any of its frames belongs to a class nested in SearchActivity,
        // whose binary names start with SearchActivity$. A thread with several such frames is
        // interrupted again, which only sets the same flag.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(SearchActivity.class.getName() + "$")) {
                    thread.interrupt();
                }
            }
        }
        // The second gives interrupted threads time to finish and post; idle() then runs those
        // posts against the activity of the test that just ended.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsArriveFromAllSixSitesOncePerInfohash() throws InterruptedException {
        final SearchActivity search = open("ubuntu").get();
        final String[] sites = {"白菜", "磁力蜘蛛", "monova", "BMY", "zooqle", "SKT"};
        // Waits until each of the six site labels has appeared after 数据来自: in some row, or until
        // time runs out.
        idleUntil(() -> {
            for (String site : sites) {
                if (!rows(search).contains("数据来自:" + site)) return false;
            }
            return true;
        });
        // Every label is checked again so that a timeout names the missing site. The count check
        // below expects 13 listings less the 3 repeats, 10 rows, so a torrent listed on two sites
        // gives one row. rows(search) is the failure message, so all rows get printed.
        for (String site : sites) {
            assertTrue(site, rows(search).contains("数据来自:" + site));
        }
        // 13 listings of "ubuntu" in the catalogue, three of them on a second site.
        assertEquals(rows(search), 10, search.listems.size());
        // A row is the name, a newline, then size and heat when the site gives them, then 数据来自 and
        // the site label; the 白菜 row here has neither size nor heat, while the BMY row has both.
        assertTrue(rows(search).contains("ubuntu-22.04-desktop-amd64.iso\n 数据来自:白菜\n"));
        assertTrue(rows(search).contains("xubuntu-22.04-desktop-amd64.iso\n大小3.0 GB   热度：190  数据来自:BMY"));
    }

    @Test
    public void keywordWithNoMatchShowsNoRowsAndClosesTheLoadingDialog() throws InterruptedException {
        final SearchActivity search = open("no such torrent").get();
        // With no match every site returns nothing, so PDloading closing is the only sign the
        // search ended; the wait keys on it, and the list must then be empty.
        idleUntil(() -> !search.PDloading.isShowing());
        assertFalse(search.PDloading.isShowing());
        assertEquals("", rows(search));
    }

    @Test
    public void homeTabClosesTheScreen() {
        SearchActivity search = open("ubuntu").get();
        // The home tab finishes SearchActivity instead of starting another screen.
        search.findViewById(R.id.navigation_home).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void secondTabOpensUserScreenAndComingBackChecksTheFirstTab() {
        ActivityController<SearchActivity> controller = open("ubuntu");
        SearchActivity search = controller.get();
        search.findViewById(R.id.navigation_dashboard).performClick();

        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), started.getComponent().getClassName());
        // Building UserActivity from the recorded intent checks that it starts; meanwhile
        // SearchActivity's bar still has tab 1 checked.
        Robolectric.buildActivity(UserActivity.class, started).setup();

        BottomNavigationView navigation = search.findViewById(R.id.nav_view);
        assertTrue(navigation.getMenu().getItem(1).isChecked());
        // Going through pause, stop, restart, start and resume, as on coming back from
        // UserActivity, must check tab 0 again.
        controller.pause().stop().restart().start().resume();
        assertTrue(navigation.getMenu().getItem(0).isChecked());
    }

    @Test
    public void openAndOtherDownloadViewTheMagnetLinkOrToastWithoutAnApp() throws InterruptedException {
        SearchActivity search = searchWithOneRow();
        // Both labels reuse the same row, and each choose opens a fresh action dialog; both must
        // yield ACTION_VIEW with the magnet link as data.
        for (String label : new String[] {"打开", "其他下载"}) {
            choose(search, label);
            Intent started = shadowOf(search).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(MAGNET, started.getDataString());
        }
        // Once unresolvable intents throw, the same "打开" choice must end in the toast instead of a
        // started activity.
        noAppTakesIntents(search);
        choose(search, "打开");
        assertEquals("手机内没有打开磁力链接的软件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyPutsTheMagnetLinkOnTheClipboard() throws InterruptedException {
        SearchActivity search = searchWithOneRow();
        choose(search, "复制链接");
        ClipboardManager clipboard = (ClipboardManager) search.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(MAGNET, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("下载地址已经复制到剪贴板中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thunderGetsTheEncodedLinkOrToastWithoutThunder() throws InterruptedException {
        SearchActivity search = searchWithOneRow();
        choose(search, "迅雷下载");
        String encoded = Base64.getEncoder().encodeToString(("AA" + MAGNET + "ZZ").getBytes());
        assertEquals("thunder://" + encoded, shadowOf(search).getNextStartedActivity().getDataString());

        noAppTakesIntents(search);
        choose(search, "迅雷下载");
        assertEquals("手机中未安装迅雷", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configuredDownloaderGetsTheLinkOrOffersItsInstallPage() throws InterruptedException {
        SearchActivity search = searchWithOneRow();
        // The configured downloader's label comes from the resources, and choosing it must start
        // that exact package and class with the magnet as data.
        choose(search, search.application.getXzname());
        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(MAGNET, started.getDataString());
        assertEquals(search.application.getXzbm(), started.getComponent().getPackageName());
        assertEquals(search.application.getXzbmm(), started.getComponent().getClassName());

        noAppTakesIntents(search);
        choose(search, search.application.getXzname());
        // Without that app, a prompt opens instead of an intent, and its message text is read from
        // the standard message view.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("需要安装第三方下载工具APP，是否安装？",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // With no app able to open the install page either, pressing yes ends in this toast.
        assertEquals("弹出下载APP失败", ShadowToast.getTextOfLatestToast());

        // Registers an activity for ACTION_VIEW of this exact address, so the next yes can start
        // it. It matches only if the xzdurl resource holds the same address.
        Intent install = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/downloader?from=1"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(search.getPackageManager()).addResolveInfoForIntent(install, browser);
        choose(search, search.application.getXzname());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(install.getData(), shadowOf(search).getNextStartedActivity().getData());
        // Opening the install page leaves the search screen open.
        assertFalse(search.isFinishing());
    }

    @Test
    public void installPromptCancelOnlyClosesItButBackClosesTheScreen() throws InterruptedException {
        SearchActivity search = searchWithOneRow();
        noAppTakesIntents(search);
        choose(search, search.application.getXzname());
        // The negative button only dismisses the prompt, so the screen stays.
        assertFalse(press(DialogInterface.BUTTON_NEGATIVE).isShowing());
        assertFalse(search.isFinishing());

        choose(search, search.application.getXzname());
        ((AlertDialog) ShadowDialog.getLatestDialog()).onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.isFinishing());
    }

    @Test
    public void cancelInTheActionDialogDoesNothing() throws InterruptedException {
        SearchActivity search = searchWithOneRow();
        // The toast from before the choice is kept so that a new toast would show up as a change.
        String toast = ShadowToast.getTextOfLatestToast();
        choose(search, "取消");
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(actions.isShowing());
        // searchWithOneRow starts nothing, so any intent here would have come from "取消".
        assertEquals(null, shadowOf(search).getNextStartedActivity());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
    }
}
