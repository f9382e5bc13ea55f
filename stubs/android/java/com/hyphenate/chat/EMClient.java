// Stand-in for the Hyphenate IM SDK's EMClient, which no registry serves.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.zallavex.lesscode.core.FileLess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The client. Instead of the Easemob cloud it talks to the stand-in server's IM relay over HTTP
 * (form posts answered by {"code","msg","data"}): im/login (user, password → session), im/send
 * (from, session, to, text), im/poll (user, session, wait → [{id, from, to, text, time}], long
 * poll), im/logout. The relay address is the app's string resource "server_host", or the one given
 * to {@link #setServerUrl}.
 */
public class EMClient {

    private static final EMClient INSTANCE = new EMClient();
    private static final String TAG = "EMClient";
    private static final int POLL_WAIT_MS = 20000;

    private final EMChatManager chatManager = new EMChatManager(this);
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    /** Runs login, logout and sends one at a time, off the caller's thread. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "em-worker");
            t.setDaemon(true);
            return t;
        }
    });
    /** Bumped by init/login/logout; a poll thread of an older generation stops. */
    private final AtomicInteger generation = new AtomicInteger();
    private volatile String serverUrl;
    private volatile String currentUser;
    private volatile String session;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    /** Points the client at another relay, e.g. "http://127.0.0.1:1234/". */
    public void setServerUrl(String url) {
        serverUrl = url;
    }

    /** Starts afresh (as in a new process): logged out, no listeners, relay from "server_host". */
    public void init(Context context, EMOptions options) {
        // The options are not read, so there is no auto-login here: after init nobody is logged
        // in, whereas the SDK, with its default auto-login, keeps the previous user logged in
        // across a new process.
        generation.incrementAndGet();
        currentUser = null;
        session = null;
        connectionListeners.clear();
        chatManager.listeners.clear();
        int id = context.getResources().getIdentifier("server_host", "string", context.getPackageName());
        serverUrl = id != 0 ? context.getString(id) : null;
    }

    public void setDebugMode(boolean debug) {
        EMLog.debugMode = debug;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** Accounts are made by the backend's registration (the IM password is User.hx_sign); only checks the names. */
    public void createAccount(String username, String password) throws HyphenateException {
        if (username == null || username.isEmpty()) {
            throw new HyphenateException(101, "invalid user name");
        }
        if (password == null || password.isEmpty()) {
            throw new HyphenateException(102, "invalid password");
        }
    }

    /** The logged-in user name (the uid), or "" as the SDK answers when nobody is logged in. */
    public String getCurrentUser() {
        return currentUser == null ? "" : currentUser;
    }

    /** Logs in in the background; on success starts receiving and tells connection listeners onConnected. */
    public void login(final String username, final String password, final EMCallBack callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject r;
                try {
                    r = call(true, "im/login", "user", username, "password", password);
                } catch (IOException e) {
                    callback.onError(2, String.valueOf(e));
                    return;
                }
                int code = r.optInt("code", -1);
                if (code != 0) {
                    callback.onError(code, r.optString("msg"));
                    return;
                }
                // A second login replaces the first here, and the older poll thread stops; the SDK
                // instead answers onError with 200, user already logged in.
                int gen = generation.incrementAndGet();
                session = r.optString("data");
                currentUser = username;
                startPolling(gen, username, session);
                callback.onSuccess();
                for (EMConnectionListener l : connectionListeners) {
                    l.onConnected();
                }
            }
        });
    }

    /** Logs out now (blocking); stops receiving. Returns 0 or an error code. */
    public int logout(boolean unbindToken) {
        String user = currentUser, sess = session;
        generation.incrementAndGet();
        currentUser = null;
        session = null;
        if (user == null) {
            return 0;
        }
        try {
            call(true, "im/logout", "user", user, "session", sess);
            return 0;
        } catch (IOException e) {
            // Unbinding the push token needs the server; a local logout does not.
            return unbindToken ? 2 : 0;
        }
    }

    public void logout(final boolean unbindToken, final EMCallBack callback) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int code = logout(unbindToken);
                if (code == 0) {
                    callback.onSuccess();
                } else {
                    callback.onError(code, "logout failed: server unreachable");
                }
            }
        });
    }

    /** Sends in the background and tells the message's status callback. */
    void send(final EMMessage message) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String user = currentUser, sess = session;
                int code;
                String msg;
                if (user == null) {
                    code = 201;
                    msg = "not logged in";
                } else {
                    if (message.from == null || message.from.isEmpty()) {
                        message.from = user;
                    }
                    try {
                        JSONObject r = call(true, "im/send", "from", user, "session", sess, "to", message.getTo(),
                                "text", ((EMTextMessageBody) message.getBody()).getMessage());
                        code = r.optInt("code", -1);
                        msg = r.optString("msg");
                    } catch (IOException e) {
                        code = 2;
                        msg = String.valueOf(e);
                    }
                }
                EMCallBack cb = message.callback;
                if (cb == null) {
                    return;
                }
                if (code == 0) {
                    cb.onSuccess();
                } else {
                    cb.onError(code, msg);
                }
            }
        });
    }

    /** Long-polls the relay while gen is current; hands batches to the message listeners. */
    private void startPolling(final int gen, final String user, final String sess) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                poll(gen, user, sess);
            }
        }, "em-poll-" + user);
        t.setDaemon(true);
        t.start();
    }

    private void poll(int gen, String user, String sess) {
        boolean connected = true;
        while (generation.get() == gen) {
            JSONObject r;
            try {
                r = call(false, "im/poll", "user", user, "session", sess, "wait", String.valueOf(POLL_WAIT_MS));
            } catch (IOException e) {
                if (generation.get() != gen) {
                    break;
                }
                if (connected) {
                    connected = false;
                    for (EMConnectionListener l : connectionListeners) {
                        l.onDisconnected(2);
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    break;
                }
                continue;
            }
            if (generation.get() != gen) {
                break;
            }
            if (!connected) {
                connected = true;
                for (EMConnectionListener l : connectionListeners) {
                    l.onConnected();
                }
            }
            int code = r.optInt("code", -1);
            if (code != 0) {
                // 206: logged in on another device; 201: the session is gone.
                if (generation.compareAndSet(gen, gen + 1)) {
                    currentUser = null;
                    session = null;
                    for (EMConnectionListener l : connectionListeners) {
                        l.onDisconnected(code);
                    }
                }
                break;
            }
            JSONArray data = r.optJSONArray("data");
            List<EMMessage> batch = new ArrayList<>();
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject m = data.optJSONObject(i);
                batch.add(new EMMessage(m.optString("from"), m.optString("to"),
                        new EMTextMessageBody(m.optString("text")), m.optLong("time")));
            }
            if (!batch.isEmpty()) {
                EMLog.d(TAG, "received " + batch.size() + " message(s) for " + user);
                chatManager.deliver(batch);
            }
        }
    }

    /** One relay call: form fields as name/value pairs, POSTed or sent as a query. */
    private JSONObject call(boolean post, String path, String... fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(fields[i]).append('=').append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
        }
        String url = serverUrl + path + (post ? "" : "?" + form);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(10000);
            c.setReadTimeout(POLL_WAIT_MS + 15000);
            if (post) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream os = c.getOutputStream()) {
                    os.write(form.toString().getBytes("UTF-8"));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            if (in == null) {
                throw new IOException("HTTP " + c.getResponseCode() + " from " + url);
            }
            return new JSONObject(FileLess.$read(in));
        } catch (JSONException e) {
            throw new IOException("bad answer from " + url, e);
        } finally {
            c.disconnect();
        }
    }
}
