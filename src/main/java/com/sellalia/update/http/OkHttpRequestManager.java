/*
 * Runs HTTP requests on one shared OkHttp client with 10-second timeouts and the ProgressManager
 * hook. get sends URLs that start with http and end with .apk to downloadApk, which streams the
 * body to a file. Other URLs, and post with its JSON body, go to enqueue, which reads the body as
 * text. Results are posted to a Handler created by the first get or post, and the latest call is
 * kept so cancel can stop it.
 */
package com.sellalia.update.http;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.sellalia.update.utils.L;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.util.concurrent.TimeUnit;

import me.jessyan.progressmanager.ProgressManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http2.StreamResetException;

public class OkHttpRequestManager implements IRequestManager {

    private static final String TAG = "OkHttpRequestManager";

    /**
     * Media type for POST bodies: JSON encoded as UTF-8.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created by initHandler on the calling thread, and every callback runs there. The first get
     * or post must therefore come from a thread with a Looper, such as the main thread.
     */
    private Handler handler;
    private OkHttpClient client;
    /**
     * Holds only the most recently started call.
     */
    private Call call;

    public OkHttpRequestManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        ProgressManager progressManager = ProgressManager.getInstance();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        // Adds ProgressManager's interceptor, so response bodies report progress to listeners
        // registered by URL.
        progressManager.with(builder);
        client = builder.build();
    }

    /**
     * The instance is built on the first getInstance call, and class initialization guarantees it
     * is created once.
     */
    private static class SingletonHolder {
        private static final OkHttpRequestManager INSTANCE = new OkHttpRequestManager();
    }

    public static OkHttpRequestManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void initHandler() {
        if (handler == null) {
            handler = new Handler();
        }
    }

    public Call getCall() {
        return call;
    }


    @Override
    public void get(String url, final IRequestCallback requestCallback, Context context) {

        // An empty or null URL is dropped, and the callback is never called.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        initHandler();

        L.logTaggedInfo(TAG, "Get--->url:" + url);

        Request request;

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.get();
        request = builder.build();

        // A URL ending in /app.apk is saved to a file, while one ending in /app.apk?v=2 does not
        // end with .apk and is fetched as text.
        if (url.startsWith("http") && url.endsWith(".apk")) {
            downloadApk(requestCallback, request, url, context);
        } else {
            enqueue(requestCallback, request);
        }

    }

    @Override
    public void post(String url, String json, final IRequestCallback requestCallback) {

        initHandler();

        final RequestBody body = RequestBody.create(JSON, json);

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(body);

        final Request request = builder.build();

        enqueue(requestCallback, request);
    }

    @Override
    public void cancel() {

        if (getCall() != null) {
            getCall().cancel();
        }
    }


    private void enqueue(final IRequestCallback requestCallback, Request request) {

        // The call runs on OkHttp's threads, and each outcome is re-posted to handler.
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                L.logTaggedInfo(TAG, "onFailure--->" + e);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestCallback.onFailure(e);
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                if (response.isSuccessful()) {

                    // string() blocks and consumes the body, so it is read here on the background
                    // thread.
                    final String body = response.body().string();

                    L.logTaggedInfo(TAG, "resonse:" + body);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (requestCallback != null) {
                                requestCallback.onSuccess(body);
                            }
                        }
                    });

                } else {
                    // A non-2xx response is closed and reported as a failure carrying the status
                    // message and the request URL.
                    response.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (requestCallback != null) {
                                requestCallback.onFailure(new IOException(response.message() + ",url=" + call.request().url().toString()));
                            }
                        }
                    });
                }
            }
        });

        // Replaces any previous call, so cancel affects only this newest request.
        setCall(call);
    }


    private void downloadApk(final IRequestCallback requestCallback, final Request request, final String url, final Context context) {
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                L.logTaggedInfo(TAG, "onFailure--->" + e);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (requestCallback != null) {
                            requestCallback.onFailure(e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {

                if (response.isSuccessful()) {

                    // Copies the body in 2048-byte chunks into the file named by the URL's last
                    // segment, overwriting any earlier file of that name.
                    byte[] buf = new byte[2048];
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        is = response.body().byteStream();
                        File file = new File(DownloadApkUtils.getDownloadDir(context), DownloadApkUtils.getFileName(url));
                        fos = new FileOutputStream(file);
                        int len;
                        // If the call is cancelled mid-stream, read throws, and the exception is
                        // reported through the catch below.
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        // Success is posted only after the whole body is written and flushed. Its
                        // fixed message is what the update screen shows.
                        fos.flush();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (requestCallback != null) {
                                    requestCallback.onSuccess("下载成功");
                                }
                            }
                        });

                    } catch (final Exception e) {
                        L.logTaggedError(TAG, "onFailure--->" + e);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (requestCallback != null) {
                                    requestCallback.onFailure(e);
                                }
                            }
                        });
                    } finally {
                        // Both streams are closed whether or not the copy succeeded, and close
                        // errors are only logged.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                L.logTaggedError(TAG, "addDownloadCallBack--->" + e);
                            }
                        }
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                L.logTaggedError(TAG, "addDownloadCallBack--->" + e);
                            }
                        }
                    }

                } else {
                    response.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (requestCallback != null) {
                                requestCallback.onFailure(new IOException(response.message() + ",url=" + call.request().url().toString()));
                            }
                        }
                    });
                }
            }
        });

        setCall(call);
    }

    private void setCall(Call call) {
        this.call = call;
    }


}
