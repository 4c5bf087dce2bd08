/*
 * Acts as an uncaught-exception handler that builds a crash text, sends it through
 * CommonUtils.reportCrash and then passes the exception on to defaultHandler. When context is set,
 * it first fills deviceInfo with the app version and each readable static field of Build. It then
 * writes those entries as key=value lines, followed by the stack traces of the exception and of
 * every cause. context and defaultHandler are set outside this class, and the single shared
 * instance is created eagerly.
 */
package com.alnenix.hx;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    //系统默认的UncaughtException处理类
    public Thread.UncaughtExceptionHandler defaultHandler;
    //CrashReporter实例
    public static CrashReporter instance = new CrashReporter();
    //程序的Context对象
    public Context context;
    //用来存储设备信息
    public Map<String, String> deviceInfo = new HashMap<String, String>();

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (context != null) {
            Context appContext = context.getApplicationContext();
            try {
                PackageManager pm = appContext.getPackageManager();
                //获取应用版本信息
                PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (pi != null) {
                    // A missing versionName is stored as the text "null", so the map never holds a
                    // null value here.
                    String versionName = pi.versionName == null ? "null" : pi.versionName;
                    String versionCode = pi.versionCode + "";
                    deviceInfo.put("versionName", versionName);
                    deviceInfo.put("versionCode", versionCode);
                }
            } catch (PackageManager.NameNotFoundException exception) {
            }

            //使用反射来收集设备信息。在Build类中包含各种设备信息，
            // 例如：系统版本号，设备生产商 等帮助调试程序的有用信息
            Field[] fields = Build.class.getDeclaredFields();
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    // get(null) works only for static fields. Instance fields or null values
                    // throw, and the empty catch simply skips that field.
                    deviceInfo.put(field.getName(), field.get(null).toString());
                } catch (Exception exception) {
                }
            }
        }
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        e.printStackTrace(pw);
        Throwable cause = e.getCause();

        // 循环着把所有的异常信息写入writer中
        while (cause != null) {
            // Each cause's own printStackTrace also prints the causes nested under it, so deeper
            // causes can appear more than once in the text.
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        // 记得关闭
        pw.close();
        String result = writer.toString();
        sb.append(result);

        // Any exception while reporting is swallowed, so the default handler below is still
        // reached.
        try {
            Context reportContext = context;
            String crashLog = sb.toString();
            String message = e.getMessage();
            // Reporting is skipped when context is null. errorCode is always "10000", and
            // crashType holds the exception message, which may be null.
            if (!TextUtils.isEmpty(crashLog) && reportContext != null) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("errorMsg", crashLog);
                map.put("errorCode", "10000");
                map.put("crashType", message);
                CommonUtils.reportCrash(reportContext.getApplicationContext(), map);
            }
        } catch (Exception ex) {
        }
        //交给系统默认的异常处理器
        defaultHandler.uncaughtException(t, e);
    }
}
