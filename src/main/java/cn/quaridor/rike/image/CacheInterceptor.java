/*
 * OkHttp interceptor that gives responses lacking Cache-Control a "public, max-age" header, taking
 * the age in seconds from the request's own "cache" header, or 5 when that header is absent or
 * empty.
 */
package cn.quaridor.rike.image;

import android.text.TextUtils;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

/**
 * 数据缓存的拦截器
 */
public class CacheInterceptor {

    public static final Interceptor cacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {

            // Read before proceeding; a request sent with cache: 60 yields "public, max-age=60".
            String cache = chain.request().header("cache");

            Response originalResponse = chain.proceed(chain.request());
            if (originalResponse.header("Cache-Control") == null) {
                if (TextUtils.isEmpty(cache)) {
                    cache = "5";
                }
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public, max-age=" + cache)
                        .build();
            } else {
                // A Cache-Control header set by the server is passed through unchanged.
                return originalResponse;
            }
        }
    };
}
