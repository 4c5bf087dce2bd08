/*
 * Registers the SDK user with the backend once per type and stores the task entry URLs it returns.
 * init checks a permission first: write storage on Android Q and later, phone state before Q.
 * initAsync then marks the type as initialised and runs requestUserTask on ThreadPool.
 * requestUserTask posts app credentials and Base64-encoded device parameters to the user save
 * endpoint. On success the callback stores the task info and URLs; on any error it clears that
 * type's flag so a later init can try again.
 */
package com.alnenix.hx;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.telsaria.jtrw.bean.TaskInfo;
import com.telsaria.jtrw.global.Config;
import com.telsaria.jtrw.user.UserInfo;
import com.telsaria.jtrw.utils.JsonUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkInitializer implements SdkInitializerContract {

    /**
     * These static flags are shared by all instances: initedUser covers type 1 and initedTask
     * covers every other type.
     */
    public static boolean initedUser = false;
    public static boolean initedTask = false;
    public InitCallback listener;

    public SdkInitializer(InitCallback listener) {
        this.listener = listener;
    }

    public final void initAsync(Context context, String result, int type, boolean sync) {
        // Setting the flag before the request starts makes a second init during the request return
        // early. The response handlers clear the flag again on failure.
        if (type == 1) {
            initedUser = true;
        } else {
            initedTask = true;
        }
        ThreadPool.execute(() -> requestUserTask(context, type, sync, result));
    }

    public void init(Context context, String result, int type) {
        if (context == null) return;

        boolean sync = true;
        String userId = UserInfo.getInstance().getUserId(context.getApplicationContext());
        // sync true means the caller has not yet been told and waits for the request's result.
        // False means success was already reported from the stored userId, so the request only
        // refreshes the data.
        if (!CommonUtils.isNotEmpty(userId)) {
            sync = true;
        } else { // 已经注册
            sync = false;
            // This runs before the once-only check, so an already registered user gets
            // onInitSuccess on every init call, even when no request follows.
            listener.onInitSuccess(result);
        }

        // 每种类型只初始化一次
        if ((1 == type && initedUser) || (1 != type && initedTask)) {
            // Example: a second init with type 1 after a successful first one stops here, after
            // the early success callback above.
            return;
        }

        // On Q and later, the request goes ahead whether write storage is granted or denied. When
        // permission is missing, context must be an Activity because of the cast.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            // A copy is needed because sync is reassigned above, and the anonymous callback can
            // capture only an effectively final variable.
            boolean mSync = sync;
            if (CommonUtils.hasPermissions(context.getApplicationContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                initAsync(context.getApplicationContext(), result, type, mSync);
                return;
            }
            PermissionManager.getInstance().request((Activity) context, new InitPermissionRequest(), new PermissionCallback() {
                @Override
                public void onGranted(List<String> grantedList) {
                    if (context == null) return;
                    initAsync(context.getApplicationContext(), result, type, mSync);
                }

                @Override
                public void onDenied(List<String> deniedList) {
                    if (context == null) return;
                    initAsync(context.getApplicationContext(), result, type, mSync);
                }
            });
            return;
        }

        // Before Q, phone-state permission is required. Denial only shows a toast, and the flag
        // stays unset, so a later init can ask again.
        if (CommonUtils.hasPermissions(context.getApplicationContext(), new String[]{Manifest.permission.READ_PHONE_STATE})) {
            initAsync(context.getApplicationContext(), result, type, sync);
            return;
        }
        boolean mSync = sync;
        PermissionManager.getInstance().request((Activity) context, new InitPermissionRequest(), new PermissionCallback() {
            @Override
            public void onGranted(List<String> grantedList) {
                if (context == null) return;
                initAsync(context.getApplicationContext(), result, type, mSync);
            }

            @Override
            public void onDenied(List<String> deniedList) {
                CommonUtils.showToast(context, "请打开设备信息权限");
            }
        });
    }

    /**
     * 获取用户ID
     */
    private void requestUserTask(Context context, int type, boolean sync, String result) {
        Map<String, Object> map = new HashMap<>();
        String url = ApiUrl.build("/api/gateway/user/save");
        map.put("appId", UserInfo.getInstance().getAppId(context));
        map.put("appSecret", UserInfo.getInstance().getAppSecret(context));
        map.put("thirdUserId", UserInfo.getInstance().getThirdUserId(context));
        // userType is 0 for type 1 and 1 for any other type.
        map.put("userType", type == 1 ? 0 : 1);
        Map<String, Object> paramsMap = JsonUtils.getMap(DeviceInfo.getParamsJson(context));
        //加入新参数
        if(paramsMap != null) {
            paramsMap.put("nickName", UserInfo.getInstance().getNickName(context));
            paramsMap.put("avatarUrl", UserInfo.getInstance().getHeadPortrait(context));
            paramsMap.put("oaId", UserInfo.getInstance().getOaId(context));
            JSONObject json = new JSONObject();
            for (String key : paramsMap.keySet()) {
                Object value = paramsMap.get(key);
                try {
                    json.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Flag 0 is Base64.DEFAULT, which inserts line breaks into long output.
                map.put("params", Base64.encodeToString(json.toString().getBytes("UTF-8"), 0));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                map.put("params", "{}");
            }
        }

        RequestCallback okCallback = new RequestCallback() {
            @Override
            public void onSuccess(int state, String response) {
                Log.d("MZQTASK", state + "-" + response);
                if (listener == null) return;
                try {
                    // The response's "result" field holds the task JSON. It is saved raw under
                    // mzq_task_info before parsing, so a later parsing failure still leaves it
                    // stored.
                    String taskJson = new JSONObject(response).optString("result");
                    SharedPrefsStorage.putString(context, "mzq_task_info", taskJson);
                    Map<String, Object> taskMap = JsonUtils.getMap(taskJson);
                    TaskInfo taskInfo = (TaskInfo) JsonUtils.mapToBean(taskMap, TaskInfo.class);
                    // 用户id
                    UserInfo.getInstance().setUserId(context, taskInfo.id);

                    // sdkEntryMap is read as a string and parsed again. Missing keys give empty
                    // URLs through optString.
                    JSONObject urlInfo = new JSONObject(new JSONObject(taskJson).optString("sdkEntryMap"));

                    // 提交任务
                    String publicTaskWebUrl = urlInfo.optString("orderUrl");
                    // 做任务
                    String doTaskWebUrl = urlInfo.optString("missionUrl");
                    // 我的提交
                    String myOrderUrl = urlInfo.optString("myOrderUrl");
                    // 我的任务
                    String myMissionUrl = urlInfo.optString("myMissionUrl");

                    int env = Config.ENV;
                    // Only the task URL is changed. ENV 3 swaps the web host for the preview host,
                    // and ENV 4 does the same and also replaces every "https" in the URL with
                    // "http".
                    if (env == 3) { // 预览环境
                        doTaskWebUrl = doTaskWebUrl.replace("sdk-web.example", "sdk-preview-web.example");
                    } else if (env == 4) { // 预览环境，使用http
                        doTaskWebUrl = doTaskWebUrl.replace("sdk-web.example", "sdk-preview-web.example").replace("https", "http");
                    }
                    UserInfo.getInstance().setDoTaskUrl(context, doTaskWebUrl);
                    UserInfo.getInstance().setPublicTaskUrl(context, publicTaskWebUrl);
                    UserInfo.getInstance().setMyOrderUrl(context, myOrderUrl);
                    UserInfo.getInstance().setMyMissionUrl(context, myMissionUrl);
                    // Success is reported here only when init did not already report it from a
                    // stored userId.
                    if (sync) {
                        listener.onInitSuccess(result);
                    }

                    if (type == 1) {
                        initedUser = true;
                    } else {
                        initedTask = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parsing or casting failure ends here. The caller hears of it only when
                    // sync is true, but the error log with code 10001 is always written with the
                    // message and raw response.
                    if (sync) {
                        listener.onInitFail(e, "初始化失败200!");
                    }

                    if (type == 1) {
                        initedUser = false;
                    } else {
                        initedTask = false;
                    }
                    CommonUtils.saveErrorLog(context, "10001", e.getMessage() + "-" + response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg, String response) {
                // Server errors are logged with code 10001, while transport failures in onFailure
                // use 10002. Both clear the flag.
                if (sync && listener != null) {
                    listener.onInitError(errorCode, errorMsg, response);
                }

                if (type == 1) {
                    initedUser = false;
                } else {
                    initedTask = false;
                }
                CommonUtils.saveErrorLog(context, "10001", errorCode + "-" + errorMsg + "-" + response);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, String response, Exception e) {
                if (sync && listener != null) {
                    listener.onInitFail(e, errorCode + "-" + errorMsg);
                }

                if (type == 1) {
                    initedUser = false;
                } else {
                    initedTask = false;
                }
                CommonUtils.saveErrorLog(context, "10002", "code=" + errorCode + "-" + errorMsg + "-" + response);
            }
        };
        HttpPostTask httpRequest = new HttpPostTask(url, map, okCallback);
        ThreadPoolExecutor threadPool = ThreadPool.executor;

        // ThreadPool creates its executor with the class, so the request always runs on it.
        if (threadPool != null) {
            threadPool.execute(httpRequest);
        }
    }
}
