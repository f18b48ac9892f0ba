/*
 * Carries the fields of one analytics event through read-only getters, plus a device id and phone
 * model computed once in static initializers. Instance fields are protected and have no setters
 * here, so they are filled by subclasses or code in the same package. IEventLogClient
 * implementations turn an Event into text in toEventString, each choosing its own subset of
 * fields.
 */
package com.quaviro.sled.analytic;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.util.DeviceUniqueIdFactory;

public class Event {

    protected String moduleCategory;
    protected String moduleName;
    protected String eventType;
    protected String eventTime;
    protected String eventEntry;
    protected String eventParams;
    protected String targetId;
    protected String targetName;
    /**
     * Static initializers run when the class is first used, so this reads
     * CMBaseApplication.Instance as it stands at that moment.
     */
    protected static String deviceId = DeviceUniqueIdFactory.generateDeviceUniqueId(CMBaseApplication.Instance);
    protected static String deviceType = DeviceUniqueIdFactory.getPhoneModel();

    public String getModuleCategory() {
        return moduleCategory;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventTime() {
        return eventTime;
    }

    public String getEventEntry() {
        return eventEntry;
    }

    public String getEventParams() {
        return eventParams;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetName() {
        return targetName;
    }

    public static String getDeviceId()
    {
        return deviceId;
    }

    public static String getDeviceType()
    {
        return deviceType;
    }

    /**
     * Each constant carries a label string in value, assigned by the constructor.
     */
    public static enum ModuleCategory {
        Service("企业服务"),
        ServiceAccount("服务号"),
        Login("登录"),
        SignIn("签到"),
        Device("设备管理"),
        Organization("用户组织"),
        Group("群组"),
        MicroBlog("动态"),
        APP("应用"),
        AppPackage("程序包"),
        Message("消息"),
        Location("location");

        protected String value;

        ModuleCategory(String value) {
            this.value = value;
        }
    }
}
