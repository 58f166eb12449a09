/*
 * Extends WebView with a mobile-network reminder before video URLs load, an offline error page
 * with retry of the failed URL, and a prompt-based emulation of addJavascriptInterface below API
 * level 17. On those levels, registered objects are kept in a map and described to the page as a
 * javascript: script. That script defines window objects whose methods call prompt with a MyApp:
 * prefixed JSON message. The chrome client passes each such prompt to handleJsPrompt, which
 * invokes the matching Java method by reflection and answers through JsPromptResult. Both clients
 * re-inject the script on page events, because each new page starts without those window objects.
 */
package com.evrovan.kan.widget.kanwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import com.evrovan.kan.R;
import com.evrovan.kan.util.NetworkUtil;
import com.evrovan.kan.util.PreferenceUtil;
import com.evrovan.kan.util.log.Logger;

public class KanWebView extends WebView {

    /**
     * Set by setOnWebLoadProgressListener; KanWebChromeClient forwards each progress change to it
     * when it is non-null.
     */
    WebLoadProgressListener progressListener;
    /**
     * When non-null, KanWebChromeClient toggles this activity's full screen through WebViewUrlUtil
     * when video views are shown and hidden.
     */
    Activity hostActivity;
    KanWebChromeClient chromeClient;
    /**
     * Read by KanWebViewClient: when true, video URLs open in VideoPlayerActivity instead of in
     * this view.
     */
    boolean loadThirdLinkInNewActivity = false;
    /**
     * Objects registered by name, filled only below API level 17; every change clears
     * jsInterfaceScript so that it is rebuilt.
     */
    private HashMap<String, Object> jsInterfaces = new HashMap<>();
    /**
     * Method names that are never exposed to page script or invoked from it; together they cover
     * the public methods of Object.
     */
    private static final String[] reservedMethodNames = {"getClass", "hashCode", "notify", "notifyAll", "equals", "toString",
            "wait"};

    /**
     * Cached javascript: script built from jsInterfaces; null means it must be built again.
     */
    private String jsInterfaceScript = null;

    /**
     * True while the mobile-network dialog is open, so further video loads do not stack a second
     * dialog; the reminder listeners reset it.
     */
    AtomicBoolean reminderShowing = new AtomicBoolean(false);

    /**
     * Time in milliseconds of the last reminder, kept in preferences so the 10-second gap holds
     * across new instances; it is 0 when never stored.
     */
    long lastReminderTime = PreferenceUtil.getLong(getContext(), "last_reminder_time", 0L);

    /**
     * The URL to retry when reload is called on the error page; it is set when loading offline or
     * when a load fails. While it is empty, reload there does nothing, because loadUrl ignores
     * empty URLs.
     */
    String pendingUrl = "";
    private boolean remindWhileNotWifi = false;
    public static void logDebug(String msg){
        Logger.logInfo("KanWebView", msg);
    }

    public KanWebView(Context context) {
        super(context);
        this.init();
    }

    public KanWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public KanWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    public void setHostActivity(Activity activity) {
        hostActivity = activity;
    }

    /**
     * Runs from every constructor. The bridge is registered last through the overridden
     * addJavascriptInterface, so below API level 17 it goes into jsInterfaces and is served
     * through prompt.
     */
    private void init() {
        WebViewUrlUtil.attach(this);
        chromeClient = new KanWebChromeClient(this);
        super.setWebChromeClient(chromeClient);

        super.setWebViewClient(new KanWebViewClient(this));
        super.setDownloadListener(new WebDownloadListener(this, getContext()));

        this.removeLegacySearchBridge();
        addJavascriptInterface(new RefreshJsBridge(this), "__kanRefreshBridge");
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void addJavascriptInterface(Object object, String name) {
        // Empty names are ignored on every API level.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (supportsAddJsInterface()) {
            super.addJavascriptInterface(object, name);
        } else {
            // Stored for prompt emulation; clearing the cache makes the next reinjection rebuild
            // the script with this object included.
            jsInterfaces.put(name, object);
            jsInterfaceScript = null;
        }
    }

