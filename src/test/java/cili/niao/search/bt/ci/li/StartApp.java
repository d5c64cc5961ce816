/*
 * The intent MainActivity records is the one SearchActivity is built from, so the printed header
 * shows the keyword exactly as the "q" extra carried it. The 250 waits of 100 ms each idle the
 * main looper, turning replies posted by the search threads into rows; anything that arrives later
 * is not printed. Log lines under the tag "umeng" are echoed before the rows, and each row's
 * "info" text is followed by a blank line.
 */
package cili.niao.search.bt.ci.li;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in Robolectric, its host, as a user would: types the keyword given as
 * -Dkeyword into MainActivity, presses search, opens the SearchActivity that this started, lets
 * the replies arrive for 25 s and prints the rows that its list shows. Not a test: the README's
 * start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.keyword)).setText(System.getProperty("keyword", ""));
        main.findViewById(R.id.search).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();

        for (int i = 0; i < 250; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("umeng")) {
            System.out.println("analytics stand-in: " + item.msg);
        }
        ListAdapter rows = ((ListView) search.findViewById(R.id.downinfolist)).getAdapter();
        System.out.println(rows.getCount() + " rows for \"" + intent.getStringExtra("q") + "\":");
        for (int i = 0; i < rows.getCount(); i++) {
            System.out.println(((Map<?, ?>) rows.getItem(i)).get("info") + "\n");
        }
    }
}
