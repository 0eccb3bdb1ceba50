/*
 * Builds and binds the poster cards of a Leanback row for on-demand items. onCreateViewHolder
 * inflates a fixed-size focusable card, falling back to a two-line system layout if inflation
 * throws, and onBindViewHolder fills it through bindCard and attaches click, long-click and focus
 * handlers. A long press, or a click on the heart icon while the card is focused, toggles the item
 * in FavoritesManager, refreshes the icon and animates; when the item is added, it also stores the
 * first episode's URL in preferences under a per-account key. onFocusChanged, reachable from
 * outside through the static dispatchFocus bridge, notifies the optional favorite listener, fades
 * the gradient border and starts or stops the title marquee. Most steps swallow exceptions, so a
 * bad item or layout leaves a card partly bound instead of failing the whole row.
 */
package app.channel.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.widget.Presenter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.studio.unionp2br.R;
import com.studio.unionp2br.managers.FavoritesManager;

public class VodCardPresenter extends Presenter {

    /**
     * Card size in pixels, since ViewGroup.LayoutParams takes raw pixels. The same pair is passed
     * to Glide's override, so posters are decoded at 320 by 475 instead of at their source size.
     */
    private static final int CARD_WIDTH = 320;
    private static final int CARD_HEIGHT = 475;
    
    /**
     * Callback for a plain click on a card; notifyItemClick invokes it with the bound item.
     */
    public interface ItemClickListener {
        void onItemClick(ContentItem item);
    }
    
    /**
     * Optional listener; when it is null, clicks are ignored without error.
     */
    private ItemClickListener clickListener;
    
    // Interface para notificar mudanças de foco para favoritos
    public interface FavoriteListener {
        void onFavoriteChanged(ContentItem item);
    }
    
    /**
     * Optional listener called from onFocusChanged each time a card gains focus, never on focus
     * loss; the name aside, it does not depend on a favorite actually changing.
     */
    private FavoriteListener favoriteListener;
    