    @Override
    public void removeJavascriptInterface(String name) {
        if (supportsAddJsInterface()) {
            super.removeJavascriptInterface(name);
        } else {
            jsInterfaces.remove(name);
            jsInterfaceScript = null;
            // Re-injects at once; an object already defined on the current page stays there, since
            // the script only adds names that are undefined.
            reloadJsInterfaces();
        }
    }

    /**
     * Removes the searchBoxJavaBridge_ interface only on API levels 11 through 16, and returns
     * whether it did.
     */
    private boolean removeLegacySearchBridge() {
        if (supportsRemoveJsInterface() && !supportsAddJsInterface()) {
            super.removeJavascriptInterface("searchBoxJavaBridge_");
            return true;
        }
        return false;
    }

    /**
     * Loads without the empty check or the mobile reminder; used after the check passes and by the
     * reminder's OK button.
     */
    final void loadUrlDirect(String url) {
        super.loadUrl(url);
    }

    public void loadUrlCheckingNetwork(String url) {
        // When offline, shows the bundled error page and remembers the URL so that reload can
        // retry it.
        if (NetworkUtil.isNetworkConnected(getContext())) {
            loadUrl(url);
        } else {
            loadUrl("file:///android_asset/html/net_error.html");
            pendingUrl = url;
        }
    }

    @Override
    public void reload() {
        // On the error page, a plain reload would only reload that page, so the remembered URL is
        // loaded instead.
        if ("file:///android_asset/html/net_error.html".equals(getUrl())) {
            loadUrl(pendingUrl);
        } else {
            super.reload();
        }
    }

    public void setRemindeWhileNotWifi(boolean remind) {
        remindWhileNotWifi = remind;
    }

