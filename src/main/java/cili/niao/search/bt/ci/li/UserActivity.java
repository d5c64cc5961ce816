/*
 * Only inflates activity_user; it keeps no state and sets no result for the screen that opened it.
 */
package cili.niao.search.bt.ci.li;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The second tab's screen, opened from SearchActivity's bottom bar.
 */
public class UserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
    }
}
