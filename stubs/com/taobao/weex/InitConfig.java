// Stand-in for the Weex SDK (com.taobao.weex; native core, not served here): plain, no rendering
// and no script engine; modules are registered and their methods called from Java.
package com.taobao.weex;

/** The adapters the app hands the SDK; kept, never called (nothing renders). */
public class InitConfig {
    private final Object imgAdapter;
    private final Object httpAdapter;
    private final Object drawableLoader;
    private final Object webSocketAdapterFactory;

    private InitConfig(Builder builder) {
        imgAdapter = builder.imgAdapter;
        httpAdapter = builder.httpAdapter;
        drawableLoader = builder.drawableLoader;
        webSocketAdapterFactory = builder.webSocketAdapterFactory;
    }

    public static class Builder {
        Object imgAdapter;
        Object httpAdapter;
        Object drawableLoader;
        Object webSocketAdapterFactory;

        public Builder setImgAdapter(Object imgAdapter) {
            this.imgAdapter = imgAdapter;
            return this;
        }

        public Builder setHttpAdapter(Object httpAdapter) {
            this.httpAdapter = httpAdapter;
            return this;
        }

        public Builder setDrawableLoader(Object drawableLoader) {
            this.drawableLoader = drawableLoader;
            return this;
        }

        public Builder setWebSocketAdapterFactory(Object webSocketAdapterFactory) {
            this.webSocketAdapterFactory = webSocketAdapterFactory;
            return this;
        }

        public InitConfig build() {
            return new InitConfig(this);
        }
    }
}
