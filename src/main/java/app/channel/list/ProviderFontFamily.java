package app.channel.list;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.provider.FontRequest;

/**
 * A font family served by a font provider: the request, a fallback request if any, the fetch
 * strategy and timeout, and the name of a system font family to use instead.
 */
public final class ProviderFontFamily implements FontResourcesParserCompat.FamilyResourceEntry {
    public final FontRequest request;
    public final FontRequest fallbackRequest;
    public final int fetchStrategy;
    public final int timeout;
    public final String systemFontFamilyName;

    public ProviderFontFamily(FontRequest request, FontRequest fallbackRequest, int fetchStrategy, int timeout,
            String systemFontFamilyName) {
        this.request = request;
        this.fallbackRequest = fallbackRequest;
        this.fetchStrategy = fetchStrategy;
        this.timeout = timeout;
        this.systemFontFamilyName = systemFontFamilyName;
    }
}
