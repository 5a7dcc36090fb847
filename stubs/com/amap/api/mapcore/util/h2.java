// Stand-in for the AMap SDK (com.amap.api.mapcore.util, not served by any registry): the chain of
// byte transformers applied to upload data (obfuscated name h2). Each one wraps a delegate; this
// plain one hands the bytes through its delegate, or back unchanged without one.
package com.amap.api.mapcore.util;

public class h2 {

    public final h2 delegate;

    public h2(h2 delegate) {
        this.delegate = delegate;
    }

    public byte[] b(byte[] data) {
        return delegate != null ? delegate.b(data) : data;
    }
}
