/*
 * Holds one cached URL with its creation time and an MD5 signature of the URL, the time and a
 * fixed suffix; resolveUrl calls isValid to recompute the signature and drops the entry on a
 * mismatch.
 */
package com.studio.unionp2br.nativelib;

final class CachedUrl {
    final String url;
    final long timestamp;
    final String signature;

    public CachedUrl(String url) {
        this.url = url;

        // The timestamp must be set before the signature, because the signature includes it.
        this.timestamp = System.currentTimeMillis();

        // Gera assinatura simples
        this.signature = BNative.md5(url + timestamp + "122");
    }

    public final boolean isValid() {
        // Verifica integridade do cache
        String currentSig = BNative.md5(url + timestamp + "122");
        return signature.equals(currentSig);
    }
}
