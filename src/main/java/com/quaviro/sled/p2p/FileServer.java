package com.quaviro.sled.p2p;

import android.net.Uri;
import android.text.TextUtils;

import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.LogPrint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The LAN file server of online file transfer: the sender offers a file under
 * http://{its ip}:PORT and the receiver downloads it from there (GET /download?path=..&id=..).
 * A download posts RequestProgressBeginEvent and RequestProgressEndEvent with the message id on
 * the app's event bus. The server starts the first time this class is used, which is when a
 * sender reads PORT for its offer.
 */
public class FileServer {
    private static final String TAG = "FileServer";

    /** Not a constant, so that reading it starts the server. */
    public static int PORT = 18765;

    public static class RequestProgressBeginEvent {
        public final String id;

        public RequestProgressBeginEvent(String id) {
            this.id = id;
        }
    }

    public static class RequestProgressEndEvent {
        public final String id;

        public RequestProgressEndEvent(String id) {
            this.id = id;
        }
    }

    static {
        Thread thread = new Thread(FileServer::serve, "FileServer");
        thread.setDaemon(true);
        thread.start();
    }

    public static String makeDownloadUrl(String rootUri, String filePath, String id, String fileName) {
        Uri.Builder builder = Uri.parse(rootUri).buildUpon().appendPath("download")
                .appendQueryParameter("path", filePath)
                .appendQueryParameter("id", id);
        if (!TextUtils.isEmpty(fileName))
            builder.appendQueryParameter("name", fileName);
        return builder.build().toString();
    }

    /** True when something accepts connections at host:port within the timeout (ms). */
    public static boolean telnet(String host, int port, int timeout) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), timeout);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static void serve() {
        try (ServerSocket serverSocket = new ServerSocket(PORT)) {
            while (true) {
                Socket socket = serverSocket.accept();
                new Thread(() -> handle(socket), "FileServerRequest").start();
            }
        } catch (Exception e) {
            LogPrint.error(TAG, "file server stopped: " + e);
        }
    }

    private static void handle(Socket socket) {
        try (Socket s = socket;
             OutputStream out = s.getOutputStream()) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String requestLine = reader.readLine();
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                // headers are not needed
            }
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            Uri uri = parts.length > 1 ? Uri.parse(parts[1]) : null;
            String path = uri == null || !"/download".equals(uri.getPath()) ? null : uri.getQueryParameter("path");
            // Only the file that the online file message (type 25) named by id offers is served.
            DMessageModel offer = path == null ? null : DMessageModel.getById(uri.getQueryParameter("id"));
            File file = offer == null || offer.getMsgType() != 25 || !path.equals(offer.getFilePath()) ? null : new File(path);
            if (file == null || !file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            String id = uri.getQueryParameter("id");
            BGEventBus.getInstance().getEventBus().post(new RequestProgressBeginEvent(id));
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nContent-Length: " + file.length()
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
                out.flush();
            } finally {
                BGEventBus.getInstance().getEventBus().post(new RequestProgressEndEvent(id));
            }
        } catch (Exception e) {
            LogPrint.error(TAG, "request failed: " + e);
        }
    }
}
