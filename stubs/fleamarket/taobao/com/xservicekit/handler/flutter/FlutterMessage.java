// Stand-in for xservicekit (fleamarket.taobao.com.xservicekit; a Flutter channel kit, not served
// here): services by name; a call from the Flutter side reaches the handler that names it.
package fleamarket.taobao.com.xservicekit.handler.flutter;

/** One call from the Flutter side: a method name and its arguments. */
public class FlutterMessage {
    private final String name;
    private final Object arguments;

    public FlutterMessage(String name, Object arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public String name() {
        return name;
    }

    public Object arguments() {
        return arguments;
    }
}
