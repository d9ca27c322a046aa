// Stand-in for the Weex SDK's InitConfig: the adapters handed to WXSDKEngine.initialize.
package com.taobao.weex;

import com.taobao.weex.adapter.IApmGenerator;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.adapter.IWebSocketAdapterFactory;

import java.util.ArrayList;
import java.util.List;

public class InitConfig {
    private final Builder mBuilder;

    private InitConfig(Builder builder) {
        mBuilder = builder;
    }

    /**
     * Only the image adapter can be read back. Weex's real InitConfig also has getters for the
     * HTTP, exception, web-socket and APM adapters and for the library list.
     */
    public IWXImgLoaderAdapter getImgAdapter() {
        return mBuilder.imgAdapter;
    }

    public static class Builder {
        IWXImgLoaderAdapter imgAdapter;
        IWebSocketAdapterFactory webSocketAdapterFactory;
        IWXJSExceptionAdapter jsExceptionAdapter;
        IWXHttpAdapter httpAdapter;
        IApmGenerator apmGenerator;
        final List<String> nativeLibraries = new ArrayList<>();

        public Builder setImgAdapter(IWXImgLoaderAdapter adapter) {
            imgAdapter = adapter;
            return this;
        }

        public Builder setWebSocketAdapterFactory(IWebSocketAdapterFactory factory) {
            webSocketAdapterFactory = factory;
            return this;
        }

        public Builder setJSExceptionAdapter(IWXJSExceptionAdapter adapter) {
            jsExceptionAdapter = adapter;
            return this;
        }

        public Builder setHttpAdapter(IWXHttpAdapter adapter) {
            httpAdapter = adapter;
            return this;
        }

        public Builder setApmGenerater(IApmGenerator generator) {
            apmGenerator = generator;
            return this;
        }

        public Builder addNativeLibrary(String name) {
            nativeLibraries.add(name);
            return this;
        }

        public InitConfig build() {
            return new InitConfig(this);
        }
    }
}
