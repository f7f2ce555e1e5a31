package com.evdevan.makerspace.net;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Synchronous HTTP calls to the server. Callers run them off the main thread (inside Rx map
 * stages on the io scheduler) and parse the returned body as JSON.
 * <p>
 * When the system property {@code app.server} is set (for example {@code http://127.0.0.1:8123}),
 * every request goes to that scheme, host and port; the path and query of the given URL are kept.
 * Unset, URLs go out as written.
 */
public class OkHttpClientManager {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Form post. Returns the response body; the body is returned whatever the HTTP status, since
     * the server reports errors as JSON ("sta"/"err").
     */
    public static String post(String url, Map<String, String> params) throws IOException {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return execute(url, builder.build());
    }

    /**
     * Multipart post of one file under fileKey, plus the text fields in params (which may be
     * null). Returns the response body; the server answers with a JSON array whose element 0 is
     * the stored file path.
     */
    public static String post(String url, String fileKey, File file, Param... params) throws IOException {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Param param : params) {
                builder.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(MediaType.parse(mimeType), file));
        return execute(url, builder.build());
    }

    private static String execute(String url, RequestBody body) throws IOException {
        Request request = new Request.Builder().url(resolve(url)).post(body).build();
        Response response = client.newCall(request).execute();
        try {
            return response.body().string();
        } finally {
            response.close();
        }
    }

    /**
     * Applies the app.server setting: its scheme, host and port replace those of url.
     */
    static HttpUrl resolve(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty("app.server");
        if (server == null || server.length() == 0) {
            return httpUrl;
        }
        HttpUrl serverUrl = HttpUrl.get(server);
        return httpUrl.newBuilder()
                .scheme(serverUrl.scheme())
                .host(serverUrl.host())
                .port(serverUrl.port())
                .build();
    }
}
