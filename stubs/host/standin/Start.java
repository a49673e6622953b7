// Host part of the README's start command: it starts the server stand-in (Server) on a copy of
// stubs/server-data (or of the folder -Dserver.data names) and points the app at it; Robolectric
// builds MainActivity, then this class plays the pages' part. It reads bridge calls one a line
// ("login [\"alice\",\"secret\"]"), calls each on the AndroidSwap registered as `android` in the
// main web view, and prints the answer, then the toasts, started activities, loaded URLs and printed
// text that followed. Lines for the phone around the app: "pause N" waits N seconds, "pair NAME"
// pairs a Bluetooth device, "wechat" installs WeChat, "camera PATH" takes PATH as the photo (no PATH:
// cancelled), "gallery PATH" picks PATH.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.soldetro.saleassistantphone.MainActivity;
import cn.com.soldetro.saleassistantphone.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private ShadowWebView[] views;
    private final String[] urls = new String[2];
    private ShadowApplication app;
    private MainActivity activity;
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private int toasts;

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty("start.calls", args[0]);
        }
        Server.onCopyOf(Paths.get(System.getProperty("server.data", "stubs/server-data"))).pointAppHere();
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void run() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        views = new ShadowWebView[] { webView(activity, R.id.forum_context), webView(activity, R.id.forum_portrait) };
        urls[0] = views[0].getLastLoadedUrl();
        Object swap = views[0].getJavascriptInterface("android");
        app = shadowOf(activity.getApplication());
        System.out.println("loaded: " + views[0].getLastLoadedUrl());
        report();

        String file = System.getProperty("start.calls");
        InputStream source = file == null ? System.in : new FileInputStream(file);
        BufferedReader in = new BufferedReader(new InputStreamReader(source, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            String[] parts = line.split("\\s+", 2);
            String arg = parts.length > 1 ? parts[1] : null;
            if (parts[0].equals("pause")) {
                Thread.sleep((long) (Double.parseDouble(arg) * 1000));
            } else if (parts[0].equals("pair")) {
                devices.add(Devices.pair(arg));
            } else if (parts[0].equals("wechat")) {
                Devices.installWeChat(activity);
            } else if (parts[0].equals("camera")) {
                answer(MediaStore.ACTION_IMAGE_CAPTURE, arg);
            } else if (parts[0].equals("gallery")) {
                answer(Intent.ACTION_PICK, arg);
            } else {
                System.out.println("= " + call(swap, parts[0], arg == null ? "[]" : arg));
            }
            report();
        }
    }

    /** Answers the app's waiting request for that action, as the camera or gallery would. */
    private void answer(String action, String path) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        for (ShadowActivity.IntentForResult started; (started = shadow.getNextStartedActivityForResult()) != null; ) {
            if (action.equals(started.intent.getAction())) {
                Intent data = new Intent();
                if (path != null && action.equals(Intent.ACTION_PICK)) {
                    data.setData(Devices.galleryUri(path));
                } else if (path != null) {
                    Uri photo = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    Files.copy(Paths.get(path), Paths.get(photo.getPath()), StandardCopyOption.REPLACE_EXISTING);
                }
                shadow.receiveResult(started.intent, path == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                System.out.println("answered request " + started.requestCode);
                return;
            }
        }
        System.out.println("no request waits for " + action);
    }

    /** Prints the toasts, started activities, loaded URLs and printed text since the last report. */
    private void report() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<Toast> shown = app.getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("toast: " + ((TextView) shown.get(toasts).getView()).getText());
        }
        for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
            StringBuilder started = new StringBuilder("activity: " + intent.getAction() + " " + intent.getData());
            if (intent.getComponent() != null) {
                started.append(" ").append(intent.getComponent().flattenToShortString());
            }
            Bundle extras = intent.getExtras();
            for (String key : extras == null ? new TreeSet<String>() : new TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                if (value instanceof String || value instanceof Integer || value instanceof Uri) {
                    started.append(" ").append(key).append("=").append(value);
                }
            }
            System.out.println(started);
        }
        for (int i = 0; i < views.length; i++) {
            if (!Objects.equals(urls[i], views[i].getLastLoadedUrl())) {
                urls[i] = views[i].getLastLoadedUrl();
                System.out.println("loaded in " + (i == 0 ? "forum_context" : "forum_portrait") + ": " + urls[i]);
            }
        }
        for (BluetoothDevice device : devices) {
            byte[] printed = Devices.received(device);
            if (printed.length > 0) {
                System.out.println("printed on " + device.getName() + ": " + new String(printed, "GBK"));
            }
        }
    }

    private static ShadowWebView webView(MainActivity activity, int id) {
        com.tencent.smtt.sdk.WebView view = activity.findViewById(id);
        return shadowOf((android.webkit.WebView) view.getView());
    }

    /** Calls the bridge method of that name and argument count, as a page's script would. */
    private static Object call(Object bridge, String name, String json) throws Exception {
        JsonArray args = JsonParser.parseString(json).getAsJsonArray();
        // Unlike a device WebView, which for an app targeting API 17 or higher lets a page call
        // only methods annotated @JavascriptInterface, this loop takes any public method of the
        // bridge's class, inherited ones included, so a line naming toString or hashCode also gets
        // an answer.
        for (Method method : bridge.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = new Object[args.size()];
            for (int i = 0; i < values.length; i++) {
                Class<?> type = method.getParameterTypes()[i];
                JsonElement arg = args.get(i);
                values[i] = type == int.class ? arg.getAsInt() : type == boolean.class ? arg.getAsBoolean()
                        : arg.isJsonNull() ? null : arg.isJsonPrimitive() ? arg.getAsString() : arg.toString();
            }
            try {
                // On a device a page's bridge calls run on the WebView's own bridge thread, not
                // the main thread; here each call runs on the test thread, and what it posts to
                // the main looper runs only when report() idles that looper afterwards.
                return method.invoke(bridge, values);
            } catch (InvocationTargetException e) {
                return "error: " + e.getCause();
            }
        }
        return "error: no bridge method " + name + " with " + args.size() + " arguments";
    }
}