    @Override
    public void loadUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        boolean remindSetting = PreferenceUtil.getBoolean(getContext(), "settings_not_wifi_reminder", true);
        // The dialog appears only when all of these hold: reminders are on for this view and in
        // settings, no dialog is open, the URL is a video URL, more than 10000 ms have passed
        // since the last reminder, and the connection is mobile. Example: after a reminder at 0 s,
        // a video URL at 8 s loads directly and one at 12 s asks again.
        if (remindWhileNotWifi && remindSetting && !reminderShowing.get() && WebViewUrlUtil.isVideoUrl(url) && System.currentTimeMillis() - lastReminderTime > 10000L && NetworkUtil.isMobileNetwork(getContext())) {
            // The flag and the time are set before showing, so the 10-second window starts when
            // the dialog opens; the listeners save the time again when it closes.
            reminderShowing.set(true);
            saveReminderTime();
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // The URL is loaded only by the OK listener; Cancel and back-press just close the
            // dialog and reset the flag.
            builder.setIcon(R.drawable.home_channel_mask)
                    .setTitle("移动网络提示")
                    .setMessage("确定继续在移动网络观看?")
                    .setPositiveButton("确定", new ReminderPositiveListener(this, url))
                    .setNegativeButton("取消", new ReminderNegativeListener(this))
                    .setOnCancelListener(new ReminderCancelListener(this))
                    .show();
        } else {
            loadUrlDirect(url);
        }
    }

    /**
     * Updates the field and the preference together, so the gap check in loadUrl and the next
     * instance see the same time.
     */
    final void saveReminderTime() {
        lastReminderTime = System.currentTimeMillis();
        PreferenceUtil.putLong(getContext(), "last_reminder_time", lastReminderTime);
    }

    public void setOnWebLoadProgressListener(WebLoadProgressListener listener) {
        progressListener = listener;
    }

    /**
     * Uses the cached script, building it first when it is missing. With no stored interfaces,
     * which is always the case from API level 17, the script stays null and loadUrl drops it at
     * its empty check.
     */
    private void reloadJsInterfaces() {
        if (!TextUtils.isEmpty(jsInterfaceScript)) {
            loadJsInterfaceScript();
        } else {
            jsInterfaceScript = buildJsInterfaceScript();
            loadJsInterfaceScript();
        }
    }

    /**
     * Called by both clients on page events; it acts only when the event comes from a KanWebView.
     */
    void reinjectJsInterfaces(WebView webView) {
        if (!(webView instanceof KanWebView)) {
            return;
        }
        reloadJsInterfaces();
    }

    private void loadJsInterfaceScript() {
        // Goes through the overridden loadUrl, so the script passes through its empty check and
        // reminder test.
        loadUrl(jsInterfaceScript);
    }

    /**
     * Puts one block per stored object inside a single immediately invoked function in a
     * javascript: URL. An exception while appending is printed, and the script is closed with what
     * was built so far.
     */
    private String buildJsInterfaceScript() {
        String script = null;
        if (jsInterfaces.size() == 0) {
            jsInterfaceScript = null;
        } else {
            Iterator<Map.Entry<String, Object>> it = jsInterfaces.entrySet().iterator();
            Map.Entry<String, Object> entry = null;
            StringBuilder builder = new StringBuilder();
            String obj = null;
            Object object = null;

            builder.append("javascript:(function JsAddJavascriptInterface_(){");
            try {

                while (it.hasNext()) {
                    entry = it.next();
                    obj = entry.getKey();
                    object = entry.getValue();
                    appendJsInterface(obj, object, builder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            builder.append("})()");
            script = builder.toString();
        }
        return script;
    }

    /**
     * Defines window.<name> only if it is still undefined; otherwise it logs to the console. Each
     * public method not in reservedMethodNames becomes a function with parameters arg0 to argN-1
     * that sends MyApp: plus JSON {obj, func, args} through prompt, and returns prompt's answer
     * when the Java method is not void. Example, spacing aside: name b with String f(int) gives
     * f:function(arg0) { return prompt('MyApp:'+JSON.stringify({obj:'b',func:'f',args:[arg0]})); }
     */
    private void appendJsInterface(String obj, Object object, StringBuilder builder) {
        if (TextUtils.isEmpty(obj) || object == null || builder == null)
            return;
        Class<? extends Object> c = object.getClass();
        builder.append("if(typeof(window.").append(obj).append(")!='undefined'){");
        builder.append("    console.log('window." + obj + "_js_interface_name is exist!!');");
        builder.append("}else {");
        builder.append("    window.").append(obj).append("={");

        Method[] methods = c.getMethods();
        String name;
        Method method;
        int size;

        for (int i = 0, count = methods.length; i < count; i++) {
            method = methods[i];
            name = method.getName();
            if (!isExcludedMethod(name)) {
                builder.append("        ").append(name).append(":function(");
                size = method.getParameterTypes().length;
                if (size > 0) {
                    // Writes the parameter names without a trailing comma; with size 3 this gives
                    // arg0,arg1,arg2.
                    for (int begin = 0, end = size - 1; begin < end; begin++) {
                        builder.append("arg").append(begin).append(",");
                    }
                    builder.append("arg").append(size - 1);
                }
                builder.append(") {");

                if (method.getReturnType() != void.class) {
                    builder.append("            return ").append("prompt('").append("MyApp:").append("'+");
                } else {
                    builder.append("            prompt('").append("MyApp:").append("'+");
                }

                builder.append("JSON.stringify({");
                builder.append("obj").append(":'").append(obj).append("',");
                builder.append("func").append(":'").append(name).append("',");
                builder.append("args").append(":[");
                // The same names fill the JSON args array in the same order.
                if (size > 0) {
                    for (int begin = 0, end = size - 1; begin < end; begin++) {
                        builder.append("arg").append(begin).append(",");
                    }
                    builder.append("arg").append(size - 1);
                }
                builder.append("]})");

                builder.append(");");
                builder.append("        }, ");
            }

        }

        builder.append("    };");
        builder.append("}");
    }


    /**
     * Returns false without touching result when the message lacks the MyApp: prefix, so ordinary
     * prompts fall through to the default handling. Otherwise it parses obj, func and args from
     * the JSON after the prefix; arr.get yields the parsed values, such as Integer, Boolean or
     * String. Any parse or invoke failure cancels the result and returns false.
     */
    final boolean handleJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        if (!message.startsWith("MyApp:")) {
            return false;
        }
        String jsonStr = message.substring("MyApp:".length());
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            String obj = jsonObj.getString("obj");
            String func = jsonObj.getString("func");
            JSONArray arr = jsonObj.getJSONArray("args");
            // args stays null for an empty array, which makes getMethod look up and invoke a
            // no-argument method.
            Object[] args = null;
            if (arr != null) {
                int count = arr.length();
                if (count > 0) {
                    args = new Object[count];
                    for (int i = 0; i < count; i++) {
                        args[i] = arr.get(i);
                    }
                }
            }
            if (invokeJsInterfaceMethod(result, obj, func, args))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.cancel();
        return false;
    }

    /**
     * Picks the method by name and by parameter types derived from the argument values. On success
     * it confirms result with the return value's toString, or with an empty string for null. An
     * unknown object name, a reserved name, a method declared by Object, a missing signature or an
     * exception from invoke each yield false without confirming.
     */
    private boolean invokeJsInterfaceMethod(JsPromptResult result, String obj, String func, Object[] args) {
        boolean succeed = true;
        Object object = jsInterfaces.get(obj);
        if (object == null) {
            succeed = false;
        } else {
            Class<?>[] parameterTypes = null;
            int size = args != null ? args.length : 0;
            if (size > 0) {
                parameterTypes = new Class<?>[size];
                for (int i = 0; i < size; i++) {
                    parameterTypes[i] = getArgType(args[i]);
                }
            }
            try {
                if (isExcludedMethod(func)) {
                    throw new NoSuchMethodException(func);
                }
                Method method = object.getClass().getMethod(func, parameterTypes);
                // Rejects any method declared by Object, in addition to the reserved-name check
                // above.
                if (method.getDeclaringClass() == Object.class) {
                    throw new NoSuchMethodException(func);
                }
                Object retObj = method.invoke(object, args);
                String ret = retObj == null || retObj.getClass() == void.class ? "" : retObj.toString();
                result.confirm(ret);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                succeed = false;
            } catch (Exception e) {
                e.printStackTrace();
                succeed = false;
            }
        }
        return succeed;
    }

    /**
     * Maps JSON values to lookup types: Integer to int, Boolean to boolean, and anything else,
     * such as a Double, to String. Example: args [5, true, 'x'] look up f(int, boolean, String).
     */
    private Class<?> getArgType(Object object) {
        Class<?> result;
        Class<?> cls = object.getClass();
        if (cls == Integer.class) {
            result = int.class;
        } else if (cls == Boolean.class) {
            result = boolean.class;
        } else {
            result = String.class;
        }
        return result;
    }

    private boolean isExcludedMethod(String name) {
        boolean result = false;
        for (String excluded : reservedMethodNames) {
            if (excluded.equals(name)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean supportsRemoveJsInterface() {
        // True on API level 11 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private boolean supportsAddJsInterface() {
        // True on API level 17 and above; below it, interfaces are emulated through prompt.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public void setLoadThirdLinkInNewActivity(boolean newActivity) {
        loadThirdLinkInNewActivity = newActivity;
    }

    /**
     * Leaves a custom full-screen view if one is showing and returns true; otherwise it returns
     * false. RefreshJsBridge reaches it through HideVideoRunnable.
     */
    public boolean exitFullScreen() {
        if (chromeClient != null && chromeClient.isFullScreen()) {
            chromeClient.onHideCustomView();
            return true;
        }
        return false;
    }
}
