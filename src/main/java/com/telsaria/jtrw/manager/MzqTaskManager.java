/*
 * Serves as the entry point that callers configure through chained setters and then use either to
 * open the task web screen or to fetch task data. Credentials and user identity are written
 * through to the UserInfo singleton. Changing a stored appId, appSecret or user ID clears
 * UserCache and resets the static SdkInitializer flags. Each load method lazily builds one
 * SdkInitializer with this object as its InitCallback and passes it a string tag; onInitSuccess
 * then maps that tag to a private request method. Those requests run on ThreadPool, post the
 * paging and filter fields held here to the backend, and relay results to the registered
 * IApiDataCallBack on the main thread or the worker thread, as chosen.
 */
package com.telsaria.jtrw.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.telsaria.jtrw.impl.IMzqEntrance;
import com.telsaria.jtrw.impl.MzqPrivacyConfig;
import com.telsaria.jtrw.mzqjtrw.activity.MzqJtrwWebActivity;
import com.telsaria.jtrw.mzqjtrw.impl.IApiDataCallBack;
import com.telsaria.jtrw.user.UserInfo;
import com.alnenix.hx.ApiUrl;
import com.alnenix.hx.CommonUtils;
import com.alnenix.hx.InitCallback;
import com.alnenix.hx.PrivacyConfigHolder;
import com.alnenix.hx.RequestCallback;
import com.alnenix.hx.SdkInitializer;
import com.alnenix.hx.SdkInitializerContract;
import com.alnenix.hx.ThreadPool;
import com.alnenix.hx.UserCache;

import java.util.HashMap;

/**
 * 任务中心入口
 */
public class MzqTaskManager implements IMzqEntrance, InitCallback {
    /**
     * Copies of the credentials last passed to the setters. checkConfig validates these fields,
     * while the requests read the persisted values from UserInfo instead.
     */
    private String appId;
    private String appSecret;
    private String thirdUserId;
    private String gaId;
    private String oaId;
    /**
     * The context given at construction. When it is an Activity, openTask and openTaskDetails
     * start the web screen for a result; otherwise a new-task flag is added.
     */
    private Context context;
    /**
     * Filter values sent only by loadOrderList. They stay at the int default of zero until set,
     * and an unset orderType is concatenated as the text null.
     */
    private int collectionId;
    private int oldFlag;
    private String orderType;
    private int platformId;
    private int sortStyle;
    /**
     * Read only by loadMyTaskMission.
     */
    private int submitStatus;
    /**
     * Paging values sent both as query parameters and in the body of the list and record requests.
     * current starts at 1 and size at 10.
     */
    private int current=1;
    private int size=10;
    /**
     * Defaults to agreed, so checkConfig passes this step until agreePrivacyStrategy(false) is
     * called.
     */
    private boolean agreePrivacyStrategy = true;
    /**
     * Chooses whether request results are delivered through a main-looper Handler or directly on
     * the thread that runs the RequestCallback.
     */
    private boolean runInUiThread = true;

    /**
     * Values put in the taskType extra for MzqJtrwWebActivity: 1 by openTask and openMyTask, 2 by
     * releaseTask and openMyReleaseTask.
     */
    public static final int TASK_TYPE_TASK = 1;
    public static final int TASK_TYPE_RELEASE = 2;


    /**
     * Receiver of all results. release clears it, and every request callback checks it for null,
     * again inside the posted Runnable, because release may run in between.
     */
    private IApiDataCallBack mIApiDataCallBack;
    /**
     * Created on the first load call and reused afterwards. It is built with this manager as its
     * InitCallback.
     */
    private SdkInitializerContract mzqUserPresent;

    /**
     * A null context leaves the field null, so the open and load paths that test context do
     * nothing.
     */
    public MzqTaskManager(Context context) {
        if (context==null)return;
        this.context = context;
    }


    /**
     * Lazy creation keeps a single initializer per manager, however many load methods are called.
     */
    private void initPresent() {
        if (mzqUserPresent == null) {
            mzqUserPresent = new SdkInitializer(this);
        }
    }

