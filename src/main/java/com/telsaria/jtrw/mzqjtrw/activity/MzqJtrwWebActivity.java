/*
 * Hosts a task page in a web view. onCreate reads url, taskType and isMyTask from the launching
 * Intent and styles the status bar from that url's query parameters. It then builds the web view
 * through X5Helper, wires its client, chrome and key callbacks, and starts SdkInitializer with
 * this activity as its InitCallback. No page is loaded until onInitSuccess, which swaps url for
 * one chosen from UserInfo, loads it and attaches the view to fl_web once. onDestroy undoes the
 * setup: it unregisters the local receiver, detaches the initializer, destroys the web view and
 * restores the earlier uncaught-exception handler.
 */
package com.telsaria.jtrw.mzqjtrw.activity;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.telsaria.jtrw.impl.ChromeClientCallback;
import com.telsaria.jtrw.impl.ClientCallback;
import com.telsaria.jtrw.impl.IWebView;
import com.telsaria.jtrw.impl.OnKeyListener;
import com.telsaria.jtrw.manager.MzqTaskManager;
import com.telsaria.jtrw.manager.X5Helper;
import com.telsaria.jtrw.mzqjtrw.R;
import com.telsaria.jtrw.user.UserInfo;
import com.alnenix.hx.BaseActivity;
import com.alnenix.hx.CleanupTask;
import com.alnenix.hx.CommonUtils;
import com.alnenix.hx.CrashReporter;
import com.alnenix.hx.DownloadConfig;
import com.alnenix.hx.DownloadCore;
import com.alnenix.hx.DownloadDbHelper;
import com.alnenix.hx.DownloadHttpClient;
import com.alnenix.hx.DownloadQueue;
import com.alnenix.hx.InitCallback;
import com.alnenix.hx.SdkInitializer;
import com.alnenix.hx.SdkInitializerContract;
import com.alnenix.hx.SdkState;
import com.alnenix.hx.StatusBarUtils;
import com.alnenix.hx.ToastMaker;

import java.util.List;

public class MzqJtrwWebActivity extends BaseActivity implements InitCallback {
    private FrameLayout fl_web;
    private ProgressBar mProgressBar;

    private String TAG = "MZQTASK";
    private IWebView iWebView;
    //broadcastReceiver
    private LocalBroadcastManager mManager;
    private BroadcastReceiver mReceiver;
    /**
     * Kept so onDestroy can reach the initializer created in onInit and clear its listener.
     */
    private SdkInitializerContract mzqUserPresent;
    /**
     * Set only after a view has been attached to fl_web; from then on onInitSuccess returns at
     * once, so a repeated success does not reload the page.
     */
    private boolean isInitWeb;
    private Context context;
    private String url;
    /**
     * Holds the start url or the latest url offered to shouldOverrideUrlLoading; the error
     * callbacks log only failures whose url equals this value.
     */
    private String redirectUrl;
    public int taskType;     //1=做任务   2=发布任务
    public boolean isMyTask;//0=做任务或发布任务   1 = 我的任务或我的订单

