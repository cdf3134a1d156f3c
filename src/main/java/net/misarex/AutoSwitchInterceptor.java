/*
 * Interceptor that asks ServerSwitcher for candidate requests and, when it gets two, falls back
 * from the first to the second.
 */
package net.misarex;

import android.util.Log;

import java.util.List;

import la.d0_2;
import la.f0_2;
import la.y_2;

import util.IoUtils;
import util.Logger;

public class AutoSwitchInterceptor implements y_2 {

    private final ServerSwitcher switcher;

    public AutoSwitchInterceptor(ServerSwitcher switcher) {
        this.switcher = switcher;
    }

    @Override
    public f0_2 a(y_2.a_2 chain) {
        List<d0_2> autoSwitchServerList = switcher.selectServers(chain);
        if (Logger.enabled) {
            for (int i = 0; i < autoSwitchServerList.size(); i++) {
                Log.i("OkHttpHelper", "autoSwitchServerList " + i + ":" + autoSwitchServerList.get(i));
            }
        }
        // With two candidates, the first result is returned only if ResponseValidator accepts its
        // g() value. A rejected result is closed, and any exception is logged. The second
        // candidate is then tried, and whatever it returns or throws reaches the caller. Any other
        // count uses just the first entry.
        if (autoSwitchServerList.size() == 2) {
            try {
                f0_2 response = chain.c(autoSwitchServerList.get(0));
                if (ResponseValidator.isValid(response.g())) {
                    return response;
                } else {
                    IoUtils.closeQuietly(response);
                }
            } catch (Exception e) {
                Logger.error("OkHttpHelper", e);
            }
            return chain.c(autoSwitchServerList.get(1));
        } else {
            return chain.c(autoSwitchServerList.get(0));
        }
    }
}
