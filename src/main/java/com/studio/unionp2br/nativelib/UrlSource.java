/*
 * Maps a kind number to one BNative getter. Kinds 0 to 2 call uncached native fetches, 3 to 6 call
 * the cached getters, and any other kind calls fetchUpdateUrl, so one object type can fetch any
 * URL.
 */
package com.studio.unionp2br.nativelib;

public final class UrlSource {
    public final int kind;

    public UrlSource(int kind) {
        this.kind = kind;
    }

    public final String fetch() {
        switch (kind) {
            case 0: return BNative.fetchAuthUrl();
            case 1: return BNative.fetchSecurityUrl();
            case 2: return BNative.fetchClientsUrl();
            case 3: return BNative.getPrimaryUrl();
            case 4: return BNative.getSecondaryUrl();
            case 5: return BNative.getQuaternaryUrl();
            case 6: return  BNative.getTertiaryUrl();
            default: return BNative.fetchUpdateUrl();
        }
    }
}
