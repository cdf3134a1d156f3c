/*
 * Builds one shared OkHttp client from settings in the app manifest meta-data. The constructor
 * reads an auto-switch flag and a factory class name, then sets three fixed durations and the
 * logging interceptor. It lets the factory adjust the builder and adds AutoSwitchInterceptor when
 * the flag is set. getInstance creates the helper lazily, once, under a class lock.
 */
package net.misarex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import la.a0_2;

import util.AppContext;
import util.Logger;
import util.ReflectUtils;

/**
 * 网络请求
 */

public class OkHttpHelper {

    private static volatile OkHttpHelper instance;

    private final a0_2 client;

    /**
     * Created before the constructor body runs, so its region check happens when the helper is
     * first built.
     */
    private final ServerSwitcher switcher = new ServerSwitcher();

    private OkHttpHelper() {
        OkHttpClientFactory factory = null;
        boolean autoSwitchServer = false;
        try {
            Context context = AppContext.getInstance().getApplication();
            Bundle metadata = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).applicationInfo.metaData;
            if (metadata != null) {
                autoSwitchServer = metadata.getBoolean("prisario_okhttp_auto_switch_server", false);
                String clientFactoryClass = metadata.getString("prisario_okhttp_client_factory", null);
                if (Logger.enabled) {
                    Log.i("OkHttpHelper", "OkHttpHelper autoSwitchServer:" + autoSwitchServer
                            + " clientFactoryClass:" + clientFactoryClass);
                }
                factory = (OkHttpClientFactory) ReflectUtils.newInstance(clientFactoryClass);
            }
        } catch (Exception e) {
            Logger.error("OkHttpHelper", e);
        }
        a0_2.b_2 builder = new a0_2.b_2()
                .d(15, TimeUnit.SECONDS)
                .e(30, TimeUnit.SECONDS)
                .f(30, TimeUnit.SECONDS)
                .b(new NetworkLogInterceptor());
        // The factory sees the builder with the defaults already set, and it runs before the
        // auto-switch interceptor is added.
        if (factory != null) {
            factory.applyOkHttpClient(builder);
        }
        if (autoSwitchServer) {
            builder.a(new AutoSwitchInterceptor(switcher));
        }
        client = builder.c();
    }

    public static OkHttpHelper getInstance() {
        if (instance == null) {
            synchronized (OkHttpHelper.class) {
                if (instance == null) {
                    instance = new OkHttpHelper();
                }
            }
        }
        return instance;
    }

    public a0_2 getClient() {
        return client;
    }

}
