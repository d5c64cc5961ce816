/*
 * Checks MainActivity's one path under Robolectric: setup() takes the activity through create,
 * start and resume, and a typed keyword plus a click on search must yield an intent aimed at
 * SearchActivity whose "q" extra carries the text unchanged, spaces included.
 */
package cili.niao.search.bt.ci.li;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void searchButtonOpensSearchWithTheTypedKeyword() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.keyword)).setText("ubuntu 22");
        main.findViewById(R.id.search).performClick();

        // Robolectric records startActivity calls instead of launching them;
        // getNextStartedActivity takes the oldest recorded one off the queue, or gives null when
        // there is none.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ubuntu 22", started.getStringExtra("q"));
    }
}
