/*
 * Stand-in for com.hy.phone.server.control.ServerControlManager (host side of a LAN host/participant
 * control library, not served by any registry): an in-process host. Participants that start (see
 * ClientControlManager) join the running host and greet it; send(String) reaches every joined
 * participant. Callbacks arrive on the main thread.
 */
package com.hy.phone.server.control;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class ServerControlManager {

    public interface MasterControlManagerCallback {
        void onClientConnected(String clientSocket);

        void onMessageReceive(String clientSocket, String message);

        void onReceiveFile(String clientSocket, String fileName);

        void onClientDisconnect(String clientSocket);

        void onServerError(Exception exception);
    }

    static final String HOST_IP = "127.0.0.1";
    /** 当前在运行的主机(同一进程内只有一个) */
    static ServerControlManager running;

    final List<ClientControlManager> clients = new ArrayList<>();
    MasterControlManagerCallback callback;

    public void setControlManagerCallback(MasterControlManagerCallback callback) {
        this.callback = callback;
    }

    public void start() {
        running = this;
        for (ClientControlManager client : ClientControlManager.waiting) {
            client.connect(this);
        }
        ClientControlManager.waiting.clear();
    }

    public void send(String message) {
        for (ClientControlManager client : clients) {
            client.receive(message);
        }
    }

    /** 断开所有参与者并停止 */
    public void stop() {
        if (running == this) {
            running = null;
        }
        for (ClientControlManager client : new ArrayList<>(clients)) {
            client.disconnected();
        }
        clients.clear();
    }

    /** 回调都在主线程 */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    void join(final ClientControlManager client) {
        clients.add(client);
        post(() -> callback.onClientConnected(client.id));
    }

    void receive(final ClientControlManager client, final String message) {
        post(() -> callback.onMessageReceive(client.id, message));
    }

    void leave(final ClientControlManager client) {
        clients.remove(client);
        post(() -> callback.onClientDisconnect(client.id));
    }
}
