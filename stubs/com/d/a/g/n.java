// Stand-in for the HTTP library the app was built with (obfuscated as com.d.a): the request queue
// (≈ NoHttp RequestQueue). Each request runs on one of three worker threads over HttpURLConnection;
// its listener is called on the main thread (a Handler on Looper.getMainLooper()): start, then
// succeeded (any HTTP status) or failed, then finish. A cancelled request delivers nothing more.
package com.d.a.g;

import android.os.Handler;
import android.os.Looper;

import com.d.a.h_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class n {

    private static final int THREADS = 3;

    private final int connectTimeout;
    private final int readTimeout;
    // 已加入、尚未结束的请求（getUserInfo 之类的回调可能在别的线程上发请求）
    private final Set<Job<?>> jobs = Collections.newSetFromMap(new ConcurrentHashMap<Job<?>, Boolean>());
    private ExecutorService workers;

    public n(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Queues the request; what is echoed to every listener call. The parameters are taken as they
     * are now, so the app may add more to the same request for its next send.
     */
    public synchronized <T> void a(int what, l<T> request, h<T> listener) {
        Job<T> job = new Job<>(what, request, listener, request.paramsSnapshot());
        jobs.add(job);
        if (workers == null) {
            workers = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "com.d.a worker");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        workers.execute(job);
    }

    /** Cancels every queued or running request whose cancel sign is sign. */
    public void a(Object sign) {
        for (Job<?> job : jobs) {
            if (job.request.cancelSign == sign) {
                job.canceled = true;
            }
        }
    }

    /** Cancels all requests. */
    public void e() {
        for (Job<?> job : jobs) {
            job.canceled = true;
        }
    }

    /**
     * Stops the queue: cancels all requests and ends the worker threads (a later a(...) starts new
     * ones).
     */
    public synchronized void d() {
        e();
        if (workers != null) {
            workers.shutdown();
            workers = null;
        }
    }

    private class Job<T> implements Runnable {

        final int what;
        final l<T> request;
        final h<T> listener;
        final List<Map.Entry<String, Object>> params;
        volatile boolean canceled;

        Job(int what, l<T> request, h<T> listener, List<Map.Entry<String, Object>> params) {
            this.what = what;
            this.request = request;
            this.listener = listener;
            this.params = params;
        }

        @Override
        public void run() {
            if (canceled) {
                post(null, true);
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.a(what);
                }
            }, false);
            final s<T> response = execute();
            post(new Runnable() {
                @Override
                public void run() {
                    if (response.g() == null) {
                        listener.a(what, response);
                    } else {
                        listener.b(what, response);
                    }
                }
            }, false);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.b(what);
                }
            }, true);
        }

        /**
         * Runs task on the main thread unless the request has been cancelled by then; the last post
         * also takes the job off the queue.
         */
        private void post(final Runnable task, final boolean last) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (task != null && !canceled) {
                        task.run();
                    }
                    if (last) {
                        jobs.remove(Job.this);
                    }
                }
            });
        }

        private s<T> execute() {
            long start = System.currentTimeMillis();
            h_2 headers = new h_2(0, Collections.<String, List<String>>emptyMap());
            byte[] body;
            try {
                HttpURLConnection connection = connect();
                int code = connection.getResponseCode();
                headers = new h_2(code, connection.getHeaderFields());
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                body = in == null ? new byte[0] : readAll(in);
                connection.disconnect();
            } catch (Exception e) {
                // Every response here is marked as not from the cache, and no cache store is
                // looked up before sending, where the library can answer from its cache store.
                return new s<>(request, false, headers, null, System.currentTimeMillis() - start, toError(e));
            }
            long networkMillis = System.currentTimeMillis() - start;
            try {
                T result = request.b(headers, body);
                return new s<>(request, false, headers, result, networkMillis, null);
            } catch (Throwable t) {
                com.d.a.f.c error = new com.d.a.f.c(String.valueOf(t));
                error.initCause(t);
                return new s<>(request, false, headers, null, networkMillis, error);
            }
        }

        private HttpURLConnection connect() throws IOException {
            boolean post = request.method == com.d.a.u.POST;
            boolean multipart = false;
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, Object> param : params) {
                if (param.getValue() instanceof File) {
                    multipart = true;
                } else {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode((String) param.getValue(), "UTF-8"));
                }
            }
            String url = request.url;
            if (!post && form.length() > 0) {
                // 已有 "?"（如以 "?token=" 结尾的地址）时用 "&" 接上，地址以 "?" 结尾时直接接上
                url += url.contains("?") ? (url.endsWith("?") ? "" : "&") : "?";
                url += form;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(request.method.name());
            if (post) {
                connection.setDoOutput(true);
                if (multipart) {
                    String boundary = "----FormBoundary" + Long.toHexString(System.nanoTime());
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    OutputStream out = connection.getOutputStream();
                    writeMultipart(out, boundary);
                    out.close();
                } else {
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    OutputStream out = connection.getOutputStream();
                    out.write(form.toString().getBytes("UTF-8"));
                    out.close();
                }
            }
            return connection;
        }

        private void writeMultipart(OutputStream out, String boundary) throws IOException {
            for (Map.Entry<String, Object> param : params) {
                StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(param.getKey()).append('"');
                if (param.getValue() instanceof File) {
                    File file = (File) param.getValue();
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    head.append("; filename=\"").append(file.getName()).append("\"\r\n")
                            .append("Content-Type: ").append(type == null ? "application/octet-stream" : type)
                            .append("\r\n\r\n");
                    out.write(head.toString().getBytes("UTF-8"));
                    InputStream in = new FileInputStream(file);
                    out.write(readAll(in));
                } else {
                    head.append("\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n").append(param.getValue());
                    out.write(head.toString().getBytes("UTF-8"));
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        return bytes.toByteArray();
    }

    /** The library's error type for what went wrong on the wire; ProtocolException stays as it is. */
    private static Exception toError(Exception e) {
        Exception error;
        if (e instanceof SocketTimeoutException) {
            error = new com.d.a.f.g(e.getMessage());
        } else if (e instanceof UnknownHostException) {
            error = new com.d.a.f.i(e.getMessage());
        } else if (e instanceof MalformedURLException || e instanceof IllegalArgumentException) {
            error = new com.d.a.f.h(e.getMessage());
        } else if (e instanceof ProtocolException) {
            return e;
        } else {
            error = new com.d.a.f.a_2(e.getMessage());
        }
        error.initCause(e);
        return error;
    }
}
