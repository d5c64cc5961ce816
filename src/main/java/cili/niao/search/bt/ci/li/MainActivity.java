/*
 * Shows the search form and, on each tap of the search button, starts SearchActivity with the
 * field's text as it is at that moment, so an empty field sends an empty string rather than no
 * extra.
 */
package cili.niao.search.bt.ci.li;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * Launcher screen: the typed keyword goes to SearchActivity as the extra "q".
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Final so the anonymous listener can keep it; the text is read inside onClick, not here,
        // so later typing is what gets sent.
        final EditText keyword = findViewById(R.id.keyword);
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                intent.putExtra("q", keyword.getText().toString());
                startActivity(intent);
            }
        });
    }
}
