// Stand-in for xservicekit (fleamarket.taobao.com.xservicekit; a Flutter channel kit, not served
// here): services by name; a call from the Flutter side reaches the handler that names it.
package fleamarket.taobao.com.xservicekit.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import fleamarket.taobao.com.xservicekit.handler.MessageHandler;
import fleamarket.taobao.com.xservicekit.handler.MessageResult;
import fleamarket.taobao.com.xservicekit.handler.flutter.FlutterMessage;

public class ServiceGateway {
    private static final ServiceGateway sInstance = new ServiceGateway();
    private final Map<String, ServiceTemplate> services = new ConcurrentHashMap<>();
    private final List<MessageHandler> handlers = new CopyOnWriteArrayList<>();

    public static ServiceGateway sharedInstance() {
        return sInstance;
    }

    public void addService(ServiceTemplate service) {
        services.put(service.serviceName(), service);
    }

    public void removeService(ServiceTemplate service) {
        services.remove(service.serviceName(), service);
    }

    public void registerHandler(MessageHandler handler) {
        handlers.add(handler);
    }

    List<MessageHandler> handlersOf(String serviceName) {
        List<MessageHandler> list = new ArrayList<>();
        for (MessageHandler handler : handlers) {
            if (serviceName.equals(handler.service())) {
                list.add(handler);
            }
        }
        return list;
    }

    /**
     * The way in from the Flutter side: a method call on a service reaches that service, and its
     * answer comes back through result. An unknown service answers notImplemented.
     */
    public void dispatch(String serviceName, String method, Object args, MessageResult result) {
        ServiceTemplate service = services.get(serviceName);
        if (service == null) {
            result.notImplemented();
            return;
        }
        service.onDispatch(new FlutterMessage(method, args), result);
    }
}