    /*
     * 释放资源，建议接口调用完毕后调用
     * */
    @Override
    public void release() {
        // Clears the listener field of the shared initializer and then the data callback, so late
        // request results are dropped by the null checks in the handlers.
        if (mzqUserPresent != null) {
            ((SdkInitializer) mzqUserPresent).listener = null;
        }
        mIApiDataCallBack=null;
    }
    /*
     * 设置接口调用返回数据回调
     * */
    @Override
    public IMzqEntrance setApiDataCallBackListener(IApiDataCallBack callBack) {
        // Returns this so configuration calls can be chained.
        this.mIApiDataCallBack = callBack;
        return this;
    }

    /**
     * @param runInUiThread 数据回调方式：true=UI线程回调，false=子线程回调
     */
    @Override
    public IMzqEntrance setRunInUiThread(boolean runInUiThread) {
        this.runInUiThread = runInUiThread;
        return this;
    }

    /**
     * 设置页码数
     */
    @Override
    public IMzqEntrance setPage(int current) {
        // Page numbers below 1 are raised to 1; for example, setPage(0) and setPage(-3) both store
        // 1.
        if (current<1){
            current=1;
        }
        this.current = current;
        return this;
    }

    /**
     * 页面条数
     */
    @Override
    public IMzqEntrance setPageSize(int size) {
        // Stored as given and sent as size in both the query and the body.
        this.size = size;
        return this;
    }
    /**
     * 填写合作方应用的appId(必填)
     */
    @Override
    public IMzqEntrance setAppId(String appId) {
        // Reads the persisted value before overwriting it, so a change can be detected. With A
        // stored and B passed, the cache is cleared; a first call with nothing stored, or an empty
        // new value, skips the reset and only persists.
        String oldAppId = UserInfo.getInstance().getAppId(context.getApplicationContext());
        this.appId = appId;
        //配置变化时清除缓存并重置初始化状态
        if (CommonUtils.isNotEmpty(appId)&&CommonUtils.isNotEmpty(oldAppId)){
            if (!appId.equals(oldAppId)){
                UserCache.clear(context);
                // Both static flags are reset, so the shared initialization state starts over for
                // the new account values.
                SdkInitializer.initedUser=false;
                SdkInitializer.initedTask=false;
            }
        }
        // Persisted even when empty, so an empty appId overwrites the stored one without
        // triggering the reset.
        UserInfo.getInstance().setAppId(context.getApplicationContext(),appId);
        return this;
    }

    /**
     * 填写分配给合作方的appSecret(必填)
     */
    @Override
    public IMzqEntrance setAppSecret(String appSecret) {
        // Same compare-then-reset rule as setAppId, applied to the stored appSecret.
        String oldAppSecret = UserInfo.getInstance().getAppSecret(context.getApplicationContext());
        this.appSecret = appSecret;
        //配置变化时清除缓存并重置初始化状态
        if (CommonUtils.isNotEmpty(appSecret)&&CommonUtils.isNotEmpty(oldAppSecret)){
            if (!this.appSecret.equals(oldAppSecret)){
                UserCache.clear(context);
                SdkInitializer.initedUser=false;
                SdkInitializer.initedTask=false;
            }
        }
        UserInfo.getInstance().setAppSecret(context.getApplicationContext(),appSecret);
        return this;
    }

    /**
     * 填写合作方平台自己的用户ID(必填)
     */
    @Override
    public IMzqEntrance setUserId(String thirdUserId) {
        // Same compare-then-reset rule, applied to the partner's user ID; switching users clears
        // the cache of the previous one.
        String oldThirdUserId = UserInfo.getInstance().getThirdUserId(context.getApplicationContext());
        this.thirdUserId = thirdUserId;
        //配置变化时清除缓存并重置初始化状态
        if (CommonUtils.isNotEmpty(thirdUserId)&&CommonUtils.isNotEmpty(oldThirdUserId)){
            if (!this.thirdUserId.equals(oldThirdUserId)){
                UserCache.clear(context);
                SdkInitializer.initedUser=false;
                SdkInitializer.initedTask=false;
            }
        }
        UserInfo.getInstance().setThirdUserId(context.getApplicationContext(),thirdUserId);
        return this;
    }

