/*
 * Backs a RecyclerView list of TV channels. setChannels copies the source list, and applyFilter
 * narrows it to the rows matching the search query. Each visible row is bound with its name, logo,
 * favorite star, adult and playback indicators, today's EPG program and quality badge. Taps, long
 * clicks and remote keys lead to two methods: onChannelSelected forwards to the click callback
 * only within one second of the press starting, and toggleFavorite flips the favorites store,
 * shows a toast, vibrates and calls the favorite callback. After each setChannels, EPG data is
 * requested per channel on a background thread, and program-loaded events refresh the matching row
 * on the main thread.
 */
package app.channel.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.studio.unionp2br.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

public class ChannelAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate rows and to reach Glide, toasts, the vibrator service and the favorites
     * store.
     */
    private final Context context;
    private final Consumer<Channel> onChannelClick;
    private final Consumer<Channel> onFavoriteChanged;
    /**
     * Not final because toggleFavorite creates a new store when this one is null.
     */
    private ChannelFavoritesStore favorites;
    private EpgManager epg; // gerenciador de guia EPG
    /**
     * Kept as a field so the same listener instance can be added on attach and removed on detach.
     */
    private EpgManager.EpgListener epgListener;



    /**
     * Full list owned by the adapter: a private copy of what setChannels received.
     */
    private List<Channel> channels = new ArrayList<>();
    /**
     * The rows actually shown. Adapter positions and getItemCount index this list, not `channels`.
     */
    private List<Channel> visibleChannels = new ArrayList<>();
    private boolean filtering = false;
    private boolean showAdultIndicator = true; // 🔞

    private boolean showPlaybackIndicator = true; // 📺
    private boolean showQualityBadge = true; // controle dos badges de qualidade
    private boolean pendingRefresh = false; // flag para atualização pendente
    private boolean locked = false; // flag de bloqueio

    /**
     * Set at every touch down and every ENTER/CENTER key down. isRecentLongPress compares against
     * it to decide whether a selection is forwarded.
     */
    private long lastLongPressMillis = 0; // momento do último toque/tecla pressionada no item
    /**
     * Empty means no filtering. applyFilter lowercases it before matching.
     */
    private String query = ""; // termo de pesquisa
    private String selectedId = null;
    /**
     * Set only while attached, so the scroll helpers must check it for null.
     */
    private androidx.recyclerview.widget.RecyclerView recyclerView; // referência ao RecyclerView


    // Normaliza acentos para pesquisa insensível
    private String removeAccents(String input) {
        if (input == null) return "";
        // Only lowercase accented letters are mapped, which suffices because matchesQuery
        // lowercases both sides first; for example "são paulo" becomes "sao paulo".
        return input
                .replaceAll("[áàâãäå]", "a")
                .replaceAll("[éèêë]", "e")
                .replaceAll("[íìîï]", "i")
                .replaceAll("[óòôõöø]", "o")
                .replaceAll("[úùûü]", "u")
                .replaceAll("[ç]", "c")
                .replaceAll("[ñ]", "n")
                .replaceAll("[ýÿ]", "y");
    }

    /**
     * Each indicator is touched only when its view exists in the layout and its switch is on. If
     * reading the channel throws, that indicator is hidden instead of aborting the bind.
     */
    private void bindAdultIndicator(ChannelViewHolder holder, Channel channel) {
        // 🔞 Indicador de canal adulto (se ativado)
        if (holder.adultIndicator != null && showAdultIndicator) {
            try {
                boolean isAdult = channel.isAdult();
                holder.adultIndicator.setVisibility(isAdult ? View.VISIBLE : View.GONE);
                if (isAdult) {
                    holder.adultIndicator.setText("🔞");
                    // bindChannel resets the alpha before this runs, so the dimming stays.
                    holder.itemView.setAlpha(0.80f);
                }
            } catch (Exception e) {
                holder.adultIndicator.setVisibility(View.GONE);
            }
        }

        // 📺 Indicador de canal reproduzindo (se ativado)
        if (holder.playbackIndicator != null && showPlaybackIndicator) {
            try {
                boolean isPlaying = channel.getHasPlayback();
                holder.playbackIndicator.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
                if (isPlaying) {
                    holder.playbackIndicator.setText("📺");
                }
            } catch (Exception e) {
                holder.playbackIndicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on every bind, so the closures capture this binding's channel and position. Each
     * set*Listener call replaces the one a recycled row held before.
     */
    private void attachListeners(@NonNull ChannelViewHolder holder, Channel channel, final int position) {
        channel.getName();

        holder.itemView.setOnClickListener(v -> {
            channel.getName();
            onChannelSelected(channel, position, "onClick");
        });

        // A one-element array gives the timer runnable and the touch listener a shared, mutable
        // flag that the lambdas can capture.
        final boolean[] longPressDetected = {false};
        // Bound to the main looper so the long-press runnable runs on the UI thread that owns the
        // view.
        Handler longPressHandler = new Handler(Looper.getMainLooper());
        Runnable longPressRunnable = () -> handleLongPress(longPressDetected, channel, position, holder);

        // The touch listener's own 800 ms long press only marks the hold; the favorite is toggled
        // once, by setOnLongClickListener below.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                switch (event.getAction()) {
                    case android.view.MotionEvent.ACTION_DOWN:
                        channel.getName();
                        markLongPressTime();
                        longPressDetected[0] = false;
                        longPressHandler.postDelayed(longPressRunnable, 800);
                        v.setAlpha(0.8f);
                        // Returning false leaves the event to the view, so its own click and
                        // long-click detection still run.
                        return false;

                    case android.view.MotionEvent.ACTION_MOVE:
                        float x = event.getX();
                        float y = event.getY();
                        // Touch coordinates are relative to the view. Leaving its bounds cancels
                        // the pending hold and removes the pressed dimming.
                        if (x < 0 || y < 0 || x > v.getWidth() || y > v.getHeight()) {
                            longPressHandler.removeCallbacks(longPressRunnable);
                            v.setAlpha(1.0f);
                        }
                        return false;

                    case android.view.MotionEvent.ACTION_UP:
                    case android.view.MotionEvent.ACTION_CANCEL:
                        longPressHandler.removeCallbacks(longPressRunnable);
                        v.setAlpha(1.0f);

                        if (!longPressDetected[0]) {
                            channel.getName();
                            // clique curto fica a cargo do onClick
                            return false;
                        } else {
                            // The flag is cleared for the next press, and returning true consumes
                            // the UP so the view does not also fire onClick.
                            longPressDetected[0] = false;
                            return true;
                        }
                }
                return false;
            }
        });

        // Long click: alterna favorito
        holder.itemView.setOnLongClickListener(v -> {
            channel.getName();
            // Returning true marks the long click as handled.
            toggleFavorite(channel, position);
            return true;
        });

        // KEYCODE para controle remoto: ENTER/OK seleciona; MENU ou * favorita
        holder.itemView.setOnKeyListener(new ChannelKeyListener(this, channel, position));

        channel.getName();
    }

    /**
     * Creates the favorites store and subscribes to EPG loads until it is detached from its list.
     * If EpgManager throws, `epg` stays null and program lookups return nothing.
     */
    public ChannelAdapter(Context context, Consumer<Channel> onClick, Consumer<Channel> onFavoriteChanged) {
        this.context = context;
        this.onChannelClick = onClick;
        this.onFavoriteChanged = onFavoriteChanged;
        this.favorites = new ChannelFavoritesStore(context);

        // If the EPG manager cannot be obtained, the adapter still works, only without program
        // data.
        try {
            this.epg = EpgManager.getInstance(context);
            this.epg.addListener(this.epgListener = new EpgManager.EpgListener() {
                @Override
                public void onProgramsLoaded(String channelId, String dateIso, List<EpgProgram> programs) {
                    // Only the row for the loaded channel is refreshed, not the whole list.
                    notifyEpgUpdated(channelId);
                }
                @Override public void onProgramLoaded(String channelId, String programTitle, String programDescription) {}
                @Override public void onDatesLoaded(String channelId, List<DateEntry> dates) { }
            });
        } catch (Exception e) {
            this.epg = null;
        }
    }
    @Override
    public void onAttachedToRecyclerView(@NonNull androidx.recyclerview.widget.RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so scrollToTopLater can post to the list and scrollToTop can move it.
        this.recyclerView = recyclerView;
        if (epg != null) epg.addListener(epgListener);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull androidx.recyclerview.widget.RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
        // The EPG manager is shared, so a detached adapter stops listening to it.
        if (epg != null) epg.removeListener(epgListener);
    }

    public void scrollToTopLater() {
        try {
            if (recyclerView != null) {
                // Posting runs the scroll after the list's pending layout, for example one queued
                // by notifyDataSetChanged.
                recyclerView.post(() -> scrollToTop());
            }
        } catch (Exception e) {
            // Ignora erro de scroll - não é crítico
        }
    }
    private void scrollToTop() {
        // Runs from a post, so `recyclerView` may have been detached and nulled by then.
        if (recyclerView == null) return;
        // A Leanback grid tracks a selected position apart from its scroll offset. Setting both
        // moves the focus highlight and the view to the first row.
        if (recyclerView instanceof androidx.leanback.widget.VerticalGridView) {
            androidx.leanback.widget.VerticalGridView vgv =
                    (androidx.leanback.widget.VerticalGridView) recyclerView;
            vgv.setSelectedPosition(0);
            vgv.scrollToPosition(0);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false);
        return new ChannelViewHolder(view);
    }

    public void bindChannel(@NonNull ChannelViewHolder holder, int position) {
        // Position indexes visibleChannels, so it is only valid against the filtered list.
        Channel ch = visibleChannels.get(position);
        if (ch == null) return;

        ch.getName();

        // Define nome do canal com proteção contra nulo
        String name = ch.getName();
        if (name != null) {
            // Line breaks become spaces and runs of spaces collapse to one. For example "Canal\n
            // Um " becomes "Canal   Um" after trim, and the loop reduces it to "Canal Um".
            name = name.replace("\n", " ").replace("\r", " ").trim();
            while (name.contains("  ")) {
                name = name.replace("  ", " ");
            }
        }
        holder.channelName.setText(name);
        // A recycled row may still carry the 0.8 dimming from an adult channel or a press, so full
        // opacity is restored before the binders run.
        holder.itemView.setAlpha(1.0f);
        bindLogo(holder, ch);
        bindFavorite(holder, ch);
        // Exibe indicador de canal adulto (🔞) somente se ativado
        bindAdultIndicator(holder, ch);
        // Programa atual deste canal no dia de hoje
        bindProgram(holder, ch);
        bindQuality(holder, ch);
        attachListeners(holder, ch, position);

        holder.itemView.setVisibility(View.VISIBLE);

        ch.getName();
    }

    private void bindLogo(@NonNull ChannelViewHolder holder, Channel channel) {
        String logoUrl = channel.getIcon();
        // startsWith("http") accepts both http and https URLs. Null, empty or other values get the
        // placeholder directly, which replaces whatever image a recycled row showed.
        if (logoUrl != null && !logoUrl.isEmpty() && logoUrl.startsWith("http")) {
            Glide.with(context)
                    .load(logoUrl)
                    .placeholder(R.mipmap.channel_logo_holder)
                    .error(R.mipmap.channel_logo_holder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(holder.logo);
        } else {
            holder.logo.setImageResource(R.mipmap.channel_logo_holder);
        }
    }

    private void bindFavorite(@NonNull ChannelViewHolder holder, Channel channel) {
        // With no store or no icon view, the star is hidden (when the view exists) rather than
        // left in its recycled state.
        if (holder.favoriteIcon == null || favorites == null) {
            if (holder.favoriteIcon != null) holder.favoriteIcon.setVisibility(View.GONE);
            return;
        }
        try {
            boolean isFav = favorites.isFavorite(channel.getId());
            if (isFav) {
                holder.favoriteIcon.setImageResource(R.mipmap.favoritos_on);
                holder.favoriteIcon.setVisibility(View.VISIBLE);
                channel.getName();
            } else {
                holder.favoriteIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            holder.favoriteIcon.setVisibility(View.GONE);
        }
    }

    private void bindProgram(@NonNull ChannelViewHolder holder, Channel channel) {
        if (holder.currentProgram == null) return;
        try {
            String[] info = lookupProgramTitles(channel.getId());
            // Null covers every case where lookupProgramTitles found no usable program or threw
            // internally.
            if (info == null || info.length < 2) {
                holder.currentProgram.setText("Programação não disponível");
                holder.currentProgram.setVisibility(View.VISIBLE);
                if (holder.currentProgramTime != null) {
                    holder.currentProgramTime.setText("");
                    holder.currentProgramTime.setVisibility(View.GONE);
                }
                return;
            }

            String title = info[0];
            String time = info[1];

            holder.currentProgram.setText(title);
            holder.currentProgram.setVisibility(View.VISIBLE);

            if (holder.currentProgramTime != null) {
                holder.currentProgramTime.setText(time);
                holder.currentProgramTime.setVisibility(View.VISIBLE);
            }

            channel.getName();

        } catch (Exception e) {
            channel.getName();
            // Reached only when binding itself throws, so it shows a different text from the "no
            // program" case above.
            holder.currentProgram.setText("Programação atual");
            holder.currentProgram.setVisibility(View.VISIBLE);
            if (holder.currentProgramTime != null) {
                holder.currentProgramTime.setText("");
                holder.currentProgramTime.setVisibility(View.GONE);
            }
        }
    }

    private void bindQuality(@NonNull ChannelViewHolder holder, Channel channel) {
        if (holder.qualityBadge == null || !showQualityBadge) return;
        try {
            Channel.QualityBadge badge = channel.getPreferredQuality();
            if (badge != null) {
                holder.qualityBadge.setText(badge.getLabel());
                holder.qualityBadge.setVisibility(View.VISIBLE);
                // Ajustar cor do badge conforme qualidade
                switch (badge.getLabel()) {
                    case "4K" -> holder.qualityBadge.setBackgroundColor(Color.parseColor("#ff6900"));
                    case "FHD" -> holder.qualityBadge.setBackgroundColor(Color.parseColor("#3F51B5"));
                    case "HD" -> holder.qualityBadge.setBackgroundColor(Color.parseColor("#4CAF50"));
                    default -> holder.qualityBadge.setBackgroundColor(Color.parseColor("#757575"));
                }
            } else {
                holder.qualityBadge.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            holder.qualityBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Returns {title, timeInfo} for today's listing, or null. It prefers the program on air, then
     * the first upcoming one, then the day's first program if it has not aired. Entries without a
     * title are skipped.
     */
    private String[] lookupProgramTitles(String channelId) {
        if (epg == null || channelId == null) return null;
        try {
            // Same date format and locale as fetchEpg, so lookups hit the date key that was
            // requested there.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            List<EpgProgram> programs = epg.getPrograms(channelId, today);
            if (programs == null || programs.isEmpty()) return null;

            // Primeiro procurar programa atual
            for (EpgProgram p : programs) {
                if (p != null && p.isOnAir()) {
                    String title = p.getTitle();
                    String start = p.getStartTime();
                    String end = p.getEndTime();
                    if (title != null) {
                        String timeInfo = "";
                        // With start "20:00" and end "21:00", timeInfo is "20:00 - 21:00". With
                        // only a start time it is just the start. With neither it stays empty.
                        if (start != null && end != null) {
                            timeInfo = start + " - " + end;
                        } else if (start != null) {
                            timeInfo = start;
                        }
                        return new String[]{title, timeInfo};
                    }
                }
            }

            // Se não há programa atual, pegar o próximo
            for (EpgProgram p : programs) {
                if (p != null && p.isUpcoming()) {
                    String title = p.getTitle();
                    String start = p.getStartTime();
                    if (title != null) {
                        // An upcoming program is labeled "Próximo: " plus its start time, or just
                        // "Próximo" when the start is unknown.
                        String timeInfo = (start != null) ? "Próximo: " + start : "Próximo";
                        return new String[]{title, timeInfo};
                    }
                }
            }

            // Se não há programa atual nem próximo, mostrar o primeiro do dia
            EpgProgram firstProgram = programs.get(0);
            if (firstProgram != null && !firstProgram.isAired()) {
                String title = firstProgram.getTitle();
                String start = firstProgram.getStartTime();
                if (title != null) {
                    String timeInfo = (start != null) ? start : "";
                    return new String[]{title, timeInfo};
                }
            }
        } catch (Exception e) {
            // Ignora exceção e retorna null
        }
        return null;
    }




    void onChannelSelected(Channel channel, int position, String origin) {
        channel.getName();
        channel.getId();

        // só repassa a seleção se o item foi pressionado há menos de 1 s
        if (isRecentLongPress()) {
            if (onChannelClick != null) {
                // Exceptions from the click callback are swallowed, so a failing handler does not
                // break key or touch handling.
                try {
                    onChannelClick.accept(channel);
                    channel.getName();
                } catch (Exception e) {
                    // Ignora erro no callback
                }
            }
        }
    }

    // Alterna favorito com atualização imediata
    void toggleFavorite(Channel channel, int position) {
        channel.getName();
        channel.getId();

        try {
            // The store is recreated on demand. If that fails, the user sees a toast and the
            // method returns before the favorite callback.
            if (favorites == null) {
                try {
                    favorites = new ChannelFavoritesStore(context);
                } catch (Exception e) {
                    Toast.makeText(context, "❌ Sistema de favoritos indisponível", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            toggleFavoriteState(channel); // atualiza a UI imediatamente
            // The state is read back from the store after the toggle, so the toast reports what
            // was stored, not what was intended.
            boolean isFav = favorites.isFavorite(channel.getId());
            String toast = isFav
                    ? "⭐ " + channel.getName() + " adicionado aos favoritos"
                    : "❌ " + channel.getName() + " removido dos favoritos";
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();

            try {
                android.os.Vibrator vibrator = (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null && vibrator.hasVibrator()) {
                    // VibrationEffect exists from API 26 (O). Older devices use the deprecated
                    // duration-only call, both for 100 ms.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        vibrator.vibrate(android.os.VibrationEffect.createOneShot(100, android.os.VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(100);
                    }
                }
            } catch (Exception ve) {
                // ignore
            }

        } catch (Exception e) {
            Toast.makeText(context, "❌ Erro ao favoritar: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Runs even when the toggle above threw and was caught, so listeners are told after every
        // attempt past store creation.
        if (onFavoriteChanged != null) {
            try {
                onFavoriteChanged.accept(channel);
                channel.getName();
            } catch (Exception e) {
                // callback opcional
            }
        }

        channel.getName();
    }

    private boolean isRecentLongPress() {
        // For example, a press starting at t=5000 ms and clicked at 5600 ms gives 600 < 1000, so
        // the selection is forwarded. The same click at 6200 ms gives 1200 and is dropped.
        return (System.currentTimeMillis() - lastLongPressMillis) < 1000;
    }

    private void notifyEpgUpdated(String channelId) {
        if (channelId == null) return;
        // Posting to the main looper keeps notifyItemChanged on the UI thread, whatever thread
        // delivers the EPG callback.
        new Handler(Looper.getMainLooper()).post(() -> refreshChannel(channelId));
    }

    @Override
    public int getItemCount() {
        return visibleChannels.size();
    }


    /**
     * Holds one row's views. The adult, playback and quality views are optional and stay null when
     * the layout lacks them.
     */
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {

        ImageView logo, favoriteIcon;
        TextView channelName, adultIndicator, playbackIndicator, qualityBadge;
        TextView currentProgram, currentProgramTime;


        public ChannelViewHolder(@NonNull View itemView) {
            super(itemView);
            channelName = itemView.findViewById(R.id.channel_name);
            logo = itemView.findViewById(R.id.channel_logo);
            favoriteIcon = itemView.findViewById(R.id.favorite_icon);
            currentProgram = itemView.findViewById(R.id.current_program);
            currentProgramTime = itemView.findViewById(R.id.current_program_time);

            // Configurar TextViews para scroll automático
            if (currentProgram != null) {
                currentProgram.setSingleLine(true);
                currentProgram.setHorizontallyScrolling(true);
                currentProgram.setFocusable(true);
                currentProgram.setFocusableInTouchMode(true);
            }

            if (channelName != null) {
                channelName.setSingleLine(true);
                channelName.setHorizontallyScrolling(true);
                channelName.setFocusable(true);
                channelName.setFocusableInTouchMode(true);
            }

            // Configurar o item inteiro para receber foco
            itemView.setFocusable(true);
            itemView.setFocusableInTouchMode(true);
            itemView.setClickable(true);

            // Adicionar OnFocusChangeListener no itemView para detectar quando ganha/perde foco
            itemView.setOnFocusChangeListener((v, hasFocus) -> applyFocus(v, hasFocus));

            // Inicializar os indicadores apenas se existirem no layout
            int adultIdentifier = resolveResId(itemView.getContext(), "adult_indicator", "id");
            // A zero id means the layout has no such view, so the field stays null and the bind
            // methods skip it.
            if (adultIdentifier != 0) adultIndicator = itemView.findViewById(adultIdentifier);
            int playbackIdentifier = resolveResId(itemView.getContext(), "playback_indicator", "id");
            if (playbackIdentifier != 0) playbackIndicator = itemView.findViewById(playbackIdentifier);
            int qualityIdentifier = resolveResId(itemView.getContext(), "quality_badge", "id");
            if (qualityIdentifier != 0) qualityBadge = itemView.findViewById(qualityIdentifier);
        }
        private int resolveResId(Context context, String name, String type) {
            try {
                // getIdentifier returns 0 for an unknown name. Failures in the lookup also map to
                // 0, meaning the view is absent.
                return context.getResources().getIdentifier(name, type, context.getPackageName());
            } catch (Exception e) {
                return 0;
            }
        }




        /**
         * Focus changes only switch the marquee state. The adapter positions read here are not
         * used further.
         */
        private void applyFocus(View v, boolean hasFocus) {
            setFocusState(hasFocus);
            if (hasFocus) {
                int pos = getAdapterPosition();


            } else {
                int pos = getAdapterPosition();

            }
        }

        // Método para controlar o estado visual de foco
        public void setFocusState(boolean hasFocus) {
            if (channelName != null) {
                if (hasFocus) {
                    channelName.setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
                    // -1 makes the marquee repeat without limit while the row has focus.
                    channelName.setMarqueeRepeatLimit(-1); // scroll infinito
                    channelName.setSelected(true); // ativa o marquee
                } else {
                    channelName.setEllipsize(android.text.TextUtils.TruncateAt.END);
                    channelName.setSelected(false); // para o marquee
                }
            }
            if (currentProgram != null) {
                if (hasFocus) {
                    currentProgram.setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
                    currentProgram.setMarqueeRepeatLimit(-1); // scroll infinito
                    currentProgram.setSelected(true); // ativa o marquee
                } else {
                    currentProgram.setEllipsize(android.text.TextUtils.TruncateAt.END);
                    currentProgram.setSelected(false); // para o marquee
                }
            }
        }
    }




    /**
     * Rebuilds visibleChannels in place from `channels` and redraws everything. Null channels are
     * dropped only when a query is active.
     */
    private void applyFilter() {
        visibleChannels.clear();

        if (query.isEmpty()) {
            // Sem filtro: mostrar todos os canais
            visibleChannels.addAll(channels);
            filtering = false;
        } else {
            // Com filtro: aplicar busca
            String term = query.toLowerCase();

            for (Channel c : channels) {
                if (c != null && matchesQuery(c, term)) {
                    visibleChannels.add(c);
                }
            }
            filtering = true;
        }

        notifyDataSetChanged();
    }

    private boolean matchesQuery(Channel c, String term) {
        // A channel without a name never matches, even when its search text would.
        if (c.getName() == null || term.isEmpty()) {
            return false;
        }

        String name = c.getName().toLowerCase();

        // Busca flexível
        boolean matches = name.contains(term) ||
                          name.startsWith(term) ||
                          name.replace(" ", "").contains(term.replace(" ", "")) ||
                          removeAccents(name).contains(removeAccents(term));

        // Busca por palavras separadas
        if (!matches && term.split("\\s+").length > 1) {
            String[] words = term.split("\\s+");
            boolean allWordsMatch = true;
            for (String word : words) {
                if (!name.contains(word.toLowerCase())) {
                    allWordsMatch = false;
                    break;
                }
            }
            matches = allWordsMatch;
        }

        // Busca na descrição também
        if (!matches) {
            try {
                // The search text is not lowercased, so it matches only where its own case agrees
                // with the lowercase term.
                String description = c.getSearchText();
                if (description != null && description.contains(term)) {
                    matches = true;
                }
            } catch (Exception e) {
                // ignore
            }
        }

        return matches;
    }




    /**
     * Requests today's EPG for every channel on a new background thread. Results reach the rows
     * through the listener registered in the constructor.
     */
    private void fetchEpg() {
        if (epg == null || channels.isEmpty()) return;
        channels.size();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        // One new thread per call, so each setChannels starts another pass over the channels.
        new Thread(() -> applyEpgPayload(today)).start();
    }
    private void applyEpgPayload(String today) {
        for (Channel ch : channels) {
            if (ch == null || ch.getId() == null) continue;
            try {
                epg.updateChannel(ch.getId(), today);
                ch.getName();
            } catch (Exception e) {
                ch.getName();
            }
        }
    }

    /**
     * Runs 800 ms after the touch goes down. Setting the flag makes the following ACTION_UP
     * consume the event, so onClick does not also fire. The long click has toggled the favorite
     * by then.
     */
    private void handleLongPress(boolean[] flag, Channel channel, int position, ChannelViewHolder holder) {
        flag[0] = true;
        channel.getName();
        try {
            holder.itemView.performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS,
                    android.view.HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        } catch (Exception e) {
            // Ignora feedback háptico - não é crítico
        }
    }



    public void setLocked(boolean locked) { this.locked = locked; }

    public void clearSelection() { selectedId = null; }

    /** While selection is off, no channel stays selected. */
    public void setSelectionEnabled(boolean enabled) {
        if (!enabled) clearSelection();
    }

    /**
     * Replaces the adapter's data. With an active query, the new list is filtered at once, so the
     * visible rows stay consistent with the search.
     */
    public void setChannels(List<Channel> channels) {
        // Copying means later changes to the caller's list do not reach the adapter. Null becomes
        // an empty list.
        this.channels = channels != null ? new ArrayList<>(channels) : new ArrayList<>();
        if (query.isEmpty()) {
            this.visibleChannels = new ArrayList<>(this.channels);
        } else {
            applyFilter();
        }
        // Each new channel list triggers an EPG request for today.
        fetchEpg();
        notifyDataSetChanged();
        this.channels.size();
        this.visibleChannels.size() ;
    }


    public void toggleFavoriteState(Channel channel) {
        // Does nothing without a channel or store. Errors from the store are swallowed, leaving
        // the row as it was.
        if (channel == null || favorites == null) return;
        try {
            if (favorites.isFavorite(channel.getId())) {
                favorites.remove(channel.getId());
                channel.getName();
            } else {
                // Name and icon are saved with the id, so the favorites store can show the channel
                // without this list.
                favorites.add(channel.getId(), channel.getName(), channel.getIcon());
                channel.getName();
            }
            // Atualiza apenas o item na visibleChannels
            for (int i = 0; i < visibleChannels.size(); i++) {
                Channel c = visibleChannels.get(i);
                if (c != null && channel.getId().equals(c.getId())) {
                    notifyItemChanged(i);
                    break;
                }
            }
        } catch (Exception e) {
            // ignora
        }
    }

    /**
     * Redraws only the first visible row whose id matches. Channels not currently visible are
     * ignored.
     */
    private void refreshChannel(String channelId) {
        for (int i = 0; i < visibleChannels.size(); i++) {
            Channel c = visibleChannels.get(i);
            if (c != null && channelId.equals(c.getId())) {
                notifyItemChanged(i);
                c.getName();
                break;
            }
        }
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ChannelViewHolder instances.
        bindChannel((ChannelViewHolder) holder, position);
    }

    /**
     * Called on touch down and on ENTER/CENTER key down. It starts the one-second window that
     * onChannelSelected checks.
     */
    void markLongPressTime() { lastLongPressMillis = System.currentTimeMillis(); }
}
