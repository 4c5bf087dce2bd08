/*
 * Runs Alipay payment and authorization on new threads by loading the Alipay SDK's PayTask and
 * AuthTask classes through reflection, so this code compiles without the SDK. doPay and doAuth
 * each start a thread that calls payV2 or authV2. Each of these returns the SDK's result map, or a
 * map whose negative resultStatus names the reflective step that failed. doPay reports the start
 * and the outcome to a PayResultCallback on the UI thread, while doAuth turns the result into JSON
 * and passes it to an AuthCallback on the worker thread.
 */
package com.telsaria.jtrw.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.telsaria.jtrw.bean.AuthResult;
import com.telsaria.jtrw.bean.PayResult;
import com.telsaria.jtrw.impl.PayResultCallback;
import com.telsaria.jtrw.utils.JsonUtils;
import com.alnenix.hx.AuthCallback;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AliPayHelper {
    /**
     * True for both null and zero-length strings, as TextUtils.isEmpty defines it.
     */
    public static boolean NULL(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Turns null or empty into "", so callers never receive null; for example, str(null) gives "".
     */
    public static String str(String str) {
        return NULL(str) ?  "" : str;
    }

    /**
     * Returns at once; the callback runs on the new worker thread, not the UI thread, so any UI
     * work inside it must be posted by the caller.
     */
    public static void doAuth(final Activity activity, final String signedStr, final AuthCallback callback){
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = authV2(activity, signedStr);
                if (callback != null) {
                    // authV2's catch paths always return a map, so null here can only come from
                    // the SDK's own return value.
                    if (result == null) {
                        callback.onResult("{}");
                    } else {
                        AuthResult authResult = new AuthResult(result, true);
                        callback.onResult(JsonUtils.objToJson(authResult));
                    }

                }
            }
        };
        Thread thread = new Thread(payRunnable);
        thread.start();
    }

    /**
     * Does nothing, and calls no callback, when orderInfo is null or empty.
     */
    public static void doPay(final Activity activity, final String orderInfo,
                             final PayResultCallback callback) {
        if (!TextUtils.isEmpty(orderInfo)) {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // If the activity is null or finishing, the start notice is skipped, but payV2
                    // still runs.
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.postPayStart();
                            }
                        });
                    }

                    final Map<String, String> result = payV2(activity, orderInfo);

                    // Checked again because the activity may have finished while payV2 ran; in
                    // that case the outcome is dropped silently.
                    if (activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result != null) {
                                    PayResult payResult = new PayResult(result);
                                    String resultInfo = payResult.getResultStatus();
                                    // 判断resultStatus 为9000则代表支付成功
                                    if (TextUtils.equals(resultInfo, "9000")) {
                                        callback.postPayFinish();
                                    } else {
                                        // Reflection failures reach this branch too; for example,
                                        // a missing SDK class gives the status "-5".
                                        callback.postPayError(str(resultInfo), payResult.getMemo());
                                    }
                                } else {
                                    callback.postPayError(str("-1"), "result=null");
                                }
                            }
                        });
                    }
                }
            });
            // Names the thread after the helper's fully qualified class name, here
            // "com.telsaria.jtrw.manager.AliPayHelper".
            thread.setName(getName(AliPayHelper.class));
            thread.start();
        }
    }

    public static String getName(Class className) {
        // A null className throws NullPointerException, which is caught and gives "thread-error".
        try {
            return "" + className.getName();
        } catch (Exception ex) {
            return "thread-error";
        }
    }

    /**
     * 支付宝支付业务
     */
    private static Map<String, String> payV2(Activity activity, String signedStr) {
        // Fallback map returned only when a listed exception is caught; its resultStatus codes are
        // -1 for illegal access, -2 for instantiation, -3 when the SDK method threw, -4 for a
        // missing constructor or method, -5 for a missing class and -6 for a null pointer.
        Map<String, String> result = new HashMap<>();
        try {
            // <-- 使用反射调用支付宝-->
            Class<?> aliPayClazz = Class.forName("com.alipay.sdk.app.PayTask");
            Constructor<?> constructor = aliPayClazz.getConstructor(Activity.class);
            Object aliPayObject = constructor.newInstance(activity);
            // Looks up payV2(String, boolean) and calls it with true; this blocks the worker
            // thread until the SDK returns.
            Method method = aliPayObject.getClass().getMethod("payV2", String.class, boolean.class);
            // Unchecked cast: the SDK's map, or null, is passed back unchanged.
            return (Map<String, String>) method.invoke(aliPayObject, signedStr, true);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            result.put("resultStatus", "-1");
        } catch (InstantiationException e) {
            e.printStackTrace();
            result.put("resultStatus", "-2");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            result.put("resultStatus", "-3");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            result.put("resultStatus", "-4");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            result.put("resultStatus", "-5");
        } catch (NullPointerException e) {
            e.printStackTrace();
            result.put("resultStatus", "-6");
        }
        return result;
    }

    /**
     * 获取AuthInfo授权信息
     */
    private static Map<String, String> authV2(Activity activity, String signedStr) {
        // Works like payV2 but against AuthTask.authV2, with the same negative resultStatus codes
        // for each failure.
        Map<String, String> result = new HashMap<>();
        try {
            // <-- 使用反射调用支付宝-->
            Class<?> aliPayClazz = Class.forName("com.alipay.sdk.app.AuthTask");
            Constructor<?> constructor = aliPayClazz.getConstructor(Activity.class);
            Object aliPayObject = constructor.newInstance(activity);
            Method method = aliPayObject.getClass().getMethod("authV2", String.class, boolean.class);
            return (Map<String, String>) method.invoke(aliPayObject, signedStr, true);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            result.put("resultStatus", "-1");
        } catch (InstantiationException e) {
            e.printStackTrace();
            result.put("resultStatus", "-2");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            result.put("resultStatus", "-3");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            result.put("resultStatus", "-4");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            result.put("resultStatus", "-5");
        } catch (NullPointerException e) {
            e.printStackTrace();
            result.put("resultStatus", "-6");
        }
        return result;
    }
}
