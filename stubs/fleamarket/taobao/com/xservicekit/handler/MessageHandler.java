// Stand-in for xservicekit (fleamarket.taobao.com.xservicekit; a Flutter channel kit, not served
// here): services by name; a call from the Flutter side reaches the handler that names it.
package fleamarket.taobao.com.xservicekit.handler;

import java.util.List;
import java.util.Map;

public interface MessageHandler<T> {
    /** True when the handler takes the call; it answers through result. */
    boolean onMethodCall(String name, Map args, MessageResult<T> result);

    void setContext(Object obj);

    List<String> handleMessageNames();

    String service();
}
