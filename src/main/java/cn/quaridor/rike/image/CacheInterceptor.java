package cn.quaridor.rike.image;

import android.text.TextUtils;

import b.ac;
import b.u;

import java.io.IOException;

/**
 * 数据缓存的拦截器
 */
public class CacheInterceptor {

    /**
     * A Cache-Control header sent by the server always wins; this only adds one when it is absent.
     */
    public static final u cacheInterceptor = new u() {
        @Override
        public ac intercept(u.a_2 chain) throws IOException {

            String cache = chain.a().a("cache");

            ac originalResponse = chain.a(chain.a());
            if (originalResponse.a("Cache-Control") == null) {
                if (TextUtils.isEmpty(cache)) {
                    // A request without a "cache" header gets max-age of 5 seconds.
                    cache = "5";
                }
                return originalResponse.i()
                        .a("Cache-Control", "public, max-age=" + cache)
                        .a();
            } else {
                return originalResponse;
            }
        }
    };
}
