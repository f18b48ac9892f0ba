/*
 * Registers under the plugin name httpRequest a subclass of HttpRequestPlugin whose OkHttp client
 * sends bearer tokens. The IAppAuth implementation is loaded once per plugin instance through
 * ServiceLoaderHelper. createOkHttpClientBuilder extends the parent's builder with
 * AuthInterceptor, which asks appAuth for a token on each request, passing this plugin's channel.
 */
package com.quaviro.nativeplugin.plugins;

import android.text.TextUtils;

import com.quaviro.auth.IAppAuth;
import com.quaviro.utils.ServiceLoaderHelper;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@NativePluginHandlerRegister(pluginName = "httpRequest")
public class AuthHttpRequestPlugin extends HttpRequestPlugin {
    private IAppAuth appAuth;

    public AuthHttpRequestPlugin() {
        appAuth = ServiceLoaderHelper.load(IAppAuth.class);
    }

    @Override
    protected OkHttpClient.Builder createOkHttpClientBuilder() {
        OkHttpClient.Builder okhttpClientBuilder = super.createOkHttpClientBuilder();
        okhttpClientBuilder.addInterceptor(new AuthInterceptor());
        return okhttpClientBuilder;
    }

    class AuthInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            try {
                Request originalRequest = chain.request();
                Request.Builder requestBuilder = originalRequest.newBuilder();
                String token = appAuth.getAccessToken(nativePluginChannel);
                // 如果有token，加入token
                if (!TextUtils.isEmpty(token)) {
                    requestBuilder.header("Authorization", "Bearer " + token);
                }
                Response response = chain.proceed(requestBuilder.build());
                if (401 == response.code()) {
                    // 先释放未授权的响应，再用刷新后的token重试
                    response.close();
                    token = appAuth.refreshToken(nativePluginChannel);
                    // header() replaces any existing Authorization value rather than adding a
                    // second one.
                    response = chain.proceed(requestBuilder.header("Authorization", "Bearer " + token).build());
                }
                return response;
            } catch (Throwable e) {
                e.printStackTrace();
                throw new IOException(e);
            }
        }
    }
}
