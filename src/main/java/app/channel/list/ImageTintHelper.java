/*
 * Applies AppCompat-style image tinting to an ImageView. loadAttributes reads the
 * AppCompatImageView styleable at inflation: it loads srcCompat when the view has no drawable yet,
 * and copies the tint and tintMode attributes onto the view's image tint. applyTint then tints the
 * current drawable. On API 21 it uses the view's own image tint list or mode; otherwise, or when
 * neither is set, it falls back to the backgroundTint field. Both methods first pass the drawable
 * to DrawableTintUtils.prepareDrawable.
 */
package app.channel.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.DrawableUtils;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.view.ViewCompat;

import com.studio.unionp2br.R;

public final class ImageTintHelper {
    public TintInfo backgroundTint;
    public TintInfo imageTint;
    public final ImageView view;
    public int tintState = 0;

    public ImageTintHelper(ImageView view) {
        this.view = view;
    }

    /**
     * Reads the drawable once and tints it in place; a null drawable makes the whole call do
     * nothing.
     */
    public final void applyTint() {
        ImageView imageView = this.view;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            DrawableTintUtils.prepareDrawable(drawable);
        }
        if (drawable != null) {
            int sdkInt = Build.VERSION.SDK_INT;
            // On API 21 the view's own image tint is applied to the drawable directly
            if (sdkInt <= Build.VERSION_CODES.LOLLIPOP && sdkInt == Build.VERSION_CODES.LOLLIPOP) {
                // imageTint is created lazily and reused on each call. Its four fields are cleared
                // before being refilled so that values from an earlier call do not leak into this
                // one.
                if (this.imageTint == null) {
                    this.imageTint = new TintInfo();
                }
                TintInfo tintInfo = this.imageTint;
                tintInfo.tintList = null;
                tintInfo.hasTintList = false;
                tintInfo.tintMode = null;
                tintInfo.hasTintMode = false;
                ColorStateList imageTintList = imageView.getImageTintList();
                if (imageTintList != null) {
                    tintInfo.hasTintList = true;
                    tintInfo.tintList = imageTintList;
                }
                PorterDuff.Mode imageTintMode = imageView.getImageTintMode();
                if (imageTintMode != null) {
                    tintInfo.hasTintMode = true;
                    tintInfo.tintMode = imageTintMode;
                }
                // Returns after tinting so backgroundTint is not applied on top. When the view has
                // neither a tint list nor a mode, control falls through to the fallback below.
                if (tintInfo.hasTintList || tintInfo.hasTintMode) {
                    DrawableTintApplier.tintDrawable(drawable, tintInfo, imageView.getDrawableState());
                    return;
                }
            }
            // Off API 21, or when the view has no image tint, backgroundTint is the only source;
            // when it is null the drawable is left untouched.
            TintInfo fallbackTint = this.backgroundTint;
            if (fallbackTint != null) {
                DrawableTintApplier.tintDrawable(drawable, fallbackTint, imageView.getDrawableState());
            }
        }
    }

    public final void loadAttributes(AttributeSet attributeSet, int defStyleAttr) {
        ImageView imageView = this.view;
        Context context = imageView.getContext();
        int[] attrs = R.styleable.AppCompatImageView;
        // Attributes resolve from the XML set, then from the default style attribute; 0 means no
        // default style resource.
        TintTypedArray attrArray = TintTypedArray.obtainStyledAttributes(context, attributeSet, attrs, defStyleAttr, 0);
        TypedArray typedArray = attrArray.getWrappedTypeArray();
        // Stores the attribute data on the view through ViewCompat, reading the same wrapped
        // TypedArray that the lookups below use.
        ViewCompat.saveAttributeDataForStyleable(imageView, imageView.getContext(), attrs, attributeSet, attrArray.getWrappedTypeArray(), defStyleAttr, 0);
        // The finally block recycles the TintTypedArray even when reading an attribute throws.
        try {
            Drawable drawable = imageView.getDrawable();
            // srcCompat is consulted only when the view has no drawable yet, so an image already
            // set wins. A resource id of -1 means the attribute is absent.
            if (drawable == null) {
                int resourceId = typedArray.getResourceId(R.styleable.AppCompatImageView_srcCompat, -1);
                if (resourceId != -1) {
                    drawable = AppCompatResources.getDrawable(imageView.getContext(), resourceId);
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                    }
                }
            }
            // Runs on whichever drawable ends up in use, whether it was already set or was just
            // loaded from srcCompat.
            if (drawable != null) {
                DrawableTintUtils.prepareDrawable(drawable);
            }
            if (typedArray.hasValue(R.styleable.AppCompatImageView_tint)) {
                ColorStateList tintList = attrArray.getColorStateList(R.styleable.AppCompatImageView_tint);
                int sdkInt = Build.VERSION.SDK_INT;
                imageView.setImageTintList(tintList);
                // On API 21 only, and only when both a drawable and a tint list exist, the
                // drawable first receives the view's current state if it is stateful and is then
                // set on the view again.
                if (sdkInt == Build.VERSION_CODES.LOLLIPOP) {
                    Drawable currentDrawable = imageView.getDrawable();
                    if (currentDrawable != null && imageView.getImageTintList() != null) {
                        if (currentDrawable.isStateful()) {
                            currentDrawable.setState(imageView.getDrawableState());
                        }
                        imageView.setImageDrawable(currentDrawable);
                    }
                }
            }
            if (typedArray.hasValue(R.styleable.AppCompatImageView_tintMode)) {
                // parseTintMode returns the null default passed here for an unrecognised value,
                // and that null is then set as the image tint mode.
                PorterDuff.Mode mode = DrawableUtils.parseTintMode(typedArray.getInt(R.styleable.AppCompatImageView_tintMode, -1), null);
                int sdkInt = Build.VERSION.SDK_INT;
                imageView.setImageTintMode(mode);
                // The same API 21 refresh as for the tint list; it is gated on a tint list being
                // present, not on the mode.
                if (sdkInt == Build.VERSION_CODES.LOLLIPOP) {
                    Drawable currentDrawable = imageView.getDrawable();
                    if (currentDrawable != null && imageView.getImageTintList() != null) {
                        if (currentDrawable.isStateful()) {
                            currentDrawable.setState(imageView.getDrawableState());
                        }
                        imageView.setImageDrawable(currentDrawable);
                    }
                }
            }
        } finally {
            attrArray.recycle();
        }
    }
}
