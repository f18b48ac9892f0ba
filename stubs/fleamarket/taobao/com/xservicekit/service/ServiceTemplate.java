// Stand-in for xservicekit (fleamarket.taobao.com.xservicekit; a Flutter channel kit, not served
// here): services by name; a call from the Flutter side reaches the handler that names it.
package fleamarket.taobao.com.xservicekit.service;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fleamarket.taobao.com.xservicekit.handler.MessageHandler;
import fleamarket.taobao.com.xservicekit.handler.MessageResult;
import fleamarket.taobao.com.xservicekit.handler.flutter.FlutterMessage;
import io.flutter.plugin.common.MethodChannel;

public class ServiceTemplate {
    private final String name;

    public ServiceTemplate(String name) {
        this.name = name;
    }

    public String serviceName() {
        return name;
    }

    public String methodChannelName() {
        return "xservice_" + name;
    }

    /**
     * A call from the Flutter side: of the handlers of this service that name the method, the one
     * registered last (the channel of the page that is shown) takes it.
     */
    protected void onDispatch(FlutterMessage msg, MessageResult result) {
        List<MessageHandler> handlers = ServiceGateway.sharedInstance().handlersOf(name);
        Collections.reverse(handlers);
        for (MessageHandler handler : handlers) {
            if (handler.handleMessageNames().contains(msg.name())) {
                Map args = msg.arguments() instanceof Map ? (Map) msg.arguments() : new HashMap();
                if (handler.onMethodCall(msg.name(), args, result)) {
                    return;
                }
            }
        }
    }

    /**
     * A call to the Flutter side. No Dart runs here, so nothing takes it: the result hears
     * notImplemented, as from a channel without a handler.
     */
    public void invoke(String method, Object args, String channelName, MethodChannel.Result result) {
        if (result != null) {
            result.notImplemented();
        }
    }

    /** An event for the Flutter side. */
    public void emitEvent(String event, Object params) {
        Map<String, Object> msg = new HashMap<>();
        msg.put("event", event);
        if (params != null) {
            msg.put("params", params);
        }
        invoke("__event__", msg, methodChannelName(), null);
    }
}
