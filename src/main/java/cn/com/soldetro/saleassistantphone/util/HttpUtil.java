/*
 * Sends blocking OkHttp POSTs through one shared client and checks network availability. post
 * turns its parameter map into JSON text and passes it to postForString. postForString sends that
 * text either as a JSON body or re-parses it into form fields. post then converts the top-level
 * keys of the reply into a Map. Each failure becomes null, and init must run before checkNetWork
 * because the Context is set only there.
 */
package cn.com.soldetro.saleassistantphone.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpUtil {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Holds the application context rather than the caller's, and stays null until init is called.
     */
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * 当前网络是否可用
     */
    public static boolean checkNetWork() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, and that counts as
        // unavailable.
        return info != null && info.isConnected();
    }

    /**
     * 提交参数，应答的JSON对象转为Map（值仍为org.json的值），失败时返回null
     *
     * @param json true时以JSON提交，false时以表单提交
     */
    public static Map<String, Object> post(String url, Map<String, ?> params, boolean json) {
        // Converting the map to JSON text first lets both the JSON and the form paths of
        // postForString start from the same input.
        String body = postForString(url, new JSONObject(params).toString(), json);
        if (body == null) {
            return null;
        }
        try {
            JSONObject answer = new JSONObject(body);
            Map<String, Object> result = new HashMap<String, Object>();
            Iterator<String> keys = answer.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, answer.get(key));
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 提交JSON文本，返回应答内容，失败时返回null
     *
     * @param json true时原样以JSON提交，false时把各个键作为表单字段提交（非字符串的值为其JSON文本）
     */
    public static String postForString(String url, String data, boolean json) {
        try {
            RequestBody body;
            if (json) {
                body = RequestBody.create(JSON, data);
            } else {
                FormBody.Builder form = new FormBody.Builder();
                JSONObject fields = new JSONObject(data);
                Iterator<String> keys = fields.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // String.valueOf yields the JSON text of nested values, so {"a": 3, "b":
                    // [1,2]} is sent as the fields a=3 and b=[1,2].
                    form.add(key, String.valueOf(fields.get(key)));
                }
                body = form.build();
            }
            // execute() blocks the calling thread until the reply arrives or the call fails.
            Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute();
            try {
                // A non-2xx status also gives null, so callers cannot tell an HTTP error from a
                // network failure. The finally block closes the response either way.
                return response.isSuccessful() ? response.body().string() : null;
            } finally {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
