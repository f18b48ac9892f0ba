/*
 * Calls the UAM API through a Retrofit proxy that is built anew on each call from the current
 * address. The two sync methods unwrap the result, throw on failure and save each returned model.
 * The org-user lookup runs asynchronously and reports to callbacks on the UI thread.
 */
package com.quaviro.sled.http;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.DInteractionNodeModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.UdsModule;
import com.quaviro.sled.util.Method;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.extension.RxHelper;

/**
 * Data the app keeps from the UAM API server: the interaction nodes and the UDS modules, synced
 * into the database after sign-in; and the users of an organisation, page by page.
 */
public class CommonServiceApi {

    public interface ICommonServiceApi {
        @GET("v1/interactionnodes")
        Observable<DataResult2<List<DInteractionNodeModel>>> getInteractionNodes();

        @GET("v1/uds/modules")
        Observable<DataResult2<List<UdsModule>>> getUdsModules();

        @GET("v1/orgs/users")
        Observable<DataResult2<List<DUserModel>>> getUsersByOrgId(@Query("orgId") String orgId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    }

    /**
     * A new proxy per call means a changed UAM_API_URL applies from the next request on.
     */
    protected static ICommonServiceApi service() {
        return RetrofitRequestClient.getInstance().createService(ATCompileUtil.UAM_API_URL, ICommonServiceApi.class);
    }

    /**
     * Turns an unsuccessful result into a CustomException carrying the server's message. A success
     * with null data returns null.
     */
    protected static <T> T dataOf(DataResult2<T> dataResult) throws CustomException {
        if (!dataResult.isSuccess())
            throw new CustomException(dataResult.getMessage());
        return dataResult.getData();
    }

    /**
     * Failures reach the caller as exceptions. A null list saves nothing, and each node is saved
     * one at a time.
     */
    public static void syncInteractionNodes() throws Throwable {
        List<DInteractionNodeModel> nodes = dataOf(RxHelper.getNextFirstResult(service().getInteractionNodes()));
        if (nodes == null)
            return;
        for (DInteractionNodeModel node : nodes)
            node.save();
    }

    public static void syncUdsModules() throws Throwable {
        List<UdsModule> modules = dataOf(RxHelper.getNextFirstResult(service().getUdsModules()));
        if (modules == null)
            return;
        for (UdsModule module : modules)
            module.save();
    }

    /**
     * Loads one page of the organisation's users; the callbacks run on the UI thread.
     */
    public static void getUserByOrgId(String orgId, int pageNum, int pageSize,
                                      final Method.Action1<Throwable> error, final Method.Action1<List<DUserModel>> success) {
        service().getUsersByOrgId(orgId, pageNum, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataResult -> {
                    try {
                        success.invoke(dataOf(dataResult));
                    } catch (CustomException e) {
                        error.invoke(e);
                    }
                }, throwable -> error.invoke(throwable));
    }
}
