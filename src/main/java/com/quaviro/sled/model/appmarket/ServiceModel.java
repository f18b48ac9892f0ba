package com.quaviro.sled.model.appmarket;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quaviro.sled.http.DcServiceApi;
import com.quaviro.sled.util.Util;
import com.quaviro.utils.Method;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.extension.GsonFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.extension.RxHelper;

/**
 * A service (app) of the app market.
 * The service list is kept by the Flutter app market: AppMarketPlugin registers its functions
 * here, and once registerFuncsPrepared has come every read goes through them. Before that the
 * reads use the list kept here, which syncService fills from the server and save() updates.
 */
public class ServiceModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String id;
    @SerializedName(value = "ecode", alternate = {"eCode"})
    protected String ecode;
    protected String code;
    protected String name;
    protected int orderNo;
    protected String appId;
    protected int authType;
    protected String category;
    protected String categoryName;
    protected String description;
    protected String icon;
    protected int openMode;
    protected int recommend;
    protected int status;
    protected int terminalType;
    protected int transferLevel;//转发菜单的层级：1顶层，2二级
    protected int type;
    protected String actionParams;
    protected boolean isFavorite;
    protected boolean isHidden;
    protected boolean isSupportParams;
    protected boolean isTrial;
    protected int localOrder;//点亮（收藏）的本地排序
    protected int securityType;//安全级别：3显示角标

    /** The services kept on this side, by id, in the order the server gave them. */
    private static final Map<String, ServiceModel> localServices = new LinkedHashMap<>();

    private static boolean isRegisterFuncsPrepared;
    private static Method.Func1<Integer, List<ServiceModel>> getFavoriteServiceListFunc;
    private static Method.Func<List<ServiceModel>> getServiceListFunc;
    private static Method.Func1<Integer, List<ServiceModel>> getServiceListByLevelFunc;
    private static Method.Func1<String, ServiceModel> getServiceByIdOrCodeFunc;
    private static Method.Func1<String, List<ServiceModel>> searchFun;
    private static Method.Func1<String, List<ServiceModel>> getListByCategoryFun;
    private static Method.Func<Boolean> syncServiceFun;
    private static Method.Func1<ServiceModel, Boolean> clearHasNewVersionTipFun;
    private static Method.Func<Boolean> getHasNewVersionTipFun;

    public static void setIsRegisterFuncsPrepared(boolean prepared) {
        isRegisterFuncsPrepared = prepared;
    }

    public static void setGetFavoriteServiceListFunc(Method.Func1<Integer, List<ServiceModel>> func) {
        getFavoriteServiceListFunc = func;
    }

    public static void setGetServiceListFunc(Method.Func<List<ServiceModel>> func) {
        getServiceListFunc = func;
    }

    public static void setGetServiceListByLevelFunc(Method.Func1<Integer, List<ServiceModel>> func) {
        getServiceListByLevelFunc = func;
    }

    public static void setGetServiceByIdOrCodeFunc(Method.Func1<String, ServiceModel> func) {
        getServiceByIdOrCodeFunc = func;
    }

    public static void setSetSearchFun(Method.Func1<String, List<ServiceModel>> func) {
        searchFun = func;
    }

    public static void setSetGetListByCategoryFun(Method.Func1<String, List<ServiceModel>> func) {
        getListByCategoryFun = func;
    }

    public static void setSetSyncServiceFun(Method.Func<Boolean> func) {
        syncServiceFun = func;
    }

    public static void setClearHasNewVersionTipFun(Method.Func1<ServiceModel, Boolean> func) {
        clearHasNewVersionTipFun = func;
    }

    public static void setGetHasNewVersionTipFun(Method.Func<Boolean> func) {
        getHasNewVersionTipFun = func;
    }

    /** True when the Flutter functions are registered and the given one is set. */
    private static boolean useFlutter(Object func) {
        return isRegisterFuncsPrepared && func != null;
    }

    private static synchronized List<ServiceModel> getLocalServices() {
        return new ArrayList<>(localServices.values());
    }

    /** All services the user may use. */
    public static List<ServiceModel> getServiceList() throws Throwable {
        if (useFlutter(getServiceListFunc))
            return getServiceListFunc.invoke();
        return getLocalServices();
    }

    /** The favourite (lit) services by their local order; a null limit gives all of them. */
    public static List<ServiceModel> getFavoriteServiceList(Integer limit) throws Throwable {
        if (useFlutter(getFavoriteServiceListFunc))
            return getFavoriteServiceListFunc.invoke(limit);
        return limit(getFavoriteQuery().execute(), limit);
    }

    private static List<ServiceModel> limit(List<ServiceModel> list, Integer limit) {
        if (limit != null && limit >= 0 && list.size() > limit)
            return new ArrayList<>(list.subList(0, limit));
        return list;
    }

    private static List<ServiceModel> getListByLevel(int level) throws Throwable {
        if (useFlutter(getServiceListByLevelFunc))
            return getServiceListByLevelFunc.invoke(level);
        List<ServiceModel> list = new ArrayList<>();
        for (ServiceModel model : getLocalServices()) {
            if (model.transferLevel == level)
                list.add(model);
        }
        return list;
    }

    /** The services listed as their own entries in the forward menu. */
    public static List<ServiceModel> getTopLevelServiceModels() throws Throwable {
        return getTopLevelServiceModels(null);
    }

    /** The top-level services, at most limit of them (all of them for null). */
    public static List<ServiceModel> getTopLevelServiceModels(Integer limit) throws Throwable {
        return limit(getListByLevel(1), limit);
    }

    /**
     * Reads the top-level services on a worker thread and gives them to callback on the main
     * thread; a failed read gives null.
     */
    public static void getTopLevelServiceModels(final Integer limit, final Method.Action1<List<ServiceModel>> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ServiceModel> models = null;
                try {
                    models = getTopLevelServiceModels(limit);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                final List<ServiceModel> result = models;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callback.invoke(result);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }).start();
    }

    /** The services offered in the forward menu's second level. */
    public static List<ServiceModel> getSecondLevelServiceModels() throws Throwable {
        return getListByLevel(2);
    }

    /** Whether any service accepts parameters (so a message can be forwarded to it). */
    public static boolean isAnySupportParams() throws Throwable {
        List<ServiceModel> list = getServiceList();
        if (list != null) {
            for (ServiceModel model : list) {
                if (model.isSupportParams())
                    return true;
            }
        }
        return false;
    }

    /** The service with this id or code, or null when there is none or the lookup fails. */
    public static ServiceModel getByIdOrCode(String idOrCode) {
        if (TextUtils.isEmpty(idOrCode))
            return null;
        try {
            if (useFlutter(getServiceByIdOrCodeFunc))
                return getServiceByIdOrCodeFunc.invoke(idOrCode);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        for (ServiceModel model : getLocalServices()) {
            if (idOrCode.equals(model.id) || idOrCode.equals(model.code))
                return model;
        }
        return null;
    }

    /** The services whose name or code contains the keyword, ignoring case. */
    public static List<ServiceModel> search(String keyword) throws Throwable {
        if (useFlutter(searchFun))
            return searchFun.invoke(keyword);
        List<ServiceModel> list = new ArrayList<>();
        String key = keyword == null ? "" : keyword.toLowerCase(Locale.getDefault());
        for (ServiceModel model : getLocalServices()) {
            if ((model.name != null && model.name.toLowerCase(Locale.getDefault()).contains(key))
                    || (model.code != null && model.code.toLowerCase(Locale.getDefault()).contains(key)))
                list.add(model);
        }
        return list;
    }

    public static List<ServiceModel> getListByCategory(String categoryId) throws Throwable {
        if (useFlutter(getListByCategoryFun))
            return getListByCategoryFun.invoke(categoryId);
        List<ServiceModel> list = new ArrayList<>();
        for (ServiceModel model : getLocalServices()) {
            if (Util.equals(categoryId, model.category))
                list.add(model);
        }
        return list;
    }

    /**
     * Brings the service list up to date: through Flutter when it is registered, otherwise by
     * fetching it from the server into the list kept here. Returns whether it succeeded.
     */
    public static boolean syncService() {
        if (useFlutter(syncServiceFun)) {
            try {
                Boolean result = syncServiceFun.invoke();
                return result != null && result;
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
        try {
            List<ServiceModel> list = RxHelper.getNextFirstResult(DcServiceApi.getServiceList());
            synchronized (ServiceModel.class) {
                localServices.clear();
                if (list != null) {
                    for (ServiceModel model : list)
                        localServices.put(model.id, model);
                }
            }
            return true;
        } catch (Throwable e) {
            // Also a server config not loaded yet, which fails DcServiceApi's set-up.
            e.printStackTrace();
            return false;
        }
    }

    /** Forgets the services kept here (the enterprise changed). */
    public static synchronized void clear() {
        localServices.clear();
    }

    public static boolean clearHasNewVersionTip(ServiceModel serviceModel) {
        if (!useFlutter(clearHasNewVersionTipFun))
            return false;
        try {
            Boolean result = clearHasNewVersionTipFun.invoke(serviceModel);
            return result != null && result;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Whether a service has a new version the user has not looked at yet. */
    public static boolean getHasNewVersionTip() {
        if (!useFlutter(getHasNewVersionTipFun))
            return false;
        try {
            Boolean result = getHasNewVersionTipFun.invoke();
            return result != null && result;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The highest local order among the favourite services, 0 when there is none. */
    public static int getMaxOrder() {
        int max = 0;
        for (ServiceModel model : getFavoriteQuery().execute()) {
            if (model.localOrder > max)
                max = model.localOrder;
        }
        return max;
    }

    /** The recommended services by their order. */
    public static Query getRecommendQuery() {
        return new Query() {
            @Override
            protected boolean accept(ServiceModel model) {
                return model.recommend > 0;
            }

            @Override
            protected int compare(ServiceModel a, ServiceModel b) {
                return Integer.compare(a.orderNo, b.orderNo);
            }
        };
    }

    /** The favourite services by their local order, then their order. */
    public static Query getFavoriteQuery() {
        return new Query() {
            @Override
            protected boolean accept(ServiceModel model) {
                return model.isFavorite;
            }

            @Override
            protected int compare(ServiceModel a, ServiceModel b) {
                int result = Integer.compare(a.localOrder, b.localOrder);
                return result != 0 ? result : Integer.compare(a.orderNo, b.orderNo);
            }
        };
    }

    /** A filter and an order over the service list; execute() runs it. */
    public static abstract class Query {
        protected abstract boolean accept(ServiceModel model);

        protected abstract int compare(ServiceModel a, ServiceModel b);

        public List<ServiceModel> execute() {
            List<ServiceModel> all;
            try {
                all = getServiceList();
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
            List<ServiceModel> list = new ArrayList<>();
            if (all != null) {
                for (ServiceModel model : all) {
                    if (model != null && accept(model))
                        list.add(model);
                }
            }
            Collections.sort(list, new Comparator<ServiceModel>() {
                @Override
                public int compare(ServiceModel a, ServiceModel b) {
                    return Query.this.compare(a, b);
                }
            });
            return list;
        }
    }

    /** Keeps this service (its favourite state and local order) in the list kept here. */
    public void save() {
        synchronized (ServiceModel.class) {
            localServices.put(id, this);
        }
    }

    /** The fields under their JSON names. */
    public JsonObject toJsonObj() {
        return GsonFactory.getGson().toJsonTree(this).getAsJsonObject();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getECode() {
        return ecode;
    }

    public void setECode(String eCode) {
        this.ecode = eCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getActionParams() {
        return actionParams;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        this.isFavorite = favorite;
    }

    public boolean isSupportParams() {
        return isSupportParams;
    }

    public boolean isTrial() {
        return isTrial;
    }

    public int getSecurityType() {
        return securityType;
    }

    public int getLocalOrder() {
        return localOrder;
    }

    public void setLocalOrder(int localOrder) {
        this.localOrder = localOrder;
    }

    /** Same service: same id in the same enterprise. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ServiceModel that = (ServiceModel) o;
        return Util.equals(id, that.id) && Util.equals(ecode, that.ecode);
    }

    @Override
    public int hashCode() {
        return Util.hash(id, ecode);
    }
}
