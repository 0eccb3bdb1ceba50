package app.channel.list;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Makes the default request options of image loads; kind picks which. Kind 6 gives plain
 * RequestOptions, as does every other kind.
 */
public final class OptionsFactory implements Glide.RequestOptionsFactory {
    public final int kind;

    public OptionsFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public RequestOptions build() {
        return new RequestOptions();
    }
}