    /**
     * 填写广告ID（选填）
     */
    @Override
    public IMzqEntrance setGaid(String gaId) {
        // Optional identifiers are stored without comparison, so changing them never clears the
        // cache or the init flags.
        this.gaId = gaId;
        UserInfo.getInstance().setGaId(context.getApplicationContext(),gaId);
        return this;
    }

    /**
     * 填写OAID（选填）
     */
    @Override
    public IMzqEntrance setOaId(String oaId) {
        this.oaId = oaId;
        UserInfo.getInstance().setOaId(context.getApplicationContext(),oaId);
        return this;
    }

    /**
     * 是否启用前台服务
     */
    @Override
    public IMzqEntrance setForegroundService(boolean enabledForegroundService) {
        // Written to UserInfo without a context, unlike the other persisted values.
        UserInfo.getInstance().setEnabledForegroundService(enabledForegroundService);
        return this;
    }

    /**
     * 设置微信appId
     */
    @Override
    public IMzqEntrance setWxAppId(String wxAppId) {
        UserInfo.getInstance().setWxAppId(context.getApplicationContext(),wxAppId);
        return this;
    }
    /**
     * 设置用户头像
     */
    @Override
    public IMzqEntrance setHeadPortrait(String headPortrait) {
        // Profile fields are only persisted here; none of the requests in this class send them.
        UserInfo.getInstance().setHeadPortrait(context.getApplicationContext(),headPortrait);
        return this;
    }

    /**
     * 设置用户昵称
     */
    @Override
    public IMzqEntrance setNickName(String nickName) {
        UserInfo.getInstance().setNickName(context.getApplicationContext(),nickName);
        return this;
    }

    /**
     * 任务集合id
     */
    @Override
    public IMzqEntrance setTaskCollectionId(int collectionId) {
        // Held only on this instance and read when loadOrderList builds its body.
        this.collectionId = collectionId;
        return this;
    }

    /**
     * 刷新方式
     */
    @Override
    public IMzqEntrance setTaskOldFlag(int oldFlag) {
        this.oldFlag = oldFlag;
        return this;
    }

    /**
     * 任务发布平台种类
     */
    @Override
    public IMzqEntrance setTaskOrderType(String orderType) {
        // Kept as a String and sent through string concatenation, so a null value arrives as the
        // text null.
        this.orderType = orderType;
        return this;
    }

    /**
     * 任务所属平台
     */
    @Override
    public IMzqEntrance setTaskPlatformId(int platformId) {
        this.platformId = platformId;
        return this;
    }

    /**
     * 单价排序
     */
    @Override
    public IMzqEntrance setTaskSortStyle(int sortStyle) {
        this.sortStyle = sortStyle;
        return this;
    }

    /**
     * 提交状态
     */
    @Override
    public IMzqEntrance setTaskSubmitStatus(int submitStatus) {
        // Used only as the submitStatus filter of the task record request.
        this.submitStatus = submitStatus;
        return this;
    }


