package cili.niao.search.bt.ci.li;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private ActivityController<SearchActivity> open(String keyword) {
        Intent intent = new Intent().putExtra("q", keyword);
        return Robolectric.buildActivity(SearchActivity.class, intent).setup();
    }

    /** Lets the sites' replies reach the main looper until done, for 20 s at most. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String rows(SearchActivity search) {
        ListAdapter adapter = ((ListView) search.findViewById(R.id.downinfolist)).getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.append(((Map<?, ?>) adapter.getItem(i)).get("info")).append('\n');
        }
        return rows.toString();
    }

    /** Ends the search threads and takes their last replies here, so the next test sees none. */
    @After
    public void stopSearches() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(SearchActivity.class.getName() + "$")) {
                    thread.interrupt();
                }
            }
        }
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsArriveFromAllSixSitesOncePerInfohash() throws InterruptedException {
        final SearchActivity search = open("ubuntu").get();
        final String[] sites = {"白菜", "磁力蜘蛛", "monova", "BMY", "zooqle", "SKT"};
        idleUntil(() -> {
            for (String site : sites) {
                if (!rows(search).contains("数据来自:" + site)) return false;
            }
            return true;
        });
        for (String site : sites) {
            assertTrue(site, rows(search).contains("数据来自:" + site));
        }
        // 13 listings of "ubuntu" in the catalogue, three of them on a second site.
        assertEquals(rows(search), 10, search.listems.size());
        assertTrue(rows(search).contains("ubuntu-22.04-desktop-amd64.iso\n 数据来自:白菜\n"));
        assertTrue(rows(search).contains("xubuntu-22.04-desktop-amd64.iso\n大小3.0 GB   热度：190  数据来自:BMY"));
    }

    @Test
    public void keywordWithNoMatchShowsNoRowsAndClosesTheLoadingDialog() throws InterruptedException {
        final SearchActivity search = open("no such torrent").get();
        idleUntil(() -> !search.PDloading.isShowing());
        assertFalse(search.PDloading.isShowing());
        assertEquals("", rows(search));
    }

    @Test
    public void homeTabClosesTheScreen() {
        SearchActivity search = open("ubuntu").get();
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
        Robolectric.buildActivity(UserActivity.class, started).setup();

        BottomNavigationView navigation = (BottomNavigationView) search.findViewById(R.id.nav_view);
        assertTrue(navigation.getMenu().getItem(1).isChecked());
        controller.pause().stop().restart().start().resume();
        assertTrue(navigation.getMenu().getItem(0).isChecked());
    }
}
