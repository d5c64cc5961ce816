/*
 * Runs a keyword search for magnet links across several torrent index sites and lists the results
 * for the user to act on. onCreate reads the "q" extra, then a background thread queues paged GET
 * requests to six sites through OkHttp, spaced by sleeps. Each response callback pulls the name,
 * size and info-hash out of the HTML with a regular expression, serializes the matches as
 * SearchResult objects to JSON and posts them to ciliHandler. ciliHandler runs on the main thread,
 * drops hashes already in hashList and appends rows to listems behind the list adapter. Tapping a
 * row stores its hash in infohash and shows the menu from MyApplication, whose entries build a
 * magnet URI from that hash to open, copy or hand to a download app.
 */
package cili.niao.search.bt.ci.li;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SearchActivity extends AppCompatActivity {

    private TextView mTextMessage;
    /**
     * Hashes already shown, tested and filled by checkHash. Every parser upper-cases the hash
     * before posting, so the same torrent from two sites with different case counts once.
     */
    public ArrayList hashList = new ArrayList();
    public SimpleAdapter simplead;
    public String[] menu;
    private ListView resultList;
    /**
     * Backing list of simplead; each row is a map with "info" and "hash". Rows are only added, in
     * ciliHandler on the main thread, and the list view sees them only after notifyDataSetChanged.
     */
    public List<Map<String, Object>> listems = new ArrayList<Map<String, Object>>();
    /**
     * Hash of the row last tapped. ResultClickListener sets it before showing the menu, and open,
     * copy, openxunlei and openjsxz all read it.
     */
    private String infohash;
    public String qData;
    /**
     * Read from the manifest meta-data only when the user agrees to install the download app, then
     * sent as the "from" query parameter.
     */
    private int channleid;
    public MyApplication application;
    /**
     * Filled from MyApplication in onCreate: jsxzname is compared with menu labels, jsxzbm and
     * jsxzbmm are the package and class given to setClassName, and jsxzdurl is the page offered
     * when that launch fails.
     */
    public String jsxzname;
    public String jsxzbm;
    public String jsxzbmm;
    public String jsxzdurl;
    /**
     * Shown from onCreate until the first reply or failure from any site reaches ciliHandler.
     */
    public ProgressDialog PDloading;
    /**
     * Kept so onDestroy can interrupt it.
     */
    private Thread searchThread;

    //界面底部的菜单处理
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Returning true marks the tapped item selected; any other item id returns false and
            // the selection stays as it was.
            switch (item.getItemId()) {
                case R.id.navigation_home:

                    // Closing this activity returns to whichever screen started it.
                    SearchActivity.this.finish();

                    return true;

                case R.id.navigation_dashboard:

                    Intent intent = new Intent();
                    intent.setClass(SearchActivity.this, UserActivity.class);
                    startActivity(intent);
                    return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        UMConfigure.init(this,UMConfigure.DEVICE_TYPE_PHONE,"");

        //配置底边导航栏
        BottomNavigationView navigation = findViewById(R.id.nav_view);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        if (getSupportActionBar()!=null){
            getSupportActionBar().hide();
        }

        //定义结果列表
        hashList.clear();
        // SimpleAdapter binds one view per entry of the id array, so only "info" is shown in
        // listInfo; "hash" stays in the row map for ResultClickListener to read back.
        this.simplead = new SimpleAdapter(this, listems,
                R.layout.list_down_info, new String[]{"info", "hash"},
                new int[]{R.id.listInfo});

        resultList = this.findViewById(R.id.downinfolist);
        resultList.setAdapter(simplead);
        resultList.setOnItemClickListener(new ResultClickListener());

        Toast.makeText(getApplicationContext(),"本APP是一个本地数据检索工具，所有数据均来自您自己输入的关键字从互联网检索结果",Toast.LENGTH_SHORT).show();

        Intent intent = this.getIntent();

        if(intent !=null){
            String intentData = intent.getStringExtra("q");
            Log.d("aaa","intentData:"+intentData);
            // Surrounding spaces are removed and the rest is percent-encoded, so characters such as
            // & # / ? stay part of the keyword in the request URLs.
            qData = Uri.encode(intentData.trim());

            // 执行爬虫
            searchThread = new Thread(new Runnable() {

                @Override
                public void run() {

                    // enqueue returns at once, so each loop queues its whole batch in moments and
                    // the sleeps only space the batches. The order is dabaicai pages 1–5, 2 s,
                    // pages 6–10, 3 s, pages 11–20, 3 s, then pages 1–10 of the other five sites
                    // (50 requests), 10 s, and pages 11–20 (50 more): 120 requests in all. Any
                    // exception, such as the interrupt from onDestroy, ends the thread through the
                    // catch.
                    try{

                        //白菜网的爬取
                        for(int i=1; i<=5; i++)dabaicai(qData,String.valueOf(i));
                        Thread.sleep(2000);
                        for(int i=6; i<=10; i++)dabaicai(qData,String.valueOf(i));
                        Thread.sleep(3000);
                        for(int i=11; i<=20; i++)dabaicai(qData,String.valueOf(i));

                        Thread.sleep(3000);
                        //其他网站爬取
                        for (int i = 1;i<=10;i++){
                            // One pass sends five requests, one per site, for page i.
                            searchBtmayi(qData,String.valueOf(i));
                            skytorrents(qData,String.valueOf(i));
                            searchZooqle(qData,String.valueOf(i));
                            monova(qData,String.valueOf(i));
                            searchEclzz(qData,String.valueOf(i));
                        }

                        Thread.sleep(10000);
                        //其他网站爬取
                        for (int i = 11;i<=20;i++){
                            searchBtmayi(qData,String.valueOf(i));
                            skytorrents(qData,String.valueOf(i));
                            searchZooqle(qData,String.valueOf(i));
                            monova(qData,String.valueOf(i));
                            searchEclzz(qData,String.valueOf(i));
                        }

                    }catch (Exception e){
                    }

                }
            });
            searchThread.start();

        }

        // Cancelable, so the user can close it with back before any reply arrives.
        PDloading = ProgressDialog.show(this, "", "通过您自己输入的关键字从因特网中检索数据中...");
        PDloading.setCancelable(true);
        PDloading.show();


        application = (MyApplication)this.getApplication();
        menu = application.getMenu();
        // Without a menu from the application the dialog offers only open, copy link and cancel.
        // The cancel label matches no branch in ResultClickListener, so picking it just closes the
        // dialog.
        if(menu==null || menu.length==0)menu = new String[]{"打开", "复制链接","取消"};
        // Read after the search thread starts, but only used once a row is tapped, and rows appear
        // only after onCreate has returned and ciliHandler has run.
        jsxzname = application.getXzname();
        jsxzbm = application.getXzbm();
        jsxzbmm = application.getXzbmm();
        jsxzdurl = application.getXzdurl();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics session covers the time this screen is in front.
        MobclickAgent.onResume(this);
        BottomNavigationView navigation = findViewById(R.id.nav_view);
        // The first bottom item is checked again whenever this screen returns to the front, e.g.
        // after UserActivity, which the other item opened.
        navigation.getMenu().getItem(0).setChecked(true);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting a sleep ends the thread, so no further batches are sent for a closed screen.
        if(searchThread!=null)searchThread.interrupt();
    }



    /**
     * Fetches one result page from the first site. The callback takes each item's text up to the
     * end of its line as the name and the hash from its magnet link, then adds a source tag after
     * the "|nn|" separator.
     */
    private void dabaicai(final String param,final  String page) {

        try{

            // param is already percent-encoded; page is a 1-based page number.
            String url = "https://zhima998.com/infolist.php?q="+param+"&m=&f=_all&s=&p="+page;

            Request request = new Request.Builder()
                    .url(url)
                    .get()//默认就是GET请求，可以不写
                    .build();

            // A new client for each request. OkHttp runs the call and its callbacks on its own
            // threads, not the main thread, so they reach the UI only through ciliHandler.
            OkHttpClient okHttpClient = new OkHttpClient();

            okHttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    e.getMessage();
                    // An empty message has a null obj, which ciliHandler treats as a failed
                    // request.
                    ciliHandler.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    String responseS = response.body().string();
                    // DOTALL lets the lazy .+? cross lines between the name and the magnet link,
                    // while group 1 stops at the first newline.
                    Pattern p = Pattern.compile("list-group-item\">([^\\n]+)[\\s]+<br>.+?magnet:\\?xt=urn:btih:([^\"]+)\"", Pattern.MULTILINE|Pattern.DOTALL);
                    Matcher m = p.matcher(responseS);
                    List<Object> searchdata = new ArrayList<Object>();
                    while(m.find()){
                        System.out.println(stripHtml(m.group(2)));
                        String name = stripHtml(m.group(1)).trim();
                        searchdata.add(new SearchResult((m.group(2).trim()).toUpperCase(),name.trim()+"|nn| 数据来自:白菜"));
                    }

                    Gson gson = new Gson();
                    String strJson = gson.toJson(searchdata);
                    Message msg = new Message();
                    msg.obj= strJson;
                    // Sent even when nothing matched; "[]" then adds no rows but still dismisses
                    // the loading dialog.
                    ciliHandler.sendMessage(msg);

                }

            });

        }catch (Exception e){

        }

    }

    /**
     * Fetches one hits-sorted result page. The callback sends browser-like headers and reads the
     * hash from each result's detail-page path rather than from a magnet link.
     */
    private void searchEclzz(final String param, final String page) {
        try{
            String url = "http://www.eclzz.com/s/"+param+"_hits_"+page+".html";

            Request request = new Request.Builder()
                    .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.59 Safari/537.36 115Browser/8.4.0")
                    .addHeader("Accept-Language", "zh-CN,zh;q=0.8")
                    .url(url)
                    .get()//默认就是GET请求，可以不写
                    .build();

            OkHttpClient okHttpClient = new OkHttpClient();

            okHttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("eee", "onFailure: "+e.getMessage());
                    ciliHandler.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    String responseS = response.body().string();
                    try{
                        // Group 1 is the detail-page id, group 2 the link text used as the name,
                        // and group 3 the text after the file-size label.
                        Pattern p = Pattern.compile("/detail/([^\\.]+)\\.html\" target=\"_blank\">(.+?)</a>[\\S\\s]+?文件大小：(.+?)</", Pattern.MULTILINE|Pattern.DOTALL);
                        Matcher m = p.matcher(responseS);

                        List<Object> searchdata = new ArrayList<Object>();
                        while(m.find()){
                            System.out.println(stripHtml(m.group(2)));
                            String name = stripHtml(m.group(2)).trim();
                            String size = stripHtml(m.group(3)).trim();
                            // The id is cut to its first 40 characters, the length of a hex
                            // info-hash. A shorter id makes substring throw, the catch below
                            // swallows it, and no message is sent for that page.
                            searchdata.add(new SearchResult((m.group(1).trim().toUpperCase()).substring(0,40),name.trim()+"|nn|"+"大小"+size+
                                    "  数据来自:磁力蜘蛛"));
                        }
                        Gson gson = new Gson();
                        String strJson = gson.toJson(searchdata);
                        Message msg = new Message();
                        msg.obj= strJson;
                        ciliHandler.sendMessage(msg);
                    }catch (Exception e){

                    }
                }

            });
        }catch (Exception e){
        }
    }

    /**
     * Fetches one result page for the keyword, with the same browser-like headers as searchEclzz.
     */
    private void monova(final String param,  final String page) {
        try{
            String url = "https://monova.org/search?term="+param+"&cat=&sort=1&verified=0&page="+page;

            Request request = new Request.Builder()
                    .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.59 Safari/537.36 115Browser/8.4.0")
                    .addHeader("Accept-Language", "zh-CN,zh;q=0.8")
                    .url(url)
                    .get()//默认就是GET请求，可以不写
                    .build();

            OkHttpClient okHttpClient = new OkHttpClient();

            okHttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    e.getMessage();
                    ciliHandler.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    String responseS = response.body().string();
                    try{
                        // Group 1, the link path after the site's domain, is stored as the hash.
                        // Group 2, the first run of non-space characters on the next line, is the
                        // name. Group 4, the text of the next center-aligned cell, is the size.
                        Pattern p = Pattern.compile("<a href=\"//monova\\.org/([^\"]+)\">\n([^ ]+)[\\s]+([\\S\\s]+?)<td class=\"center-align\">(.+?)</td>", Pattern.MULTILINE|Pattern.DOTALL);
                        Matcher m = p.matcher(responseS);
                        List<Object> searchdata = new ArrayList<Object>();
                        while(m.find()){
                            String name = stripHtml(m.group(2)).trim();
                            String size = stripHtml(m.group(4)).trim();
                            searchdata.add(new SearchResult((m.group(1).trim().toUpperCase()),name.trim()+"|nn|"+"大小"+size+
                                    "  数据来自:monova"));
                        }
                        Gson gson = new Gson();
                        String strJson = gson.toJson(searchdata);
                        Message msg = new Message();
                        msg.obj= strJson;
                        ciliHandler.sendMessage(msg);
                    }catch (Exception e){

                    }

                }

            });

        }catch (Exception e){
        }
    }

    /**
     * Fetches one page sorted by heat, descending. Each match needs, in order: the detail link and
     * name, the heat after the heat label, the size after the size label, and a magnet hash
     * followed by a newline.
     */
    private void searchBtmayi(final String param,final String page) {
        try{

            String url = "https://btmayi.xyz/sousuo/"+param+"-hot-desc-"+page;

            Request request = new Request.Builder()
                    .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/54.0.2840.59 Safari/537.36 115Browser/8.4.0")
                    .addHeader("Accept-Language", "zh-CN,zh;q=0.8")
                    .url(url)
                    .get()//默认就是GET请求，可以不写
                    .build();

            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.getMessage();
                    ciliHandler.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseS = response.body().string();
                    try{
                        Pattern p = Pattern.compile("/detail/([^\"]+)\" target=\"_blank\">(.+?)</a>[\\S\\s]+?活跃热度：(.+?)</b>[\\S\\s]+?文件大小：(.+?)</b>[\\S\\s]+?magnet:\\?xt=urn:btih:([^\"]+)\"\n", Pattern.MULTILINE|Pattern.DOTALL);
                        Matcher m = p.matcher(responseS);
                        List<Object> searchdata = new ArrayList<Object>();
                        while(m.find()){
                            String name = stripHtml(m.group(2)).trim();
                            String hot = stripHtml(m.group(3)).trim();
                            String size = stripHtml(m.group(4)).trim();
                            // The hash is taken from the magnet link in group 5, not from the
                            // detail path in group 1.
                            searchdata.add(new SearchResult((m.group(5).trim().toUpperCase()),name.trim()+"|nn|"+"大小"+size+
                                    "   热度："+hot
                                    +"  数据来自:BMY"));
                        }
                        Gson gson = new Gson();
                        String strJson = gson.toJson(searchdata);
                        Message msg = new Message();
                        msg.obj= strJson;
                        ciliHandler.sendMessage(msg);
                    }catch (Exception e){
                    }
                }
            });
        }catch (Exception e){
        }

    }

    /**
     * Fetches one result page for the keyword. Both the hash and the name come from the magnet
     * links in the page, so no table markup is read.
     */
    private void searchZooqle(final String param, final String page) {
        try{
            String url = "https://zooqle.com/search?pg="+page+"&q="+param+"&v=t";
            Request request = new Request.Builder().url(url)
                    .get()//默认就是GET请求，可以不写
                    .build();
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.getMessage();
                    ciliHandler.sendEmptyMessage(0);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseS = response.body().string();
                    try{
                        Log.d("aaa","response: "+responseS);
                        // The name is the dn value after the site's encoded, bracketed prefix, up
                        // to the next '&'. It is still percent-encoded and is decoded by
                        // getURLDecoderString. A malformed escape makes URLDecoder throw
                        // IllegalArgumentException, and the catch then drops the whole page.
                        Pattern p = Pattern.compile("xt=urn:btih:([\\w]+?)&dn=%5Bzooqle\\.com%5D%20(.+?)&", Pattern.MULTILINE|Pattern.DOTALL);
                        Matcher m = p.matcher(responseS);
                        List<Object> searchdata = new ArrayList<Object>();
                        while(m.find()){
                            System.out.println(stripHtml(m.group(1)));
                            String name = stripHtml(m.group(2)).trim();
                            searchdata.add(new SearchResult((m.group(1).trim().toUpperCase()),getURLDecoderString(name)+"|nn|"+
                                    "数据来自:zooqle"));
                        }
                        Gson gson = new Gson();
                        String strJson = gson.toJson(searchdata);
                        Message msg = new Message();
                        msg.obj= strJson;
                        ciliHandler.sendMessage(msg);
                    }catch (Exception e){
                    }
                }
            });
        }catch (Exception e){
        }
    }

    /**
     * Fetches one seeder-sorted result page. Each match starts at a magnet link and runs lazily to
     * the next hidden-touch table cell, which supplies the size.
     */
    private void skytorrents(final String param, final String page) {
        try{
            String url = "https://www.skytorrents.lol/?query="+param+"&sort=seeders&page="+page;
            Request request = new Request.Builder().url(url)
                    .get()//默认就是GET请求，可以不写
                    .build();
            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.getMessage();
                    ciliHandler.sendEmptyMessage(0);
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseS = response.body().string();
                    try{
                        Log.d("aaa","response: "+responseS);
                        // Group 2 is the dn value, decoded like searchZooqle's names. Group 3
                        // skips the rest of the link, and group 4 is the size cell.
                        Pattern p = Pattern.compile("magnet:\\?xt=urn:btih:([\\w]+?)&dn=(.*?)&(.*?)<td class=\"is-hidden-touch\">(.+?)</td>", Pattern.MULTILINE|Pattern.DOTALL);
                        Matcher m = p.matcher(responseS);
                        List<Object> searchdata = new ArrayList<Object>();
                        while(m.find()){
                            System.out.println(stripHtml(m.group(1)));
                            String size = stripHtml(m.group(4)).trim();
                            // stripHtml runs before decoding, so encoded markup survives. For
                            // example, "a%3Cb%3E" is still "a<b>" on screen.
                            searchdata.add(new SearchResult((m.group(1).trim().toUpperCase()),getURLDecoderString(stripHtml(m.group(2)).trim())+"|nn|"+
                                    "大小:"+size+" 数据来自:SKT"));
                        }
                        Gson gson = new Gson();
                        String strJson = gson.toJson(searchdata);
                        Message msg = new Message();
                        msg.obj= strJson;
                        ciliHandler.sendMessage(msg);
                    }catch (Exception e){
                    }
                }
            });
        }catch (Exception e){
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and handleMessage runs there, where touching listems, the adapter and the dialog is
     * allowed. Each message holds either one page's JSON array or nothing, from a failed request.
     */
    private Handler ciliHandler = new Handler() {

        @Override

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies to requests sent before the screen closed leave it and its dialog alone.
            if(isDestroyed())return;
            String jsonStr =  (String) msg.obj;
            // A failed request sends no JSON. The first failure while the loading dialog is up
            // tells the user; the dialog is then dismissed below.
            if(jsonStr==null && PDloading.isShowing())Toast.makeText(getApplicationContext(),"连接网站失败，请检查网络",Toast.LENGTH_SHORT).show();
            try{
                JsonParser parser = new JsonParser();
                // No JSON, bad JSON or a missing field ends the loop. Rows added before the failure
                // stay, and the rest of that batch is dropped.
                JsonArray jsonArr = parser.parse(jsonStr).getAsJsonArray();
                // Rows keep arrival order, so results from quicker sites and pages are listed
                // first.
                for(JsonElement js:jsonArr){
                    JsonObject jsb = js.getAsJsonObject();
                    String hash = jsb.get("hash").getAsString();
                    // checkHash both tests and records, so a hash repeated within one batch is
                    // also added only once.
                    if(!checkHash(hash)){
                        // "|nn|" becomes a line break. For example, "Name|nn|大小1 GB  数据来自:SKT"
                        // shows the name on one line and the size and source on the next.
                        Map<String, Object> listem = new HashMap<String, Object>();
                        // The "info" and "hash" keys are the field names of SearchResult as Gson
                        // writes them.
                        listem.put("info", jsb.get("info").getAsString().replace("|nn|", "\n"));
                        listem.put("hash", jsb.get("hash").getAsString());
                        listems.add(listem);
                    }
                }
            }catch (Exception e){
            }
            // Runs for every batch and every failed request, so the first reply from any site
            // closes the loading dialog.
            PDloading.dismiss();
            simplead.notifyDataSetChanged();//这句话说明如下：
            //每次获取到新数据，并且将数据添加到ListView上时
            //Android程序不会自动更新ListView数据，
            //需要手动调用simplead.notifyDataSetChanged（）提醒使用的SimpleAdapter更新
        }
    };

    /**
     * Returns true when the hash was seen before; otherwise records it and returns false. Because
     * of that side effect, call it only once per row. The lookup is a linear scan using
     * String.equals, so case matters, which is why the parsers upper-case first.
     */
    private boolean checkHash(String hashS) {

        if(hashList.contains(hashS)){
            Log.d("aaa","存在: "+hashS);

            return true;
        }else{
            hashList.add(hashS);
            Log.d("aaa","不存在: "+hashS);

            return false;
        }
    }
    /**
     * Paragraph tags with attributes and br tags become CRLF before the catch-all tag rule runs,
     * which would otherwise delete them. Any entity of the form '&', one character, "dquo;" (such
     * as &ldquo; or &rdquo;) becomes a plain quote, and &nbsp; becomes a space. For example,
     * "a<br/>b&nbsp;<i>c</i>" becomes "a\r\nb c". A bare <p> has no space, so it is simply
     * removed.
     */
    public static String stripHtml(String content) {
        // <p>段落替换为换行
        content = content.replaceAll("<p .*?>", "\r\n");
        //<br><br/>替换为换行
        content = content.replaceAll("<br\\s*/?>", "\r\n");
        //去掉其它的<>之间的东西
        content = content.replaceAll("\\<.*?>", "");
        //清除多余的html编码
        content = content.replaceAll("&.dquo;", "\"");
        content = content.replaceAll("&nbsp;", " ");
        return content;
    }

    private class ResultClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The item is the row map from listems. The cast is unchecked, and "hash" holds the
            // String stored by ciliHandler.
            HashMap<String, String> selectedRow =
                    (HashMap<String, String>) parent.getItemAtPosition(position);
            infohash = selectedRow.get("hash");
            final String[] items = menu;
            AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Labels are compared in this order, so if jsxzname equals an earlier label,
                    // the earlier action wins. A label matching no branch only closes the dialog.
                    if("打开".equals(items[which])) {
                        open();
                    }else if("复制链接".equals(items[which])) {
                        copy();
                    }else if(jsxzname.equals(items[which])) {
                        openjsxz();
                    }else if("迅雷下载".equals(items[which])) {
                        openxunlei();
                    }else if("其他下载".equals(items[which])) {
                        open();
                    }
                }
            });
            AlertDialog actionDialog = builder.create();
            actionDialog.show();
        }
    }

    /**
     * Lets the system pick any app that handles the magnet URI built from infohash. When none is
     * installed, startActivity throws ActivityNotFoundException and the toast reports it.
     */
    public void open() {
        try{
            Uri uri = Uri.parse("magnet:?xt=urn:btih:"+infohash);
            Intent intent  = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory("android.intent.category.DEFAULT");
            startActivity(intent);
        }catch (Exception e){
            Toast.makeText(getApplicationContext(),"手机内没有打开磁力链接的软件",Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Puts the same magnet URI on the clipboard as plain text, replacing what was there.
     */
    public void copy() {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", "magnet:?xt=urn:btih:" + infohash);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(getApplicationContext(), "下载地址已经复制到剪贴板中",
                    Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "复制下载地址失败",
                    Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Wraps the magnet URI as "AA" + URI + "ZZ", Base64-encodes it on one line and appends the
     * result to the scheme prefix. NO_WRAP keeps newlines out of the URI. For hash H, the encoded
     * text is "AAmagnet:?xt=urn:btih:HZZ".
     */
    public void openxunlei() {
        try{
            String enc="AA"+"magnet:?xt=urn:btih:"+infohash+"ZZ";
            Uri uri = Uri.parse("thunder://"+Base64.encodeToString(enc.getBytes(), Base64.NO_WRAP));
            Intent intent  = new Intent(Intent.ACTION_VIEW,uri);
            intent.addCategory("android.intent.category.DEFAULT");
            startActivity(intent);
        }catch (Exception e){
            Toast.makeText(getApplicationContext(),"手机中未安装迅雷",Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Sends the magnet URI to one named activity instead of letting the system choose. If it can't
     * be started, the catch offers to install the app.
     */
    public void openjsxz() {
        try{
            Uri uri = Uri.parse("magnet:?xt=urn:btih:"+infohash);
            Intent intent  = new Intent(Intent.ACTION_VIEW, uri);
            intent.addCategory("android.intent.category.DEFAULT");
            intent.setClassName(jsxzbm,jsxzbmm);
            startActivity(intent);

        }catch (Exception e){

            AlertDialog alertDialog = new AlertDialog.Builder (this)

                    .setMessage("需要安装第三方下载工具APP，是否安装？")

                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setPositiveButton("下载安装", new DialogInterface.OnClickListener()  {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            ApplicationInfo appInfo = null;
                            try {
                                appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }

                            // 获取渠道号
                            channleid = appInfo.metaData.getInt("UMENG_CHANNEL");
                            Log.d("aaa","渠道号："+channleid);

                            Uri uri = Uri.parse(jsxzdurl+"?from="+channleid);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            // Checking resolveActivity first avoids an exception when nothing can
                            // open the page, and shows a toast instead.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                Toast.makeText(SearchActivity.this,"弹出下载APP失败",Toast.LENGTH_SHORT).show();
                            }

                        }

                    })
                    .create();

            //取消对话框时关闭当前页面
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });

            // Touching outside no longer cancels. The back key still cancels, which also closes
            // this screen through onCancel. The negative button only dismisses, so the screen
            // stays.
            alertDialog.setCanceledOnTouchOutside(false);

            alertDialog.show();

        }
    }

    /**
     * Built in each response callback with the upper-cased hash and an info string of name,
     * "|nn|", then size and source text. Gson writes it as {"hash":…,"info":…}.
     */
    public class SearchResult{
        public String hash;
        public String info;
        public SearchResult(String hash,String info){
            this.hash = hash;
            this.info = info;
        }
    }

    /**
     * Decodes a percent-encoded UTF-8 string, with '+' becoming a space; null gives an empty
     * string. For example, "a%20b+c" becomes "a b c". A malformed escape throws
     * IllegalArgumentException, which isn't caught here and reaches the caller.
     */
    public static String getURLDecoderString(String str) {
        String result = "";
        if (null == str) {
            return "";
        }
        try {
            result = URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

}
