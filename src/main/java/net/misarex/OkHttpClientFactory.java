/*
 * Hook that receives the client builder before OkHttpHelper builds its client.
 */
package net.misarex;

import la.a0_2;

/**
 * okhttp配置工厂
 */
public interface OkHttpClientFactory {
    void applyOkHttpClient(a0_2.b_2 builder);
}