    public void setClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }
    
    public void setFavoriteListener(FavoriteListener listener) {
        this.favoriteListener = listener;
    }

    /**
     * Holds the card's root view, which is the view every bind, listener and animation step works
     * on.
     */
    public static class CardViewHolder extends ViewHolder {
        final View view;

        public CardViewHolder(View view) {
            super(view);
            this.view = view;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        // The context is taken before the try block so that the fallback branch can inflate with
        // the same context.
        Context context = parent.getContext();

        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is false because the Leanback row adds the view itself; attaching it
            // here would add it twice.
            View view = inflater.inflate(R.layout.item_vod, parent, false);
            // Fixed layout params replace whatever the XML root declared, so every card in the row
            // gets the same pixel size.
            applyCardSize(view, context);
            // Leanback rows are driven by D-pad focus, so the card has to be focusable for it to
            // receive focus, clicks and the focus-change handling.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.setClickable(true);
            return new CardViewHolder(view);
        } catch (Exception e) {
            // Fallback para layout simples
            LayoutInflater fallbackInflater = LayoutInflater.from(context);
            // The system two-line layout provides text1 and text2, which are the views that
            // bindTextCard fills.
            View fallbackView = fallbackInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            setupFallbackView(fallbackView, context);
            return new CardViewHolder(fallbackView);
        }
    }
    
    /**
     * The context parameter is not read; the size comes only from the constants.
     */
    private void applyCardSize(View view, Context context) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(CARD_WIDTH, CARD_HEIGHT);
        view.setLayoutParams(layoutParams);
    }
    
    private void setupFallbackView(View view, Context context) {
        view.setLayoutParams(new ViewGroup.LayoutParams(CARD_WIDTH, CARD_HEIGHT));
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // The cast assumes this presenter is only registered for ContentItem rows; any other item
        // type would throw ClassCastException here.
        final ContentItem contentItem = (ContentItem) item;
        CardViewHolder cardViewHolder = (CardViewHolder) viewHolder;
        
        // bindCard runs before the listeners are attached, so no click or focus callback can fire
        // against a half-bound card.
        bindCard(cardViewHolder.view, contentItem);
        
        // Click listener for opening details
        cardViewHolder.view.setOnClickListener(v -> notifyItemClick(contentItem, v));
        
        // Long click for toggling favorites
        cardViewHolder.view.setOnLongClickListener(v -> toggleFavorite(contentItem, v));
        
        // Focus listener for feedback and favorites
        cardViewHolder.view.setOnFocusChangeListener(new FocusListener(this, contentItem, 1));
    }
    
    /**
     * Every path returns true, including failures and exceptions, so the long press is always
     * consumed and never falls through to a plain click.
     */
    private boolean toggleFavorite(ContentItem contentItem, View view) {
        try {
            Context context = view.getContext();
            FavoritesManager favoritesManager = FavoritesManager.getInstance(context);
            
            // Haptic feedback
            try {
                // Vibration sits in its own try so that a missing or failing vibrator does not
                // stop the favorite toggle below.
                android.os.Vibrator vibrator = (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null && vibrator.hasVibrator()) {
                    // From API 26 a pattern object from NewerApiCalls is used; on older releases
                    // the call falls back to a fixed 50 ms pulse.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        vibrator.vibrate(NewerApiCalls.getVibrationPattern());
                    } else {
                        vibrator.vibrate(50);
                    }
                }
            } catch (Exception e) {
                // Ignora erro de vibração
            }
            
            // Anything with more than three episodes is stored as a series. For example, 4
            // episodes gives "series" and 3 gives "movie". If getEpisodes returns null, the outer
            // catch returns true without toggling.
            String type = contentItem.getEpisodes().size() > 3 ? "series" : "movie";
            
            boolean success = favoritesManager.toggleFavorite(
                contentItem.getId(),
                contentItem.getTitle(), 
                contentItem.getImageUrl(),
                contentItem.getSubtitle(),
                type
            );
            
            if (success) {
                // The state is read back after the toggle rather than inferred, and that reading
                // decides both the URL save and the toast text.
                boolean isFavoriteAfter = favoritesManager.isFavorite(contentItem.getId());
                
                // Salva a URL original quando adiciona aos favoritos
                if (isFavoriteAfter) {
                    saveFavoriteUrl(context, contentItem);
                }
                
                // Atualiza o ícone imediatamente
                bindFavoriteIcon(view, contentItem, true);
                
                // Feedback visual no card
                view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(150).withEndAction(() -> {
                    view.animate().scaleX(1.05f).scaleY(1.05f).setDuration(100).withEndAction(() -> {
                        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100).start();
                    }).start();
                }).start();
                
                // Efeito no ícone de coração
                ImageView collectedIcon = view.findViewById(R.id.collectedIcon);
                if (collectedIcon != null) {
                    // The spin animates to an absolute 360 degrees, so the view's rotation has to
                    // be reset afterwards for a later toggle to turn it again.
                    collectedIcon.animate().rotation(360).setDuration(400).withEndAction(new ImageTaskRunnable(collectedIcon, 2)).start();
                }
                
                // Toast de feedback
                String message;
                if (isFavoriteAfter) {
                    message = "\ud83c\udf86 " + contentItem.getTitle() + " adicionado aos favoritos!";
                } else {
                    message = "\ud83d\udc94 " + contentItem.getTitle() + " removido dos favoritos!";
                }
                
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                return true;
            } else {
                // A failed toggle shows no toast and no animation, but it still returns true.
                return true; // Ainda consome o evento para evitar comportamento padrão
            }
        } catch (Exception e) {
            return true;
        }
    }
    
    private void onFocusChanged(ContentItem contentItem, View view, boolean hasFocus) {
        // The listener is told only about focus gained; focus loss still updates the border and
        // the icon below.
        if (hasFocus && favoriteListener != null) {
            favoriteListener.onFavoriteChanged(contentItem);
        }
        
        // Gerencia animação da borda gradiente
        updateFocusState(view, hasFocus);
        
        // Atualiza o ícone de favorito do card
        bindFavoriteIcon(view, contentItem, hasFocus);
    }
    
    /**
     * Gerencia estado de foco para animação da borda gradiente
     */
    private void updateFocusState(View cardView, boolean hasFocus) {
        try {
            // Tenta acessar elementos da nova grade
            View gradientBorder = cardView.findViewById(R.id.gradient_border_bg);
            View gradientFocus = cardView.findViewById(R.id.gradient_border_focus);
            TextView channelName = cardView.findViewById(R.id.channel_name);
            
            if (gradientBorder != null && gradientFocus != null) {
                // Animação da borda gradiente
                if (hasFocus) {
                    // Alpha is reset to 0 before the fade so that a view left fully visible by an
                    // earlier run still fades in over 200 ms.
                    gradientFocus.setVisibility(View.VISIBLE);
                    gradientFocus.setAlpha(0f);
                    gradientFocus.animate()
                        .alpha(1f)
                        .setDuration(200)
                        .start();
                } else {
                    gradientFocus.animate()
                        .alpha(0f)
                        .setDuration(200)
                        .withEndAction(() -> {
                            // The view is set to GONE only after the fade-out ends; hiding it
                            // immediately would cut the animation short.
                            gradientFocus.setVisibility(View.GONE);
                        })
                        .start();
                }
            }
            
            // Seleciona texto para marquee (nome do canal)
            if (channelName != null) {
                if (hasFocus) {
                    // A TextView with MARQUEE ellipsizing scrolls only while it is selected, so
                    // selection here is what starts and stops the scrolling title.
                    channelName.setSelected(true);
                } else {
                    channelName.setSelected(false);
                }
            } else {
                // Tenta card tradicional
                TextView title = cardView.findViewById(android.R.id.text1);
                // text1 exists only in the system fallback layout, so this branch covers cards
                // built by setupFallbackView.
                if (title != null) {
                    if (hasFocus) {
                        title.setSelected(true);
                    } else {
                        title.setSelected(false);
                    }
                }
            }
        } catch (Exception e) {
            // Ignora erro de foco
        }
    }
    
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        // Listeners are cleared so that a recycled view cannot fire callbacks for the item it
        // showed before; the long-click handler is replaced at the next bind.
        CardViewHolder cardViewHolder = (CardViewHolder) viewHolder;
        if (cardViewHolder.view != null) {
            cardViewHolder.view.setOnClickListener(null);
            cardViewHolder.view.setOnFocusChangeListener(null);
        }
    }
    
    /**
     * Tenta renderizar como card visual com imagem, fallback para texto
     */
    private void bindCard(View view, ContentItem item) {
        // Every missing view is skipped on its own. On the fallback layout all lookups return
        // null, so nothing here throws and bindTextCard is reached only when some step in the try
        // throws.
        if (view == null) return;
        
        try {
            // Tenta acessar elementos da grade
            ImageView poster = view.findViewById(R.id.image);
            TextView title = view.findViewById(R.id.channel_name);
            ImageView collectedIcon = view.findViewById(R.id.collectedIcon);
            
            // Configura o título
            if (title != null) {
                // The title is passed through TextSanitizer before display; the raw title is still
                // the one used for favorites and toasts.
                String cleanTitle = TextSanitizer.cleanTitle(item.getTitle());
                title.setText(cleanTitle);
                
                // Configurações para marquee (deslizar texto quando em foco)
                title.setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
                title.setMarqueeRepeatLimit(-1); // Repetir indefinidamente
                title.setSingleLine(true);
                title.setHorizontallyScrolling(true);
                // The title starts unselected so that a recycled card does not keep scrolling
                // until updateFocusState selects it on focus.
                title.setSelected(false); // Inicialmente não está selecionado
            }
            
            // Configura a imagem com Glide
            if (poster != null) {
                loadPoster(poster, item);
            }
            
            // Configura rating overlay
            bindRating(view, item);
            
            // Configura o ícone de favorito (dentro do try)
            if (collectedIcon != null) {
                try {
                    // The icon reflects stored favorite state at bind time, so a favorite toggled
                    // elsewhere shows correctly once the card is rebound.
                    FavoritesManager favoritesManager = FavoritesManager.getInstance(view.getContext());
                    boolean isFavorite = favoritesManager.isFavorite(item.getId());
                    
                    int iconRes = isFavorite ? R.mipmap.favoritos_on : R.mipmap.favoritos_off;
                    collectedIcon.setImageResource(iconRes);
                    // 0.8 alpha is the same resting value that bindFavoriteIcon animates back to
                    // on focus loss, so bound and unfocused icons look alike.
                    collectedIcon.setAlpha(0.8f);
                    collectedIcon.setVisibility(View.VISIBLE);
                    collectedIcon.setFocusable(true);
                    collectedIcon.setFocusableInTouchMode(true);
                } catch (Exception e) {
                    // Fallback para ícone padrão
                    collectedIcon.setImageResource(R.mipmap.favoritos_off);
                }
            }
            
        } catch (Exception e) {
            // Reached only if a step above throws; this then rewrites the text1 and text2 views
            // when the layout has them.
            bindTextCard(view, item);
        }
    }

    /**
     * Fallback para card de texto
     */
    private void bindTextCard(View view, ContentItem item) {
        if (view == null) return;
        
        TextView text1 = view.findViewById(android.R.id.text1);
        TextView text2 = view.findViewById(android.R.id.text2);
        
        if (text1 != null) {
            String cleanTitle = TextSanitizer.cleanTitle(item.getTitle());
            text1.setText(cleanTitle);
            text1.setTextColor(Color.WHITE);
            
            // Configura marquee para card de texto também
            text1.setSingleLine(true);
            text1.setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
            text1.setMarqueeRepeatLimit(-1);
            text1.setHorizontallyScrolling(true);
            text1.setSelected(false);
        }
        
        if (text2 != null) {
            // When the subtitle cleans to an empty string, the type label is shown instead, so the
            // second line is not left blank.
            String subtitle = TextSanitizer.cleanTitle(item.getSubtitle());
            // Calling isEmpty() here assumes cleanTitle never returns null.
            if (subtitle.isEmpty()) {
                subtitle = getTypeLabel(item);
            }
            text2.setText(subtitle);
            text2.setTextColor(Color.LTGRAY);
        }
        
        // Background
        view.setBackgroundColor(0xFF333333);
        view.setPadding(16, 16, 16, 16);
    }
    
    /**
     * Carrega poster com Glide
     */
    private void loadPoster(ImageView imageView, ContentItem item) {
        String imageUrl = item.getImageUrl();
        Context context = imageView.getContext();
        
        // A null or empty URL never reaches Glide; the view just shows the loading image.
        if (imageUrl == null || imageUrl.isEmpty()) {
            imageView.setImageResource(R.mipmap.loading);
            return;
        }

        // DiskCacheStrategy.ALL caches both the source and the resized result, and dontAnimate
        // stops the placeholder-to-poster crossfade on cards that are being recycled.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.loading)
                .error(R.mipmap.load_error)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .override(CARD_WIDTH, CARD_HEIGHT);

        try {
            Glide.with(context)
                .load(imageUrl)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    // Returning false from both callbacks lets Glide put the error or loaded
                    // drawable into the view itself; the listener adds no behavior.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false; // Let default error handling work
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false; // Let default success handling work
                    }
                })
                .into(imageView);
        } catch (Exception e) {
            // Reached only if building or starting the request throws; a load that fails later is
            // handled by Glide's error image instead.
            imageView.setImageResource(R.mipmap.load_error);
        }
    }
    
    /**
     * Configura label de tipo baseado no tipo do item
     */
    private String getTypeLabel(ContentItem item) {
        // Matching is done on the upper-cased type, so "movie", "Movie" and "MOVIE" all give the
        // same label.
        String type = item.getType().toUpperCase();
        
        if (type.isEmpty()) {
            // With no type, the episode count decides the label: more than 5 gives SÉRIE, 3 to 5
            // gives MINISSÉRIE, and 0 to 2 gives FILME. For example, 4 episodes shows MINISSÉRIE.
            int episodeCount = item.getEpisodes().size();
            if (episodeCount > 5) {
                return "S\u00c9RIE";
            } else if (episodeCount > 2) {
                return "MINISS\u00c9RIE";
            } else {
                return "FILME";
            }
        }
        
        switch (type) {
            case "MOVIE":
            case "FILM":
                return "FILME";
                
            case "SERIES":
            case "TV":
            case "SHOW":
                return "S\u00c9RIE";
                
            case "DOCUMENTARY":
                return "DOCUMENT\u00c1RIO";
                
            case "ANIME":
                return "ANIME";
                
            default:
                // An unknown type is shown as its upper-cased self, so "kids" displays as "KIDS".
                return type;
        }
    }

    /**
     * Configura o overlay de rating; fica oculto quando não há rating
     */
    private void bindRating(View cardView, ContentItem item) {
        try {
            View ratingCard = cardView.findViewById(R.id.rating_card);
            ImageView ratingIcon = cardView.findViewById(R.id.rating_icon);
            TextView ratingText = cardView.findViewById(R.id.rating_text);
            
            // Verifica se a grade de rating existe no layout
            if (ratingCard == null) {
                return;
            }
            
            // The rating is used as a string here, so any non-empty value shows the overlay, even
            // one that applyRatingBackground and bindRatingIcon cannot parse.
            String rating = item.getRating();
            String source = item.getRatingSource();
            
            if (rating != null && !rating.isEmpty()) {
                // Configura o texto do rating
                if (ratingText != null) {
                    ratingText.setText(rating);
                }
                
                // Configura o ícone baseado na fonte
                if (ratingIcon != null) {
                    bindRatingIcon(ratingIcon, source, rating);
                }
                
                // Cor de fundo baseada no rating
                applyRatingBackground(ratingCard, rating, source);
                
                // Visibility is set in both branches because views are recycled; a card that
                // showed a rating must hide it when rebound to an item without one.
                ratingCard.setVisibility(View.VISIBLE);
            } else {
                // Oculta o overlay quando não há rating
                ratingCard.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Ignora erros
        }
    }

    /**
     * Aplica cor de fundo baseada no rating
     */
    private void applyRatingBackground(View ratingCard, String ratingStr, String source) {
        try {
            // A rating that does not parse falls to the NumberFormatException handler and gets the
            // black translucent fill. For example, "8.5/10" is not a number.
            double rating = Double.parseDouble(ratingStr);
            int backgroundColor;
            
            // Cores baseadas na nota
            if (rating >= 8.0) {
                backgroundColor = 0xDD1B5E20; // Verde escuro - Excelente
            } else if (rating >= 7.0) {
                backgroundColor = 0xDD388E3C; // Verde - Muito bom
            } else if (rating >= 6.0) {
                backgroundColor = 0xDDF57C00; // Laranja - Bom
            } else {
                backgroundColor = 0xDDD32F2F; // Vermelho - Baixo
            }
            
            // Cor especial para TMDB
            if ("TMDB".equals(source)) {
                backgroundColor = 0xDD0D253F; // Azul-escuro TMDB
            }
            
            ratingCard.setBackgroundColor(backgroundColor);
            
        } catch (NumberFormatException e) {
            // Cor padrão para ratings inválidos
            ratingCard.setBackgroundColor(0xDD000000); // Preto translúcido
        } catch (Exception e) {
            // Mantém cor padrão do layout
        }
    }

    /**
     * Configura o ícone do rating com animações
     */
    private void bindRatingIcon(ImageView ratingIcon, String source, String rating) {
        try {
            // Define cor do ícone baseado na fonte
            int iconColor;
            // Switching on a null source throws NullPointerException, which the outer catch
            // absorbs; the icon then keeps its previous color filter and does not pulse.
            switch (source) {
                case "IMDB":
                    iconColor = 0xFFFFD700; // Dourado IMDB
                    break;
                case "TMDB":
                    iconColor = 0xFF00D4AA; // Verde-água TMDB
                    break;
                default:
                    iconColor = 0xFFFF6B35; // Laranja padrão
                    break;
            }
            
            // setColorFilter tints the icon's drawable, so one icon asset serves every source.
            ratingIcon.setColorFilter(iconColor);
            
            // Animação para ratings altos (>= 8.0)
            try {
                double ratingValue = Double.parseDouble(rating);
                // Only scores of 8.0 and above pulse. For example, "8.0" pulses and "7.9" does
                // not, and an unparsable score never pulses.
                if (ratingValue >= 8.0) {
                    pulseRatingIcon(ratingIcon);
                }
            } catch (NumberFormatException e) {
                // Ignora se não conseguir parsear
            }
            
        } catch (Exception e) {
            // Mantém ícone padrão
        }
    }
    
    /**
     * Pulsa ícone para ratings altos
     */
    private void pulseRatingIcon(ImageView icon) {
        try {
            // The icon grows to 115 % over 400 ms, and the end action then runs the shrink back.
            icon.animate()
                .scaleX(1.15f)
                .scaleY(1.15f)
                .setDuration(400)
                .withEndAction(new ImageTaskRunnable(icon, 1))
                .start();
        } catch (Exception e) {
            // Ignora erros de animação
        }
    }
    
    /**
     * Configura ícone de favorito conforme o estado de foco
     */
    private void bindFavoriteIcon(View cardView, ContentItem item, boolean hasFocus) {
        try {
            // The icon is looked up on each focus change instead of being cached, so this works
            // for any layout that has a collectedIcon, including none.
            ImageView collectedIcon = cardView.findViewById(R.id.collectedIcon);
            if (collectedIcon != null) {
                Context context = cardView.getContext();
                FavoritesManager favoritesManager = FavoritesManager.getInstance(context);
                // Favorite state is read fresh on every focus change, so the heart matches
                // FavoritesManager even after a toggle made on another card.
                boolean isFavorite = favoritesManager.isFavorite(item.getId());
                
                // Atualiza o recurso baseado no estado de favorito
                int iconRes = isFavorite ? R.mipmap.favoritos_on : R.mipmap.favoritos_off;
                collectedIcon.setImageResource(iconRes);
                
                // Efeito de foco
                if (hasFocus) {
                    // On focus the heart grows to 120 % and goes fully opaque, and on focus loss
                    // it returns to 100 % and 0.8 alpha, both over 200 ms.
                    collectedIcon.animate()
                        .scaleX(1.2f)
                        .scaleY(1.2f)
                        .alpha(1f)
                        .setDuration(200)
                        .start();
                    
                    // Adiciona click listener para alternar favorito
                    collectedIcon.setOnClickListener(v -> {
                        // As on the long-press path, more than three episodes count as "series";
                        // the subtitle is sent as an empty string.
                        String type = item.getEpisodes().size() > 3 ? "series" : "movie";
                        // The listener captures this card's item, context and manager. Because the
                        // listener is installed again each time focus is gained, a recycled card
                        // picks up its new item on its next focus.
                        boolean success = favoritesManager.toggleFavorite(
                            item.getId(),
                            item.getTitle(),
                            item.getImageUrl(),
                            "",
                            type
                        );
                        
                        if (success) {
                            // As on the long-press path, the state is read back after the toggle
                            // and decides both the icon and whether the URL is saved; this path
                            // shows no toast.
                            boolean newState = favoritesManager.isFavorite(item.getId());
                            int newRes = newState ? R.mipmap.favoritos_on : R.mipmap.favoritos_off;
                            collectedIcon.setImageResource(newRes);
                            
                            // Salva a URL original quando adiciona aos favoritos
                            if (newState) {
                                saveFavoriteUrl(context, item);
                            }
                            
                            // Animação de feedback (pulse)
                            collectedIcon.animate()
                                .scaleX(0.8f)
                                .scaleY(0.8f)
                                .setDuration(100)
                                .withEndAction(new ImageTaskRunnable(collectedIcon, 0))
                                .start();
                        }
                    });
                } else {
                    // Focus loss only animates; the click listener installed on focus is left in
                    // place.
                    collectedIcon.animate()
                        .scaleX(1f)
                        .scaleY(1f)
                        .alpha(0.8f)
                        .setDuration(200)
                        .start();
                }
            }
        } catch (Exception e) {
            // Ignora erros
        }
    }
    
    /**
     * Salva a URL original do item nos favoritos para identificação futura
     */
    private void saveFavoriteUrl(Context context, ContentItem item) {
        try {
            // Pega a URL do primeiro episódio/item
            String url = "";
            // Only the first episode's URL is kept, and an item with no episodes or an empty first
            // URL saves nothing.
            if (item.getEpisodes() != null && !item.getEpisodes().isEmpty()) {
                url = item.getEpisodes().get(0).getUrl();
            }
            
            if (url == null || url.isEmpty()) {
                return;
            }
            
            // Salva a URL em um SharedPreferences específico para favoritos
            android.content.SharedPreferences prefs = context.getSharedPreferences("favorite_urls", Context.MODE_PRIVATE);
            
            // Chave baseada no servidor e no usuário para isolar favoritos por conta
            android.content.SharedPreferences userPrefs = context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
            // The account identity comes from the same preference file that other code reads for
            // auth_url and username; if either is missing, every account shares the "default" key
            // prefix.
            String userUrl = userPrefs.getString("auth_url", "");
            String username = userPrefs.getString("username", "");
            
            // Cria hash da combinação URL+usuario para isolamento
            String userHash = "default";
            if (!userUrl.isEmpty() && !username.isEmpty()) {
                try {
                    String combined = userUrl + "_" + username;
                    // The digest gives 16 bytes, which become 32 hex characters, and the first 16
                    // of them are kept as the account part of the key.
                    java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
                    byte[] digest = md.digest(combined.getBytes());
                    StringBuilder sb = new StringBuilder();
                    for (byte b : digest) {
                        // %02x keeps leading zeros, so each byte always gives exactly two
                        // characters and the substring(0, 16) below cannot run past the end.
                        sb.append(String.format("%02x", b));
                    }
                    userHash = sb.toString().substring(0, 16); // Usa primeiros 16 chars do hash
                } catch (Exception e) {
                    // Fallback para default se der erro
                }
            }
            
            // Keys take the form fav_url_<hash>_<id>. For example, with no stored account, item 42
            // is saved as fav_url_default_42 next to fav_time_default_42.
            String key = "fav_url_" + userHash + "_" + item.getId();
            // Both entries are written in one editor, and apply() commits asynchronously, so the
            // UI thread is not blocked.
            prefs.edit()
                .putString(key, url)
                .putLong("fav_time_" + userHash + "_" + item.getId(), System.currentTimeMillis())
                .apply();
            
        } catch (Exception e) {
            // Ignora erros
        }
    }
    
    /**
     * The view parameter is not used; only the item is passed on.
     */
    private void notifyItemClick(ContentItem contentItem, View view) {
        if (clickListener != null) {
            clickListener.onItemClick(contentItem);
        }
    }

    // ── Bridges used by listeners and tasks ───────────────────────────────
    public static void dispatchFocus(VodCardPresenter presenter, ContentItem item, View view, boolean hasFocus) { presenter.onFocusChanged(item, view, hasFocus); }

    /** The heart's pulse back up to 120 % after a toggle by its click. */
    static void scaleImageUp(ImageView icon) { icon.animate().scaleX(1.2f).scaleY(1.2f).setDuration(100).start(); }

    /** The rating icon's return to full size after its pulse. */
    static void settleImage(ImageView icon) { icon.animate().scaleX(1.0f).scaleY(1.0f).setDuration(400).start(); }

    /**
     * rotation(360) animates to an absolute angle, so a view left at 360 degrees would not turn on
     * a later spin; setting the rotation back to 0 lets it spin again.
     */
    static void resetRotation(ImageView icon) { icon.setRotation(0); }
}
