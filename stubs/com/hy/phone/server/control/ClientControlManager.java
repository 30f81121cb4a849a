/*
 * Stand-in for com.hy.phone.server.control.ClientControlManager (participant side of a LAN
 * host/participant control library, not served by any registry): an in-process participant. On
 * start it finds the running host (or waits until one starts), connects and greets it; the host's
 * messages arrive in onReceiveMessage. Callbacks arrive on the main thread.
 */
package com.hy.phone.server.control;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ClientControlManager {

    public interface SlaveControlManagerCallback {
        void onFoundMaster(String remoteIP, JSONObject msg);

        void onConnectedMaster(String remoteIP, Exception e);

        void onDisconnectMaster(String remoteIP, Exception e);

        void onReceiveMessage(String msg);
    }

    static final String GREETING = "hello";
    /** 已启动但还没有主机的参与者 */
    static final List<ClientControlManager> waiting = new ArrayList<>();
    private static int nextPort = 50000;

    final String id = ServerControlManager.HOST_IP + ":" + (nextPort++);
    private SlaveControlManagerCallback callback;
    private ServerControlManager master;

    public void setControlManagerCallback(SlaveControlManagerCallback callback) {
        this.callback = callback;
    }

    public void start() {
        if (ServerControlManager.running != null) {
            connect(ServerControlManager.running);
        } else {
            waiting.add(this);
        }
    }

    public void stop() {
        waiting.remove(this);
        if (master != null) {
            master.leave(this);
            disconnected();
        }
    }

    void connect(ServerControlManager server) {
        master = server;
        final JSONObject info = new JSONObject();
        try {
            info.put("ip", ServerControlManager.HOST_IP);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ServerControlManager.post(() -> {
            callback.onFoundMaster(ServerControlManager.HOST_IP, info);
            callback.onConnectedMaster(ServerControlManager.HOST_IP, null);
        });
        server.join(this);
        // 连上后先问候主机，主机以此计入参与者
        server.receive(this, GREETING);
    }

    void receive(final String message) {
        ServerControlManager.post(() -> callback.onReceiveMessage(message));
    }

    void disconnected() {
        master = null;
        ServerControlManager.post(() -> callback.onDisconnectMaster(ServerControlManager.HOST_IP, null));
    }
}
