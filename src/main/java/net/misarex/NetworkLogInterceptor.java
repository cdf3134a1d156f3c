/*
 * Interceptor that logs chain.e().h() when Logger.enabled is set, then passes chain.e() on
 * unchanged.
 */
package net.misarex;

import android.util.Log;

import la.f0_2;
import la.y_2;

import util.Logger;

class NetworkLogInterceptor implements y_2 {
    @Override
    public f0_2 a(y_2.a_2 chain) {
        if (Logger.enabled) {
            Log.i("OkHttpHelper", "network intercept: " + chain.e().h());
        }
        return chain.c(chain.e());
    }
}
