package com.tencent.httpproxy;

import com.tencent.httpproxy.api.IUtils;

import java.lang.reflect.Proxy;

/** The IUtils of a test host: every answer is false, 0 or "", so it does not authorize the proxy. */
public final class HostUtils {

    public static IUtils create() {
        return (IUtils) Proxy.newProxyInstance(IUtils.class.getClassLoader(), new Class<?>[] {IUtils.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE
                        : method.getReturnType() == int.class ? Integer.valueOf(0)
                        : method.getReturnType() == String.class ? "" : null);
    }
}
