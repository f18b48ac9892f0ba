// Stand-in for xservicekit (fleamarket.taobao.com.xservicekit; a Flutter channel kit, not served
// here): services by name; a call from the Flutter side reaches the handler that names it.
package fleamarket.taobao.com.xservicekit.handler;

public interface MessageResult<T> {
    void success(T result);

    void error(String code, String message, Object details);

    void notImplemented();
}
