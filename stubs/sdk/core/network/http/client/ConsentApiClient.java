package core.network.http.client;

import android.content.Context;
import android.util.Log;

import app.consent.bridge.JsUtils;

import java.io.IOException;
import java.io.UncheckedIOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the consent SDK's HTTP client (not served by any registry). download fetches a consent script or
 * resource, GET {baseUrl}{fileName}, with ?id={id} when an id is given, and writes it to the app's private file
 * {fileName}; a failed download throws. send posts a consent log (JSON) to the given URL in the background.
 */
public class ConsentApiClient {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Context context;

    public ConsentApiClient(Context context) {
        this.context = context;
    }

    public void download(String baseUrl, String fileName, String id, int type, int flow) {
        HttpUrl.Builder url = HttpUrl.get(baseUrl.trim() + fileName).newBuilder();
        if (id != null) url.addQueryParameter("id", id);
        Request request = new Request.Builder().url(url.build()).build();
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + request.url());
            if (new JsUtils().writeScriptFile(context, fileName, response.body().string()) != 1) {
                throw new IOException("could not write " + fileName);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void send(String json, String url) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), json)).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("ConsentApiClient", "consent log not sent: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                Log.i("ConsentApiClient", "consent log sent: HTTP " + response.code());
                response.close();
            }
        });
    }
}
