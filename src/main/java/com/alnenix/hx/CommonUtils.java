/*
 * Static helpers shared across the SDK: an application Context, toasts routed to the UI thread,
 * query-string building and reading, synchronous JSON posts and background log reports, the
 * persistent install id, permission checks, and saving bitmaps to the gallery. Error logs and
 * crash reports both go through logTask, which adds the user's ids and the install id to the
 * report before posting it to the log endpoint with no callback.
 */
package com.alnenix.hx;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.telsaria.jtrw.impl.OnSaveImageListener;
import com.telsaria.jtrw.user.UserInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class CommonUtils {
    public static Context context;

    public static void setContext(Context context) {
        // Keeps the application context rather than the one passed in, so this static field does
        // not hold an Activity alive.
        CommonUtils.context = context.getApplicationContext();
    }

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }

    /**
     * Shows a short toast; from another thread it is posted to the UI thread.
     */
    public static void showToast(Context context, String message) {
        Runnable show = () -> Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        // On the main thread the toast is shown at once; other threads post it, because a toast
        // needs a looper thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public static String appendParams(String url, Map<String, Object> params) {
        StringBuilder builder = new StringBuilder(url);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // The separator depends on whether the text already holds '?': "host/x" with k=1 and
            // m=2 gives "host/x?k=1&m=2", and a url that already has a query gets '&' from the
            // first entry.
            builder.append(builder.indexOf("?") < 0 ? '?' : '&');
            try {
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /**
     * Posts on the calling thread; the callback runs there too.
     */
    public static void post(Context context, Map<String, Object> params, String url, RequestCallback callback) {
        // The connection is opened right away on the caller's thread, so callers must not be on
        // the main thread, where Android refuses network calls.
        new HttpPostTask(url, params, callback).run();
    }

    /**
     * Writes the ids into the caller's map itself, replacing any entries under the same keys; the
     * null callback means the server's answer is dropped.
     */
    private static HttpPostTask logTask(Context context, Map<String, Object> report) {
        report.put("appId", UserInfo.getInstance().getAppId(context));
        report.put("thirdUserId", UserInfo.getInstance().getThirdUserId(context));
        report.put("userId", UserInfo.getInstance().getUserId(context));
        report.put("mzqId", getMzqId(context));
        return new HttpPostTask(ApiUrl.build("/api/gateway/log/save"), report, null);
    }

    /**
     * Posts an entry to the server's error log in the background.
     */
    public static void saveErrorLog(Context context, String code, String message) {
        Map<String, Object> report = new HashMap<>();
        report.put("errorCode", code);
        report.put("errorMsg", message);
        ThreadPool.execute(logTask(context, report));
    }

    /**
     * Posts a crash report and waits for it a few seconds, since the process ends next.
     */
    public static void reportCrash(Context context, HashMap<String, Object> report) {
        try {
            // Submitted to get a Future to wait on; a timeout or failure is only printed, so the
            // caller goes on after at most 5 s.
            Future<?> sent = ThreadPool.executor.submit(logTask(context, report));
            sent.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An id made once for this install and kept.
     */
    public static String getMzqId(Context context) {
        // The class lock stops two first callers from each making and storing a different id.
        synchronized (CommonUtils.class) {
            String id = SharedPrefsStorage.getString(context, "mzq_id", "");
            if (!isNotEmpty(id)) {
                // Dashes removed, leaving 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
                SharedPrefsStorage.putString(context, "mzq_id", id);
            }
            return id;
        }
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Checks against this process's own pid and uid; the first denied permission returns
            // false, and an empty array returns true.
            if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void openAppSettings(Context context) {
        // Opens this app's page in system settings; NEW_TASK lets a non-Activity context start it.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A query parameter of the url, read as written: a value such as "#FFFFFF" keeps its '#'.
     */
    public static String getParam(String url, String name) {
        int start = url.indexOf('?');
        if (start < 0) return null;
        // The first pair whose name matches wins; a pair with no '=' or an empty name is skipped.
        // From "p?c=%23FFFFFF&c=1", "c" gives "#FFFFFF".
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                try {
                    return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (Exception e) {
                    // If decoding throws, the raw text is returned undecoded.
                    return pair.substring(eq + 1);
                }
            }
        }
        return null;
    }

    public static void deleteFile(String path) {
        if (isNotEmpty(path)) {
            // The delete result is ignored; a null or empty path does nothing.
            new File(path).delete();
        }
    }

    /**
     * Saves the bitmap as a JPEG in the gallery through MediaStore; the listener gets its Uri. A null
     * bitmap (an image that could not be loaded) fails, and a failed write leaves no entry behind.
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap, OnSaveImageListener listener) {
        if (bitmap == null) {
            listener.onSaveFailure("图片加载失败");
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        try {
            ContentValues values = new ContentValues();
            // The current time in the name gives each save a new display name.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "mzq_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                listener.onSaveFailure("保存失败");
                return;
            }
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // A null stream or failed compress throws, so the catch removes the row just
                // inserted.
                if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    throw new IOException("保存失败");
                }
            }
        } catch (Exception e) {
            // uri is still null when insert itself threw, leaving nothing to delete.
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            listener.onSaveFailure(e.getMessage());
            return;
        }
        // Reached only after the stream has closed without error.
        listener.onSaveSuccess(uri.toString());
    }
}