    /**
     * Reads the statusBarColor and hasHead query parameters of url. Without a color the bar is
     * made white with dark icons. A value starting with '#' is parsed, e.g. statusBarColor=#FF0000
     * gives red, while any other value leaves the bar unchanged. hasHead=0 switches to full
     * screen. This runs once with the Intent url and again in onInitSuccess with the url chosen
     * there.
     */
    private void initStatusBar() {
        try {
            // An empty url skips all styling, the white default included.
            if (!CommonUtils.isNotEmpty(url)) {
                return;
            }
            String statusBarColor = CommonUtils.getParam(url, "statusBarColor");
            String hasHead = CommonUtils.getParam(url, "hasHead");
            if (!CommonUtils.isNotEmpty(statusBarColor)) {
                StatusBarUtils.setColor(MzqJtrwWebActivity.this, Color.parseColor("#FFFFFF"));
                StatusBarUtils.setLightStatusBar(getWindow(), true);
            } else {
                if (statusBarColor.startsWith("#")) {
                    StatusBarUtils.setColor(MzqJtrwWebActivity.this, Color.parseColor(statusBarColor));
                }
            }
            if (CommonUtils.isNotEmpty(hasHead) && "0".equals(hasHead)) {
                fullScreen(MzqJtrwWebActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mzq_task_activity_jtrwweb);
        initIntentParams();
        // Must be assigned before initView, which passes context to X5Helper and
        // iWebView.initView; initIntentParams runs earlier and does not read this field.
        context = this;
        /**
         * 初始化 View
         */
        initView();
        Application application = getApplication();
        // one-time setup of the download component
        if (!SdkState.downloaderInitialized) {
            DownloadHttpClient httpClient = new DownloadHttpClient();
            DownloadConfig config = DownloadConfig.instance;
            config.readTimeout = 20000;
            config.connectTimeout = 20000;
            config.userAgent = "PRDownloader";
            config.httpClient = httpClient;
            config.dbHelper = new DownloadDbHelper(application);
            DownloadCore.getInstance().executorSupplier.backgroundTasks.execute(new CleanupTask(30));
            DownloadQueue.initialize();
            SdkState.downloaderInitialized = true;
        }
        CommonUtils.setContext(context);
        /**
         * 初始化接口调用
         */
        onInit();
        /**
         * 初始化广播
         */
        initReceiver();

        // Installs CrashReporter as the process-wide uncaught-exception handler and saves the
        // previous one in defaultHandler. The defaultHandler null check stops a second instance
        // from installing it again, which would overwrite the saved handler with the reporter
        // itself.
        if (CrashReporter.instance == null) {
            CrashReporter.instance = new CrashReporter();
        }
        CrashReporter crashReporter = CrashReporter.instance;
        Context applicationContext = getApplicationContext();
        if (crashReporter.defaultHandler == null) {
            crashReporter.context = applicationContext;
            crashReporter.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(crashReporter);
        }
    }

    public void onInit() {
        /**
         * ---------------------------------------------------------
         * SDK接口初始化
         * ---------------------------------------------------------
         */
        SdkInitializer initializer = new SdkInitializer(this);
        // onInit is the only place mzqUserPresent is assigned, always with an SdkInitializer,
        // which is why onDestroy can cast it back.
        mzqUserPresent = initializer;
        // This activity implements InitCallback, and the result is handled by its onInitSuccess,
        // onInitError and onInitFail methods.
        initializer.init(this, null, taskType);
    }

    private void initIntentParams(){
        Intent intent = getIntent();
        if(intent!=null){
            // Absent extras leave url null, taskType 0 and isMyTask false; initStatusBar runs
            // after url is read because it styles from that value.
            url = intent.getStringExtra("url");
            taskType = intent.getIntExtra("taskType",0);
            isMyTask = intent.getBooleanExtra("isMyTask",false);
            initStatusBar();
        }
    }


    private void initReceiver() {
        // LocalBroadcastManager delivers only broadcasts sent inside this process; onDestroy
        // unregisters the receiver.
        mManager = LocalBroadcastManager.getInstance(this.getApplicationContext());
        mReceiver = new UnbindReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telsaria.jtrw.mzqjtrw.activity.MzqMsgReceiver");
        mManager.registerReceiver(mReceiver, filter);
    }


    @Override
    public void onDestroy() {
        if (mManager != null) {
            if (mReceiver != null) {
                mManager.unregisterReceiver(mReceiver);
            }
        }
        if (mzqUserPresent != null) {
            ((SdkInitializer) mzqUserPresent).listener = null;
        }
        if (iWebView != null) {
            iWebView.destroyWebView();
        }
        // Detaches the reporter and, while it holds one, gives the process back the handler that
        // was there before, so a later onCreate installs it afresh.
        if (CrashReporter.instance == null) {
            CrashReporter.instance = new CrashReporter();
        }
        CrashReporter crashReporter = CrashReporter.instance;
        if (crashReporter.defaultHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(crashReporter.defaultHandler);
        }
        crashReporter.context = null;
        crashReporter.defaultHandler = null;
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewClient() {
        {
            if (iWebView == null) {
                return;
            }
            // The error callbacks log with code 10003, and only for the current redirectUrl. The
            // int-first onReceivedError logs the activity's url field, while the string-first
            // overload logs the failing url.
            iWebView.setWebViewClient(new ClientCallback() {
                @Override
                public void onPageFinished(String url) {
                    if (iWebView != null) {
                        iWebView.onPageFinished(url);
                    }
                }

                @Override
                public void onPageStarted(String url) {
                    if (iWebView != null) {
                        iWebView.onPageStarted(url);
                    }
                }

                @Override
                public void onReceivedError(int errorCode, String description, String failingUrl) {
                    if (CommonUtils.isNotEmpty(failingUrl) && failingUrl.equals(redirectUrl)) {
                        CommonUtils.saveErrorLog(context, "10003", "onReceivedError-2-" + errorCode + "--" + url + "--" + description);
                    }
                }


                @Override
                public void onReceivedError(String description, int errorCode, String failingUrl) {
                    if (CommonUtils.isNotEmpty(failingUrl) && failingUrl.equals(redirectUrl)) {
                        CommonUtils.saveErrorLog(context, "10003", "onReceivedError-1-" + errorCode + "--" + failingUrl + "--" + description);
                    }
                }

                /**
                 * 网页发送http错误时调用
                 * @param url
                 * @param reason
                 * @param statusCode
                 */
                @Override
                public void onReceivedHttpError(String url, String reason, int statusCode) {
                    if (CommonUtils.isNotEmpty(url) && url.equals(redirectUrl)) {
                        // MzqJtrwWebActivity.this.url is needed because the parameter named url
                        // shadows the field.
                        CommonUtils.saveErrorLog(context, "10003", "onReceivedError-2-" + statusCode + "--" + MzqJtrwWebActivity.this.url + "--" + reason);
                    }
                }

                @SuppressLint("QueryPermissionsNeeded")
                @Override
                public boolean shouldOverrideUrlLoading(String url) {
                    // Recorded before the scheme check, so a later error on this navigation passes
                    // the redirectUrl comparison.
                    redirectUrl = url;
                    // Returning false lets the web view load http, https and ftp itself; any other
                    // scheme, such as a custom app link, is handed to an installed activity
                    // through ACTION_VIEW instead.
                    if (url.startsWith("http") || url.startsWith("https") || url.startsWith("ftp")) {
                        return false;
                    } else {
                        try {
                            //其他页面唤端处理
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The activity is started only when something resolves the intent,
                            // which avoids ActivityNotFoundException. True is still returned when
                            // nothing does, so the page never loads that link.
                            List<ResolveInfo> resolveinfo = getPackageManager().queryIntentActivities(intent, 0);
                            if (!resolveinfo.isEmpty()) {
                                startActivity(intent);
                            }
                            return true;
                        } catch (Exception e) {
                            // A parse or launch failure returns false, giving the url back to the
                            // web view.
                            return false;
                        }

                    }
                }
            });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (iWebView != null)
            iWebView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The web view consumes Back first; the activity closes when it declines or there is none.
        if (iWebView == null || !iWebView.onBackPressed()) {
            super.onBackPressed();
        }
    }


    private void setKeyListener() {
        if (iWebView == null) {
            return;
        }
        // On Back key-down the listener steps back through the page history. With no history it
        // returns false, and this listener leaves the event unhandled.
        iWebView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKeyDown(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (iWebView.canGoBack()) {
                        iWebView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void setWebChromeClient() {
        if (iWebView == null) {
            return;
        }
        // Both JS dialog hooks and showFileChooser return false, and openFileChooser is empty, so
        // this activity handles none of them itself.
        iWebView.setWebChromeClient(context, new ChromeClientCallback() {

            @Override
            public boolean onJsAlert(String webView, String message) {
                return false;
            }

            @Override
            public boolean onJsConfirm(String webView, String message) {
                return false;
            }

            @Override
            public void onProgressChanged(int newProgress) {
                ProgressBar myProgressBar = mProgressBar;
                // At 100 the bar is hidden. A lower value shows it again and sets the progress, so
                // a new load after completion brings the bar back.
                if (newProgress == 100) {
                    myProgressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == myProgressBar.getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
                // Activity.setProgress takes 0 to 10000, so a page progress of 45 becomes 4500.
                setProgress(newProgress * 100);
            }


            @Override
            public void openFileChooser(ValueCallback<Uri> callback) {

            }

            @Override
            public boolean showFileChooser(ValueCallback<Uri[]> uploadMsg, Intent intent) {
                return false;
            }
        });
    }

    public void initView() {
        // The container and progress bar are looked up before the callbacks that use mProgressBar
        // are registered. The web view is not yet added to fl_web; that happens in onInitSuccess.
        fl_web = findViewById(R.id.fl_web);
        mProgressBar = findViewById(R.id.myProgressBar);
        iWebView = X5Helper.getIWebView(context);
        if (iWebView == null) {
            return;
        }
        iWebView.initView(context);
        setWebViewClient();
        setWebChromeClient();
        setKeyListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The wrapped web view is paused after the framework call, and onResume mirrors this.
        if (iWebView != null)
            iWebView.lowOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (iWebView != null)
            iWebView.lowOnResume();
    }

    @Override
    public void onInitError(int code, String reason, String body) {
        // Results can arrive off the main thread, so the toast is posted with runOnUiThread.
        // Concatenating with "" shows a null reason as "null" instead of failing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = MzqJtrwWebActivity.this.context;
                String message = "" + reason;
                if (context != null) {
                    try {
                        ToastMaker.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).toast.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public void onInitFail(Exception e, String reason) {
        // Follows the same toast path as onInitError; the exception argument is not shown to the
        // user.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = MzqJtrwWebActivity.this.context;
                String message = "" + reason;
                if (context != null) {
                    try {
                        ToastMaker.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).toast.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public void onInitSuccess(String data) {
        if (isInitWeb) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Intent url is replaced according to the task type. TASK_TYPE_TASK gives the
                // my-mission or do-task url, and TASK_TYPE_RELEASE gives the my-order or
                // public-task url, chosen by isMyTask. Any other type keeps the Intent url.
                if (taskType == MzqTaskManager.TASK_TYPE_TASK) {
                    url = isMyTask ? UserInfo.getInstance().getMyMissionUrl(context) : UserInfo.getInstance().getDoTaskUrl(context);
                } else if (taskType == MzqTaskManager.TASK_TYPE_RELEASE) {
                    url = isMyTask ? UserInfo.getInstance().getMyOrderUrl(context) : UserInfo.getInstance().getPublicTaskUrl(context);
                }
                initStatusBar();
                // Returning here leaves isInitWeb false, so a later success can try the load
                // again.
                if (iWebView == null || url == null) {
                    return;
                }
                // Seeding redirectUrl with the start url lets errors on the first page be logged
                // before any override callback has fired.
                redirectUrl = url;
                iWebView.lowCreate(url);
                iWebView.loadUrl(url);
                // fl_web is emptied first so the view is attached only once. isInitWeb is set only
                // when a view was actually added.
                fl_web.removeAllViews();
                if (iWebView.getWebView() != null) {
                    fl_web.addView(iWebView.getWebView());
                    isInitWeb = true;
                }
            }
        });
    }

    /**
     * 接收调用sdk的widnow广播
     */
    public class UnbindReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a true unBindService extra acts; broadcasts on this action without it are
            // ignored.
            boolean bindservice = intent.getBooleanExtra("unBindService", false);
            if (bindservice && iWebView != null) {
                iWebView.unBindService();
            }
        }
    }
}
