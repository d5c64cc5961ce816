/*
 * Each getter reads its resource again on every call and caches nothing; SearchActivity reaches
 * them through its application field, and the tests call the same getters to find the configured
 * downloader's menu label and component.
 */
package cili.niao.search.bt.ci.li;

import android.app.Application;

/**
 * Hands the row actions' settings to SearchActivity: the action menu and the configured
 * downloader's label, package, activity class and install page, all read from the resources.
 */
public class MyApplication extends Application {

    public String[] getMenu() {
        return getResources().getStringArray(R.array.menu);
    }

    public String getXzname() {
        return getString(R.string.xzname);
    }

    public String getXzbm() {
        return getString(R.string.xzbm);
    }

    public String getXzbmm() {
        return getString(R.string.xzbmm);
    }

    public String getXzdurl() {
        return getString(R.string.xzdurl);
    }
}
