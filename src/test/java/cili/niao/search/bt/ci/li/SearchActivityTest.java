package cili.niao.search.bt.ci.li;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;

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
