/*
 * Builds one POST request, sends it to the server and turns the reply into the subclass's type
 * argument. Callers add form pairs with addParams or set a JSON body with addJsonParam, then
 * subscribe to request(). post() runs only when the Observable is subscribed, on whatever
 * scheduler the caller picks, and reads the whole reply as UTF-8 text. parse() then returns that
 * text as it is when the type argument is String, or hands it to Gson with the type found by
 * climbing to the BaseRequest<X> superclass.
 */
package cn.zalvotec.base.network;

import cn.zalvotec.base.BaseApplication;
import cn.zalvotec.base.R;

import com.google.gson.Gson;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Base of the request classes: form parameters or a JSON body posted to the server's base URL
 * (the string resource base_url) plus getUrl(), the reply parsed with Gson into T.
 */
public abstract class BaseRequest<T> {
    /**
     * Keeps insertion order, so the form body lists pairs in the order they were added; adding an
     * existing key again replaces its value but keeps its first position.
     */
    private final Map<String, String> mParams = new LinkedHashMap<>();
    /**
     * When non-null, this text is sent as the whole body and the form pairs are ignored.
     */
    private String mJson;

    public abstract String getUrl();

    public void addParams(Map<String, String> params) {
        mParams.putAll(params);
    }

    public void addParams(String key, String value) {
        mParams.put(key, value);
    }

    public void addJsonParam(String json) {
        mJson = json;
    }

    public Observable<T> request() {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return parse(post());
            }
        });
    }

    @SuppressWarnings("unchecked")
    private T parse(String reply) {
        Type type = replyType();
        if (type == String.class) {
            return (T) reply;
        }
        return new Gson().fromJson(reply, type);
    }

    /**
     * Starts at the runtime class and climbs until its generic superclass is BaseRequest<X>, then
     * returns X; for a subclass declared as extending BaseRequest<User>, the answer is User. A
     * subclass must therefore give BaseRequest a concrete type argument somewhere in its chain.
     */
    private Type replyType() {
        Class<?> clazz = getClass();
        while (!(clazz.getGenericSuperclass() instanceof ParameterizedType)
                || ((ParameterizedType) clazz.getGenericSuperclass()).getRawType() != BaseRequest.class) {
            clazz = clazz.getSuperclass();
        }
        return ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    private String post() throws Exception {
        String body;
        String contentType;
        if (mJson != null) {
            body = mJson;
            contentType = "application/json; charset=utf-8";
        } else {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                // Keys and values are URL-encoded so that '&' or '=' inside them cannot split a
                // pair; a null value is sent empty, so a key "a" with a null value gives "a=".
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            body = form.toString();
            contentType = "application/x-www-form-urlencoded; charset=utf-8";
        }
        // The address is the base_url resource followed directly by the subclass's path, so
        // getUrl() returns only the part after the base.
        URL url = new URL(BaseApplication.getInstance().getString(R.string.base_url) + getUrl());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status other than 200 becomes an IOException, which the Observable delivers as
            // an error instead of parsing a body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + connection.getResponseCode() + " " + getUrl());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
