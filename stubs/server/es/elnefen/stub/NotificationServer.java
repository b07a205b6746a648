// Stand-in for the notification server's web service (params notification.url): it subscribes
// devices, assigning each its device id, and records the status updates that the app sends.
package es.elnefen.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NotificationServer {

    /**
     * Where the app reaches the web service: notification.url is "http://localhost:" + stub.port
     * + "/ws", because DefaultHttpClient ignores the proxy setting.
     */
    private static final String PREFIX = "localhost/ws/";

    /** Device id by app id and Android id of the phone. */
    private static final Map<String, String> dispositivos = new LinkedHashMap<>();
    /** Push token by device id, as last subscribed. */
    public static final Map<String, String> tokens = new LinkedHashMap<>();
    /** Status calls received, as "Operation/segment/segment...". */
    public static final List<String> estados = new ArrayList<>();

    private NotificationServer() {
    }

    public static void register(StubServer server) {
        server.handle(PREFIX, NotificationServer::answer);
    }

    private static synchronized String answer(String method, String host, String path, String query, String body) {
        String call = path.substring(path.indexOf("/ws/") + "/ws/".length());
        String[] segments = call.split("/", -1);
        if (segments[0].equals("SuscribirDispositivoAndroidConIDAndroid") && segments.length == 8) {
            // id sent (0 when new), app id, model, SDK version, app version, Android id, token
            String id = dispositivos.get(segments[2] + "/" + segments[6]);
            if (id == null) {
                id = String.valueOf(1001 + dispositivos.size());
                dispositivos.put(segments[2] + "/" + segments[6], id);
            }
            tokens.put(id, segments[7]);
            return "{\"IDDispositivo\":\"" + id + "\"}";
        }
        if (segments[0].startsWith("ActualizarEstado")) {
            estados.add(call);
            return "{}";
        }
        return null;
    }
}