    /**
     * 描述:  打开指定链接页面
     */
    @Override
    public void openTaskDetails(String url) {
        // Opens the given url without calling checkConfig; a null url becomes the text null
        // through the concatenation.
        Intent intent = new Intent(context, MzqJtrwWebActivity.class);
        intent.putExtra("url",""+url);
        // startActivityForResult needs an Activity. Any other context needs FLAG_ACTIVITY_NEW_TASK
        // to start an activity outside an existing task.
        if (context instanceof Activity)
            ((Activity) context).startActivityForResult(intent, 0);
        else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Validates the configuration first, showing a toast and returning on failure, then opens the
     * web screen in task mode with request code 0.
     */
    @Override
    public void openTask() {
        if (!checkConfig()) return;
        Intent intent = new Intent(context, MzqJtrwWebActivity.class);
        intent.putExtra("taskType", TASK_TYPE_TASK);
        if (context instanceof Activity)
            ((Activity) context).startActivityForResult(intent, 0);
        else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Same as openTask with isMyTask set, but it uses startActivity even from an Activity, so no
     * result comes back.
     */
    @Override
    public void openMyTask() {
        if (!checkConfig()) return;
        Intent intent = new Intent(context, MzqJtrwWebActivity.class);
        intent.putExtra("taskType", TASK_TYPE_TASK);
        intent.putExtra("isMyTask", true);
        if (context instanceof Activity)
            context.startActivity(intent);
        else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    //打开发布任务页面
    @Override
    public void releaseTask() {
        // The null check repeats the one inside checkConfig, so either way nothing opens without a
        // context.
        if (context == null) return;
        if (!checkConfig()) return;
        Intent intent = new Intent(context, MzqJtrwWebActivity.class);
        // Release mode with isMyTask unset opens the publishing page rather than the user's own
        // releases.
        intent.putExtra("taskType", TASK_TYPE_RELEASE);
        if (context instanceof Activity)
            context.startActivity(intent);
        else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 跳转到我的发布
     */
    @Override
    public void openMyReleaseTask() {
        // Like releaseTask, but with isMyTask set to true.
        if (context == null) return;
        if (!checkConfig()) return;
        Intent intent = new Intent(context, MzqJtrwWebActivity.class);
        intent.putExtra("taskType", TASK_TYPE_RELEASE);
        intent.putExtra("isMyTask", true);
        if (context instanceof Activity)
            context.startActivity(intent);
        else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    //初始化完成后加载任务列表
    @Override
    public void loadTaskList() {
        // Each load only starts initialization. The actual request runs from onInitSuccess when
        // the initializer reports back with the same tag string.
        initPresent();
        ((SdkInitializer) mzqUserPresent).init(context, "loadTaskList", TASK_TYPE_TASK);
    }

    //初始化完成后加载任务记录
    @Override
    public void loadMyTaskRecode() {
        // The tag must match a case in onInitSuccess exactly, or initialization completes without
        // any request.
        initPresent();
        ((SdkInitializer) mzqUserPresent).init(context, "loadMyTaskRecode", TASK_TYPE_TASK);
    }

    //初始化完成后加载任务类型
    @Override
    public void loadCollectionList() {
        initPresent();
        ((SdkInitializer) mzqUserPresent).init(context, "loadCollectionList", TASK_TYPE_TASK);
    }

    //初始化完成后加载进行中的任务
    @Override
    public void loadApplyingTask() {
        initPresent();
        ((SdkInitializer) mzqUserPresent).init(context, "loadApplyingTask", TASK_TYPE_TASK);
    }

    /**
     * 获取任务列表
     */
    private void loadOrderList() {
        // Without a callback there is nowhere to deliver data, so no request is made at all.
        if (mIApiDataCallBack == null) return;
        if (context == null) return;
        // Fields are read when the ThreadPool task runs, not when this method is called. A setter
        // called in between therefore changes what is sent.
        ThreadPool.execute(() -> {
            HashMap<String, Object> params = new HashMap<>();
            String url = ApiUrl.build("/order/api/order/general-order/getOrderListNew");
            HashMap<String, Object> sign = new HashMap<>();
            // Paging goes into the URL through appendParams and into the body; for example, page 2
            // with size 10 adds current 2 and size 10 to both.
            sign.put("current", current);
            sign.put("size", size);
            url = CommonUtils.appendParams(url, sign);
            // Credentials come from UserInfo rather than the fields, so values persisted earlier
            // are sent even by a fresh manager.
            params.put("appId", UserInfo.getInstance().getAppId(context));
            params.put("appSecret", UserInfo.getInstance().getAppSecret(context));
            params.put("thirdUserId", UserInfo.getInstance().getThirdUserId(context));
            params.put("userId", UserInfo.getInstance().getUserId(context));
            params.put("collectionId", collectionId);
            params.put("oldFlag", oldFlag);
            params.put("orderType", "" + orderType);
            params.put("platformId", platformId);
            params.put("sortStyle", sortStyle);
            params.put("current", current);
            params.put("size", size);
            // The cursor is always sent as 0; paging relies on current and size.
            params.put("cursor", 0);
            CommonUtils.post(context, params, url, new RequestCallback() {
                @Override
                public void onSuccess(int code, String strJson) {
                    // Checked here and again inside the posted Runnable, because release can clear
                    // the callback between posting and running.
                    if (mIApiDataCallBack == null)return;
                    if (runInUiThread){
                        // A new main-looper Handler per response delivers the result on the UI
                        // thread.
                        new Handler(Looper.getMainLooper()).post(() -> { if (mIApiDataCallBack != null) mIApiDataCallBack.onSuccess(code,strJson); });
                    }else {
                        mIApiDataCallBack.onSuccess(code,strJson);
                    }
                    // An empty body is still delivered to the caller, then logged under key 10005
                    // together with the returned code.
                    if (!CommonUtils.isNotEmpty(strJson)){
                        CommonUtils.saveErrorLog(context,"10005",""+code);
                    }
                }

                @Override
                public void onError(int state, String message, String strJson) {
                    if (mIApiDataCallBack == null)return;
                    if (runInUiThread){
                        // Errors that carry a body are delivered through onSuccess with the state
                        // code, so callers tell them apart from successes by the code.
                        new Handler(Looper.getMainLooper()).post(() -> { if (mIApiDataCallBack != null) mIApiDataCallBack.onSuccess(state,strJson); });
                    }else {
                        mIApiDataCallBack.onSuccess(state,strJson);
                    }
                    if (!CommonUtils.isNotEmpty(strJson)){
                        CommonUtils.saveErrorLog(context,"10005",""+state);
                    }
                }


                @Override
                public void onFailure(int code, String msg, String data, Exception exception) {
                    if (mIApiDataCallBack == null)return;
                    if (runInUiThread){
                        // Failures pass the exception with an empty message; code, msg and data go
                        // only to the error log.
                        new Handler(Looper.getMainLooper()).post(() -> { if (mIApiDataCallBack != null) mIApiDataCallBack.onFailure(exception,""); });
                    }else {
                        mIApiDataCallBack.onFailure(exception,"");
                    }
                    CommonUtils.saveErrorLog(context,"10005",code+"-"+msg+"-"+data);
                }

            });
        });

    }

    /**
     * 获取任务类型
     */
    private void loadTaskTypes() {
        // Sends only the four identity fields, with no paging or filters.
        if (mIApiDataCallBack == null) return;
        if (context == null) return;
        ThreadPool.execute(() -> {
            HashMap<String, Object> params = new HashMap<>();
            String url = ApiUrl.build("/order/api/order/order-type-collection/getCollection");
            params.put("appId", UserInfo.getInstance().getAppId(context));
            params.put("appSecret", UserInfo.getInstance().getAppSecret(context));
            params.put("thirdUserId", UserInfo.getInstance().getThirdUserId(context));
            params.put("userId", UserInfo.getInstance().getUserId(context));
            CommonUtils.post(context, params, url, new RequestCallback() {
                @Override
                public void onSuccess(int code, String strJson) {
                    if (mIApiDataCallBack == null)return;
                    if (runInUiThread){
                        new Handler(Looper.getMainLooper()).post(() -> { if (mIApiDataCallBack != null) mIApiDataCallBack.onSuccess(code,strJson); });
                    }else {
                        mIApiDataCallBack.onSuccess(code,strJson);
                    }
                    if (!CommonUtils.isNotEmpty(strJson)){
                        // Logged under 10004, so entries from this request are kept apart from the
                        // list request's 10005.
                        CommonUtils.saveErrorLog(context,"10004",""+code);
                    }
                }

                @Override
                public void onError(int state, String message, String strJson) {
                    if (mIApiDataCallBack == null)return;
                    if (runInUiThread){
                        new Handler(Looper.getMainLooper()).post(() -> { if (mIApiDataCallBack != null) mIApiDataCallBack.onSuccess(state,strJson); });
                    }else {
                        mIApiDataCallBack.onSuccess(state,strJson);
                    }
                    if (!CommonUtils.isNotEmpty(strJson)){
                        CommonUtils.saveErrorLog(context,"10004",""+state);
                    }
                }


                @Override
                public void onFailure(int code, String msg, String data, Exception exception) {
                    if (mIApiDataCallBack == null)return;
                    if (runInUiThread){
                        new Handler(Looper.getMainLooper()).post(() -> { if (mIApiDataCallBack != null) mIApiDataCallBack.onFailure(exception,""); });
                    }else {
                        mIApiDataCallBack.onFailure(exception,"");
                    }
                    CommonUtils.saveErrorLog(context,"10004",code+"-"+msg+"-"+data);
                }
            });
        });
    }

    /**
     * 获取申请中了，正在进行中的任务
     */

    public void loadApplyingOrder() {
        // Public, unlike the other request methods, so it can also be called directly without
        // going through initialization.
        if (mIApiDataCallBack == null) return;
        if (context == null) return;
        ThreadPool.execute(() -> {
            HashMap<String, Object> params = new HashMap<>();
            String url = ApiUrl.build("/order/api/mission/mission-record/getMyApplyMission");
            params.put("appId", UserInfo.getInstance().getAppId(context));
            params.put("appSecret", UserInfo.getInstance().getAppSecret(context));
            params.put("thirdUserId", UserInfo.getInstance().getThirdUserId(context));
            params.put("userId", UserInfo.getInstance().getUserId(context));
            CommonUtils.post(context, params, url, new RequestCallback() {
                @Override
                public void onSuccess(int code, String strJson) {
                    if (mIApiDataCallBack == null)return;
                    if (runInUiThread){
                        new Handler(Looper.getMainLooper()).post(() -> { if (mIApiDataCallBack != null) mIApiDataCallBack.onSuccess(code,strJson); });
                    }else {
                        mIApiDataCallBack.onSuccess(code,strJson);
                    }
                    if (!CommonUtils.isNotEmpty(strJson)){
                        // Empty bodies from this request are logged under 10006.
                        CommonUtils.saveErrorLog(context,"10006",""+code);
                    }
                }

                @Override
                public void onError(int state, String message, String strJson) {
                    if (mIApiDataCallBack == null)return;
                    if (runInUiThread){
                        new Handler(Looper.getMainLooper()).post(() -> { if (mIApiDataCallBack != null) mIApiDataCallBack.onSuccess(state,strJson); });
                    }else {
                        mIApiDataCallBack.onSuccess(state,strJson);
                    }
                    if (!CommonUtils.isNotEmpty(strJson)){
                        CommonUtils.saveErrorLog(context,"10006",""+state);
                    }
                }

                @Override
                public void onFailure(int code, String msg, String data, Exception exception) {
                    if (mIApiDataCallBack == null)return;
                    if (runInUiThread){
                        new Handler(Looper.getMainLooper()).post(() -> { if (mIApiDataCallBack != null) mIApiDataCallBack.onFailure(exception,""); });
                    }else {
                        mIApiDataCallBack.onFailure(exception,"");
                    }
                    CommonUtils.saveErrorLog(context,"10006",code+"-"+msg+"-"+data);
                }
            });
        });
    }

    //获取任务记录
    private void loadMyTaskMission() {
        // Same guards as the other requests: no callback or no context means nothing is sent.
        if (mIApiDataCallBack == null) return;
        if (context == null) return;
        ThreadPool.execute(() -> {
            HashMap<String, Object> params = new HashMap<>();
            String url = ApiUrl.build("/order/api/mission/mission-record/missionRecordQueryByUser");
            HashMap<String, Object> sign = new HashMap<>();
            sign.put("current", current);
            sign.put("size", size);
            url = CommonUtils.appendParams(url, sign);
            params.put("appId", UserInfo.getInstance().getAppId(context));
            params.put("appSecret", UserInfo.getInstance().getAppSecret(context));
            params.put("thirdUserId", UserInfo.getInstance().getThirdUserId(context));
            params.put("userId", UserInfo.getInstance().getUserId(context));
            // Only submitStatus is sent as a filter here; the list filters of loadOrderList are
            // not included.
            params.put("submitStatus", submitStatus);
            params.put("current", current);
            params.put("size", size);
            params.put("cursor", 0);
            CommonUtils.post(context, params, url, new RequestCallback() {

                @Override
                public void onSuccess(int code, String strJson) {
                    if (mIApiDataCallBack == null)return;
                    if (runInUiThread){
                        new Handler(Looper.getMainLooper()).post(() -> { if (mIApiDataCallBack != null) mIApiDataCallBack.onSuccess(code,strJson); });
                    }else {
                        mIApiDataCallBack.onSuccess(code,strJson);
                    }
                    if (!CommonUtils.isNotEmpty(strJson)){
                        // Empty bodies from this request are logged under 10007.
                        CommonUtils.saveErrorLog(context,"10007",""+code);
                    }
                }

                @Override
                public void onError(int state, String message, String strJson) {
                    if (mIApiDataCallBack == null)return;
                    if (runInUiThread){
                        new Handler(Looper.getMainLooper()).post(() -> { if (mIApiDataCallBack != null) mIApiDataCallBack.onSuccess(state,strJson); });
                    }else {
                        mIApiDataCallBack.onSuccess(state,strJson);
                    }
                    if (!CommonUtils.isNotEmpty(strJson)){
                        CommonUtils.saveErrorLog(context,"10007",""+state);
                    }
                }

                @Override
                public void onFailure(int code, String msg, String data, Exception exception) {
                    if (mIApiDataCallBack == null)return;
                    if (runInUiThread){
                        new Handler(Looper.getMainLooper()).post(() -> { if (mIApiDataCallBack != null) mIApiDataCallBack.onFailure(exception,""); });
                    }else {
                        mIApiDataCallBack.onFailure(exception,"");
                    }
                    CommonUtils.saveErrorLog(context,"10007",code+"-"+msg+"-"+data);
                }

            });
        });
    }

    /**
     * Dispatches the tag passed to SdkInitializer.init to its request; an empty or unknown tag
     * does nothing.
     */
    @Override
    public void onInitSuccess(String tag) {
        if (!CommonUtils.isNotEmpty(tag)) return;
        switch (tag) {
            case "loadTaskList":
                loadOrderList();
                break;
            case "loadMyTaskRecode":
                loadMyTaskMission();
                break;
            case "loadCollectionList":
                loadTaskTypes();
                break;
            case "loadApplyingTask":
                loadApplyingOrder();
                break;
        }
    }

    /**
     * Init errors are delivered through onSuccess with the state and body, on whatever thread the
     * initializer calls from, because runInUiThread is not applied here.
     */
    @Override
    public void onInitError(int state, String message, String strJson) {
        if (mIApiDataCallBack == null)return;
        mIApiDataCallBack.onSuccess(state,strJson);
    }

    /**
     * Init failures pass the exception with an empty message, also without switching threads.
     */
    @Override
    public void onInitFail(Exception exception, String message) {
        if (mIApiDataCallBack == null)return;
        mIApiDataCallBack.onFailure(exception,"");
    }

    /**
     * Checks privacy consent, then appId, appSecret and userId, and toasts only the first problem.
     * For example, with consent given and appId set but no appSecret, the toast names appSecret.
     * It reads this instance's fields, so values persisted by another manager do not count.
     */
    private boolean checkConfig() {
        if (context == null) return false;
        String message = "";
        if (!agreePrivacyStrategy){
            message="请先阅读并同意app隐私政策内容!";
        }else if (!CommonUtils.isNotEmpty(appId)) {
            message = "未配置appId";
        } else if (!CommonUtils.isNotEmpty(appSecret)) {
            message = "未配置appSecret";
        } else if (!CommonUtils.isNotEmpty(thirdUserId)) {
            message = "未配置userId";
        } else {
            return true;
        }
        CommonUtils.showToast(context, message);
        return false;
    }

    /**
     * agreePrivacyStrategy：表示是否同意隐私政策，设置true时：表示同意隐私政策
     */
    @Override
    public IMzqEntrance agreePrivacyStrategy(boolean agreePrivacyStrategy) {
        // Kept on this instance for checkConfig and also persisted in UserInfo.
        this.agreePrivacyStrategy = agreePrivacyStrategy;
        UserInfo.getInstance().setAgreePrivacyStrategy(context.getApplicationContext(),this.agreePrivacyStrategy);
        return this;
    }

    /**
     * 配置隐私信息
     * */
    @Override
    public IMzqEntrance setPrivacyConfig(MzqPrivacyConfig config) {
        // Stored in a static holder, so it applies beyond this manager instance.
        PrivacyConfigHolder.config=config;
        return this;
    }

    /**
     * 是否启用X5内核
     */
    @Override
    public IMzqEntrance enabledX5Core(boolean x5Core) {
        // Also a static flag, shared by every manager instance.
        X5Helper.enabledX5=x5Core;
        return this;
    }

    @Override
    public String getMzqId() {
        // Returns an empty string when the manager was built with a null context.
        if (context==null)return "";
        return CommonUtils.getMzqId(context.getApplicationContext());
    }
}
