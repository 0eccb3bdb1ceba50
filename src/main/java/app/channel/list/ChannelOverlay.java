/*
 * Drives a fullscreen TV-style overlay on top of the player that shows the current channel's name,
 * logo, quality label, clock, the on-air program with a progress bar and a horizontal list of
 * upcoming programs, with D-pad and touch navigation and a 10-second auto-hide. The caller sets a
 * container and a channel, calls inflateOverlay to build and attach the hidden view, switches it
 * with show, hide or toggle, and ends with release. Program data comes from EpgManager either at
 * once, when it already holds programs for the channel, or through its listener callbacks after
 * loadPrograms finishes. All view work and timers run through one main-looper Handler, and the
 * shown and ready flags decide whether posted tasks and callbacks still touch the views.
 */
package app.channel.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.studio.unionp2br.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself with the EpgManager in the constructor and unregisters in release; its
 * callbacks only change the screen when the channel id matches the current channel and the overlay
 * is shown.
 */
public class ChannelOverlay implements EpgManager.EpgListener {

    /**
     * Milliseconds without interaction before the overlay hides itself; every call to
     * scheduleAutoHide restarts the full 10 s window.
     */
    private static final int AUTO_HIDE_DELAY = 10000;

    /**
     * Callbacks to the host: zoom and quality only report the request and leave the action to the
     * host, and visibility is reported as soon as show or hide starts, before the fade ends.
     */
    public interface OverlayListener {
        void onZoomRequested();

        void onQualityRequested();

        void onVisibilityChanged(boolean visible);
    }

    private final Context context;
    /**
     * Bound to the main looper, so every post and postDelayed here runs on the UI thread, which is
     * how the EPG callbacks hand view updates over.
     */
    private final Handler handler;
    private final MessageDisplay playerControl;
    private final EpgManager programRepository;
    private final PlayerStateManager playerSettings;

    /**
     * May stay null; every call through it is null-checked.
     */
    private OverlayListener listener;

    // Estados básicos
    private boolean ready = false;
    /**
     * Logical visibility: set true at the start of show and false at the start of hide, before
     * either fade ends; posted focus, clock and progress tasks check it so they stop acting once
     * the overlay is hidden.
     */
    private boolean shown = false;
    private boolean zoomed = false;
    /**
     * True while a loadPrograms request for lastChannelId is pending; refreshForChannel skips a
     * second request for the same channel, and the EpgListener callbacks clear it when data for
     * the current channel arrives.
     */
    private boolean loadingProgram = false;

    // Views básicas do layout fullscreen
    private FrameLayout container;
    /**
     * Root inflated from layout_fullscreen_overlay; the views below are looked up inside it by
     * bindViews, so any of them is null when the layout lacks its id, which is why each use is
     * null-checked.
     */
    private FrameLayout overlayView;

    private TextView channelNameView;   // nome do canal
    private TextView programTitleView;  // título programa atual
    private TextView programTimeView;   // horário programa atual
    private TextView liveIndicatorView; // indicador "AO VIVO"
    private TextView clockView;         // relógio
    private ProgressBar progressBar;    // barra de progresso do programa atual
    private ImageView logoView;         // logo do canal

    private RecyclerView programList;    // lista de programas futuros
    private ImageButton zoomButton;     // botão de zoom

    /**
     * Created in setupProgramList only when programs_horizontal_list exists, so code that fills
     * the list checks both the list and the adapter.
     */
    private EpgAdapter programAdapter;

    // Dados atuais
    private Channel channel;
    /**
     * Id of the channel of the latest refreshForChannel load, used with loadingProgram to avoid
     * repeating a pending request; release clears it.
     */
    private String lastChannelId = null;

    // Runnables
    private Runnable hideRunnable;
    /**
     * Each periodic runnable is created once per show and reposts itself while shown;
     * stopPeriodicUpdates removes and nulls them so the next show builds new ones.
     */
    private Runnable clockRunnable;
    private Runnable programRunnable;

    /**
     * Registration happens at construction, so EPG callbacks can arrive even before
     * inflateOverlay; they are ignored until a channel is set.
     */
    public ChannelOverlay(Context context, PlayerStateManager settings, EpgManager repository, MessageDisplay playerControl) {
        super();
        this.handler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.playerSettings = settings;
        this.programRepository = repository;
        this.playerControl = playerControl;

        // Adicionar como listener
        if (repository != null) {
            repository.addListener(this);
        }
    }

    /**
     * MÉTODO ÚNICO para refresh de toda a UI
     */
    private void refreshOverlayContent() {
        // Returns at once until ready is set, so setChannel before inflation only stores the
        // channel.
        if (!ready) return;

        // Nome do canal
        if (channelNameView != null) {
            // Upper-cased with the default locale by toUpperCase(); a null channel shows the fixed
            // placeholder text.
            String channelName = (channel != null) ? channel.getName().toUpperCase() : "SEM CANAL";
            channelNameView.setText(channelName);
            channelNameView.setVisibility(View.VISIBLE);
        }

        // Qualidade
        TextView qualityView = this.overlayView.findViewById(R.id.clickable_quality_text);
        if (qualityView != null) {
            qualityView.setText(getQualityLabel());
            qualityView.setVisibility(View.VISIBLE);
            // Extra: reforçar status interativo
            qualityView.setEnabled(true);
            qualityView.setClickable(true);
            qualityView.setFocusable(true);
            qualityView.setFocusableInTouchMode(true);
        }

        // Zoom (botão único)
        if (zoomButton != null) {
            zoomButton.setVisibility(View.VISIBLE);
            zoomButton.setEnabled(true);
            zoomButton.setClickable(true);
            zoomButton.setFocusable(true);
            zoomButton.setFocusableInTouchMode(true);
            // The icon is reset to zoom_tv on each refresh, whatever the zoomed flag holds.
            setZoomIcon(R.drawable.zoom_tv);
        }


        // Logo do canal
        if (logoView != null) {
            String logoUrl = (channel != null) ? channel.getIcon() : null;

            // Only strings starting with http, which includes https, go to Glide; null, empty or
            // other values get the placeholder directly, and Glide also shows the placeholder
            // while loading and on a load error.
            if (logoUrl != null && !logoUrl.isEmpty() && logoUrl.startsWith("http")) {
                try {
                    Glide.with(context)
                            .load(logoUrl)
                            .placeholder(R.mipmap.channel_logo_holder)
                            .error(R.mipmap.channel_logo_holder)
                            .into(logoView);
                } catch (Exception e) {
                    // Covers a synchronous failure of Glide.with, such as a destroyed activity
                    // context; load errors arrive later and use the error drawable instead.
                    logoView.setImageResource(R.mipmap.channel_logo_holder);
                }
            } else {
                logoView.setImageResource(R.mipmap.channel_logo_holder);
            }
        }

        // The live marker is shown on every refresh, even over the fallback content.
        if (liveIndicatorView != null) {
            liveIndicatorView.setText("🔴 AO VIVO");
            liveIndicatorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Configura referências das views
     */
    private void bindViews() {
        // Must run right after inflation and before setupProgramList, which reads programList; it
        // ends by configuring focus so the overlay is navigable before it is first shown.
        channelNameView = overlayView.findViewById(R.id.channel_name_text);

        programTitleView = overlayView.findViewById(R.id.current_program_title);
        programTimeView = overlayView.findViewById(R.id.current_program_time);
        liveIndicatorView = overlayView.findViewById(R.id.live_indicator);

        clockView = overlayView.findViewById(R.id.current_time_clock);

        progressBar = overlayView.findViewById(R.id.timeline_progress);
        logoView = overlayView.findViewById(R.id.channel_logo);

        programList = overlayView.findViewById(R.id.programs_horizontal_list);
        zoomButton = overlayView.findViewById(R.id.btn_zoom);

        // disableFocusability runs first inside configureFocus and setupContainerFocus after it,
        // so controls_container ends up focusable and passing focus to its children although it
        // was made non-focusable first.
        configureFocus();
        setupContainerFocus();
    }

    /**
     * Define ícone do botão de zoom (se existir)
     */
    private void setZoomIcon(int drawableRes) {
        if (zoomButton != null)
            zoomButton.setImageResource(drawableRes);
    }

    /**
     * Mostra informações do programa atual SEMPRE (nunca esconde)
     */
    private void showProgramInfo(EpgProgram program, String channelName) {
        // Fills the three current-program widgets independently; each is skipped if its view is
        // missing. program may be null, but when it is not, getStartTime and getEndTime must
        // return non-null strings because isEmpty is called on them.
        String title;
        String schedule;
        int progress;
        // Título do programa
        if (programTitleView != null) {
            programTitleView.setVisibility(View.VISIBLE);

            if (program != null && program.getTitle() != null && !program.getTitle().trim().isEmpty()) {
                title = program.getTitle();
            } else {
                // Example: no title on a channel named Esporte gives Transmissão ao vivo -
                // Esporte.
                title = "Transmissão ao vivo - " + channelName;
            }
            programTitleView.setText(title);
        }

        // Horário do programa
        if (programTimeView != null) {
            programTimeView.setVisibility(View.VISIBLE);

            // Example: start 20:00 and end 21:00 show 20:00 - 21:00; start 20:00 with an empty end
            // shows 20:00 - Ao vivo; no program or an empty start shows Ao vivo - followed by the
            // current HH:mm.
            if (program != null && !program.getStartTime().isEmpty()) {
                String startTime = program.getStartTime();
                if (!program.getEndTime().isEmpty()) {
                    String endTime = program.getEndTime();
                    schedule = startTime + " - " + endTime;
                } else {
                    schedule = startTime + " - Ao vivo";
                }
            } else {
                String fallbackTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
                schedule = "Ao vivo - " + fallbackTime;
            }
            programTimeView.setText(schedule);
        }

        // Progresso
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            if (program != null) {
                updateProgressBar(program);
            } else {
                // Progresso padrão para "ao vivo" quando não há programa
                progress = 50;
                progressBar.setProgress(progress);
            }
        }
    }

    /**
     * Used when there is no channel or the repository has no programs yet: a generic live title,
     * the current time and a half-full bar.
     */
    private void createFallbackProgram() {
        if (programTitleView != null) {
            programTitleView.setVisibility(View.VISIBLE);
            programTitleView.setText("Transmissão ao vivo");
        }

        if (programTimeView != null) {
            programTimeView.setVisibility(View.VISIBLE);
            String currentTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
            programTimeView.setText("Ao vivo - " + currentTime);
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(50);
        }

        // Emptying the list keeps a previous channel's programs from staying on screen while the
        // new channel's data loads.
        hideProgramList();
    }

    /**
     * Timeline - programa atual com progresso
     */
    private void updateCurrentProgram(List<EpgProgram> programs) {
        // Programa atual
        if (channel == null) {
            createFallbackProgram();
            return;
        }

        // The current program comes from the repository by channel id; a null result gets the
        // fallback title, time and bar in showProgramInfo.
        EpgProgram currentProgram = programRepository.getCurrentProgram(channel.getId());
        String channelName = channel.getName();

        // Mostrar info do programa atual
        showProgramInfo(currentProgram, channelName);
    }

    /**
     * Atualiza barra de progresso do programa
     */
    private void updateProgressBar(EpgProgram program) {
        if (progressBar == null || program == null) return;

        try {
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            if (!program.getStartTime().isEmpty() && !program.getEndTime().isEmpty()) {
                Date startTime = timeFormat.parse(program.getStartTime());
                Date endTime = timeFormat.parse(program.getEndTime());
                // Now is parsed back from "HH:mm" too, so it falls on the same base day as start
                // and end.
                Date now = timeFormat.parse(timeFormat.format(new Date()));

                if (startTime != null && endTime != null) {
                    // As in EpgProgram.isOnAir, a program crossing midnight ends on the following
                    // day, and a time before its start is after midnight.
                    if (endTime.before(startTime)) {
                        // Example: start 23:30, end 00:30, now 00:15; end moves to 24:30 and now,
                        // being before start, to 24:15, giving 45 of 60 minutes, so 75.
                        endTime = new Date(endTime.getTime() + 86400000);
                        if (now.before(startTime)) now = new Date(now.getTime() + 86400000);
                    }
                    long programDuration = endTime.getTime() - startTime.getTime();
                    long elapsed = now.getTime() - startTime.getTime();

                    // A zero duration, with start equal to end, skips this branch and lands on the
                    // fixed 50.
                    if (programDuration > 0) {
                        // Integer percentage of elapsed time over duration, e.g. start 20:00, end
                        // 21:00, now 20:15 gives 15 of 60 minutes, so 25.
                        int progress = (int) ((elapsed * 100) / programDuration);
                        // Clamped to 0..100 so a program that is not on air still gives a valid
                        // value.
                        progress = Math.max(0, Math.min(100, progress));
                        progressBar.setProgress(progress);
                        return;
                    }
                }
            }
        } catch (Exception e) {}
        // Reached on empty times, parse failure or a zero duration; 50 is the same neutral
        // value used when there is no program at all.
        progressBar.setProgress(50);
    }

    /**
     * Timeline - próximos programas - como lista horizontal
     */
    private void updateUpcomingPrograms(List<EpgProgram> allPrograms) {
        if (channel == null) {
            hideProgramList();
            return;
        }

        // At most 10 upcoming programs of the current channel come from the repository; the
        // returned list must not be null since isEmpty is called on it.
        List<EpgProgram> upcomingPrograms = programRepository.getUpcomingPrograms(channel.getId(), 10);
        upcomingPrograms.size();
        if (!upcomingPrograms.isEmpty()) {
            showProgramList(upcomingPrograms);
        } else {
            hideProgramList();
        }
    }

    /**
     * Mostra lista de programas
     */
    private void showProgramList(List<EpgProgram> programs) {
        programs.size();

        // Does nothing without a list view, since the adapter is then never created; otherwise
        // every row is rebound through notifyDataSetChanged after the adapter gets the new list.
        if (programList != null && programAdapter != null) {
            programList.setVisibility(View.VISIBLE);
            programList.setAlpha(1.0f);
            programAdapter.setPrograms(programs);
            programAdapter.notifyDataSetChanged();

            // Foca a lista e, em seguida, o primeiro item (só com o overlay à vista; escondido, o
            // foco fica no player, que recebe o OK)
            if (shown) programList.post(this::focusProgramList);
        }
    }

    /**
     * Esconde lista de programas
     */
    private void hideProgramList() {
        // GONE takes the list out of layout and focus search, so restoreFocus and the D-pad
        // handlers fall through to zoom or quality; the adapter is emptied so old rows don't
        // reappear on the next show.
        if (programList != null) {
            programList.setVisibility(View.GONE);
        }

        if (programAdapter != null) {
            programAdapter.setPrograms(new ArrayList<>());
        }
    }

    /**
     * Configura inicialmente a lista de programas quando o overlay é inflado
     */
    private void setupProgramList() {
        if (programList != null) {
            // The view cache of 10 matches the at most 10 upcoming programs requested elsewhere,
            // so rows scrolled off screen can be kept instead of rebound.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            layoutManager.setInitialPrefetchItemCount(6);
            programList.setLayoutManager(layoutManager);
            programAdapter = new EpgAdapter();
            programList.setAdapter(programAdapter);

            // Configurações da lista
            programList.setVisibility(View.VISIBLE);
            programList.setHasFixedSize(true);
            programList.setItemViewCacheSize(10);
            programList.setDrawingCacheEnabled(true);
            programList.setFocusable(true);
            programList.setFocusableInTouchMode(true);
            // FOCUS_AFTER_DESCENDANTS lets a row take focus first and the list itself only when no
            // row can.
            programList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

            // Reiniciar timer de fechamento em caso de rolagem horizontal
            programList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (dx != 0) {
                        scheduleAutoHide();
                    }
                }
            });

            // This back-key handler is replaced by handleProgramKey in attachKeyListeners on each
            // show, so it only applies before the first show.
            setupListKeyListener();
        }
    }

    /**
     * Configura toque e clique do overlay
     */
    private void setupOverlayTouch() {
        if (overlayView == null) return;

        // Intercepta TODOS os toques para evitar vazamento
        overlayView.setOnTouchListener(this::handleOverlayTouch);

        // Click simples - consome para evitar vazamento
        overlayView.setOnClickListener(this::onOverlayClicked);

        // Focusable and clickable so the root can take clicks and touches where no child control
        // sits.
        overlayView.setFocusable(true);
        overlayView.setFocusableInTouchMode(true);
        overlayView.setClickable(true);
    }

    private void setupListKeyListener() {
        if (programList == null) return;

        programList.setOnKeyListener(this::handleBackKey);
    }

    /**
     * Configuração do botão zoom (único)
     */
    private void setupZoomButton() {
        if (zoomButton == null) return;

        // Resets the zoomed flag to false on each inflation; the host's zoom state only comes back
        // through setZoomed or applyZoomState.
        zoomed = false;
        setZoomIcon(R.drawable.zoom_tv);

        zoomButton.setFocusable(true);
        zoomButton.setFocusableInTouchMode(true);
        zoomButton.setClickable(true);
        zoomButton.setEnabled(true);
        zoomButton.setVisibility(View.VISIBLE);
        zoomButton.setContentDescription("Alternar modo de zoom");

        zoomButton.setOnClickListener(v -> onZoomClicked(v));
        // Focus changes drive the highlight in applyZoomFocus, which also restarts the auto-hide
        // timer on every focus gain.
        zoomButton.setOnFocusChangeListener((v, hasFocus) -> applyZoomFocus(v, hasFocus));
    }

    /**
     * Configura campo clicável de qualidade (AUTO por padrão),
     * localizando o TextView 'clickable_quality_text'.
     */
    private void setupQualityText() {
        // Same set-up as the zoom button, for the quality label; without this view the method
        // returns before attaching any listener.
        TextView qualityTextView = this.overlayView.findViewById(R.id.clickable_quality_text);

        if (qualityTextView == null) {
            return;
        }

        qualityTextView.setFocusable(true);
        qualityTextView.setFocusableInTouchMode(true);
        qualityTextView.setClickable(true);
        qualityTextView.setEnabled(true);
        qualityTextView.setVisibility(View.VISIBLE);

        // Define o texto inicial conforme a configuração do player
        qualityTextView.setText(getQualityLabel());

        // Click
        qualityTextView.setOnClickListener(v -> onQualityClicked(v));

        qualityTextView.setOnFocusChangeListener((v, hasFocus) -> applyQualityFocus(v, hasFocus));

    }

    /**
     * Returns true to consume the key only when the zoom button is visible; otherwise false leaves
     * the press to the system's default focus search. The request is posted so it runs after the
     * current key event finishes.
     */
    private boolean focusZoomIfVisible() {
        if (zoomButton != null && zoomButton.getVisibility() == View.VISIBLE) {
            zoomButton.post(() -> focusZoomButton());
            return true;
        }
        return false;
    }

    /**
     * On a visible list, consumes the key and scrolls the list back to its first item on the next
     * pass; with the list gone, false leaves the press to default handling.
     */
    private boolean scrollProgramListIfVisible() {
        if (programList != null && programList.getVisibility() == View.VISIBLE) {
            programList.post(this::resetProgramListScroll);
            return true;
        }
        return false;
    }

    /**
     * Same pattern as focusZoomIfVisible for the quality label, looked up again by id on each
     * call.
     */
    private boolean focusQualityIfVisible() {
        TextView qualityTextView = this.overlayView.findViewById(R.id.clickable_quality_text);
        if (qualityTextView != null && qualityTextView.getVisibility() == View.VISIBLE) {
            qualityTextView.post(() -> focusView(qualityTextView));
            return true;
        }
        return false;
    }

    private static void focusView(TextView qualityTextView) {
        qualityTextView.requestFocus();
    }

    private void focusZoomButton() {
        zoomButton.requestFocus();
    }

    /**
     * Focuses the list first, then after 50 ms its first attached row, leaving time for the rows
     * just handed to the adapter to be laid out. Both calls assume programList is non-null, which
     * holds when posted from showProgramList.
     */
    private void focusProgramList() {
        programList.requestFocus();
        handler.postDelayed(this::focusFirstProgram, 50);
    }

    /**
     * getChildAt(0) is the first attached row, which after a scroll need not be adapter position
     * 0.
     */
    private void focusFirstProgram() {
        if (programList.getChildCount() > 0) {
            View firstItem = programList.getChildAt(0);
            if (firstItem != null) {
                firstItem.requestFocus();
            }
        }
    }

    private void focusFirstOrScroll() {
        if (programList.getChildCount() > 0) {
            View firstChild = programList.getChildAt(0);
            if (firstChild != null && firstChild.isFocusable()) {
                firstChild.requestFocus();
            }
        } else {
            programList.scrollToPosition(0);
            handler.postDelayed(this::focusFirstOrScroll, 100);
        }
    }

    /**
     * Unlike focusProgramList, tries the first row in the same pass without waiting for layout;
     * with no rows yet only the list itself gets focus.
     */
    private void focusProgramListAndFirst() {
        programList.requestFocus();
        if (programList.getChildCount() > 0) {
            View firstItem = programList.getChildAt(0);
            if (firstItem != null) {
                firstItem.requestFocus();
            }
        }
    }

    private void resetProgramListScroll() {
        programList.scrollToPosition(0);
        programList.invalidate();
    }

    // ---- LISTENERS DO OVERLAY -------------------------------------------------------------

    private boolean handleProgramKey(View v, int keyCode, KeyEvent event) {
        // Every key handler acts only on ACTION_DOWN and returns false for ACTION_UP, so each
        // press is handled once.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

        // Attached to the list on show; RIGHT and other keys return false so RecyclerView's own
        // focus movement between rows still works, while LEFT jumps to zoom only when zoom is
        // visible.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Volta para o botão de zoom
                return focusZoomIfVisible();

            case KeyEvent.KEYCODE_BACK:
                hide();
                return true;
        }

        return false;
    }

    /**
     * Navigation runs quality, zoom, list from left to right: LEFT and RIGHT here go to the
     * neighbours, and center or enter asks the host for a zoom change.
     */
    private boolean handleZoomKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Vai para a lista de programas, se visível
                return scrollProgramListIfVisible();
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Move para o campo de qualidade, se visível
                return focusQualityIfVisible();
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Consuming ENTER or DPAD_CENTER in the key listener stops the view's own click
                // handling, so a remote press is handled here and never reaches onZoomClicked.
                if (listener != null) listener.onZoomRequested();
                return true;
            case KeyEvent.KEYCODE_BACK:
                hide();
                return true;
        }
        return false;
    }

    private boolean handleQualityKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // já está na posição mais à esquerda, não faz nada
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Move foco para o zoom se existir
                return focusZoomIfVisible();
            // As with zoom, consuming the key here keeps the remote press from reaching
            // onQualityClicked.
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Abre seletor de qualidade
                if (listener != null) listener.onQualityRequested();
                return true;
            case KeyEvent.KEYCODE_BACK:
                hide();
                return true;
        }
        return false;
    }

    /**
     * Only ACTION_UP counts, so a tap restarts the timer once rather than on every move; every
     * event is consumed, which also keeps the root's onTouchEvent and so onOverlayClicked from
     * running on touch.
     */
    private boolean handleOverlayTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Reinicia timer de fechamento em qualquer toque
            scheduleAutoHide();

            if (shown) {
                // Apenas reinicia o timer (usuario está usando)
                return true;
            }
            // When hidden, show schedules its own auto-hide, replacing the one set just above.
            show();
        }
        return true; // sempre consome
    }

    private void onOverlayClicked(View v) {
        if (shown) {
            // Reinicia timer ao invés de esconder imediatamente
            scheduleAutoHide();
        } else {
            show();
        }
    }

    /**
     * Any key-down restarts the timer; BACK and ESCAPE hide and are consumed, other keys pass on
     * to the list's default handling.
     */
    private boolean handleBackKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

        // Reinicia timer em qualquer tecla
        scheduleAutoHide();

        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            hide();
            return true;
        }
        return false;
    }

    private void onZoomClicked(View v) {
        scheduleAutoHide();
        if (listener != null) listener.onZoomRequested();
    }

    /**
     * The focused control is fully opaque with the btn background; unfocused it drops to 0.8 alpha
     * with no background. Each focus gain counts as activity and restarts the auto-hide timer.
     */
    private void applyZoomFocus(View v, boolean hasFocus) {
        if (hasFocus) {
            v.setAlpha(1.0f);
            v.setBackground(context.getDrawable(R.drawable.btn));
            scheduleAutoHide();
        } else {
            v.setAlpha(0.8f);
            v.setBackground(null);
        }
    }

    private void onQualityClicked(View v) {
        scheduleAutoHide();
        if (listener != null) listener.onQualityRequested();
    }

    /**
     * Same as applyZoomFocus, but the unfocused alpha is 0.9.
     */
    private void applyQualityFocus(View v, boolean hasFocus) {
        if (hasFocus) {
            v.setAlpha(1.0f);
            v.setBackground(context.getDrawable(R.drawable.btn));
            scheduleAutoHide();
        } else {
            v.setAlpha(0.9f);
            v.setBackground(null);
        }
    }

    // ---- CONFIGURAÇÃO / FOCO -------------------------------------------------------------------

    /**
     * Remove focabilidade de textos/ícones
     */
    private void disableFocusability() {
        // After this only quality, zoom and the program list remain as D-pad targets; text,
        // progress and logo views lose focus and click so focus search skips them.
        if (channelNameView != null) {
            channelNameView.setFocusable(false);
            channelNameView.setFocusableInTouchMode(false);
            channelNameView.setClickable(false);
        }
        if (programTitleView != null) {
            programTitleView.setFocusable(false);
            programTitleView.setFocusableInTouchMode(false);
            programTitleView.setClickable(false);
        }

        View[] nonFocusableViews = {
                programTimeView, liveIndicatorView, clockView,
                progressBar, logoView
        };

        for (View view : nonFocusableViews) {
            if (view != null) {
                view.setFocusable(false);
                view.setFocusableInTouchMode(false);
                // ProgressBar is neither a TextView nor an ImageView, so it keeps its clickable
                // state and only loses focusability.
                if (view instanceof TextView || view instanceof ImageView) {
                    view.setClickable(false);
                }
            }
        }

        View controlsContainer = this.overlayView.findViewById(R.id.controls_container);
        if (controlsContainer != null) {
            controlsContainer.setFocusable(false);
            controlsContainer.setFocusableInTouchMode(false);
        }
    }

    /**
     * Configura foco para navegação
     */
    private void configureFocus() {
        // Order matters: everything is disabled first, then the two setup methods re-enable just
        // the interactive controls.
        disableFocusability();

        // Configurar qualidade
        setupQualityText();

        // Configurar zoom
        setupZoomButton();
    }

    /**
     * Configura containers para repassar o foco aos filhos
     */
    private void setupContainerFocus() {
        // The root lets children take focus first and falls back to itself only when none is
        // focusable.
        if (overlayView != null) {
            overlayView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            overlayView.setFocusable(true);
            overlayView.setFocusableInTouchMode(true);
            overlayView.setClickable(true);
        }

        // Typed as LinearLayout, so controls_container must be a LinearLayout or the assignment
        // throws ClassCastException, which inflateOverlay catches and leaves the overlay not
        // ready.
        LinearLayout controlsContainer = this.overlayView.findViewById(R.id.controls_container);
        if (controlsContainer != null) {
            controlsContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            controlsContainer.setFocusable(true);
            controlsContainer.setFocusableInTouchMode(true);
        }

        // restoreFocus returns unless shown, so this delayed call after inflation does nothing
        // while the overlay is still hidden.
        handler.postDelayed(this::restoreFocus, 500);
    }

    // ---- VÍNCULO DE DADOS / ATUALIZAÇÕES --------------------------------------------------------

    /**
     * Carrega a programação do canal atual
     */
    private void refreshForChannel() {
        // Two paths: programs already held are applied on the next main-thread pass, while missing
        // ones show the fallback and trigger loadPrograms, with the result arriving through
        // onProgramsUpdated.
        if (channel == null) {
            createFallbackProgram();
            return;
        }

        String channelId = channel.getId();
        String channelName = channel.getName();

        // Evitar recarregar o mesmo canal
        if (loadingProgram && channelId.equals(lastChannelId)) {
            return;
        }

        // Set before the repository call so a second refresh for the same channel while the load
        // is pending returns early; switching channel starts a new load regardless.
        loadingProgram = true;
        lastChannelId = channelId;

        if (programRepository.hasPrograms(channelId)) {
            EpgProgram currentProgram = programRepository.getCurrentProgram(channelId);
            List<EpgProgram> upcomingPrograms = programRepository.getUpcomingPrograms(channelId, 10);

            // handler.post() garante thread principal
            handler.post(() -> applyProgramUpdate(currentProgram, channelName, upcomingPrograms));
            // Cleared right away because the data was available without waiting; only the load
            // path leaves it set for a callback to clear.
            loadingProgram = false;
        } else {
            createFallbackProgram();
            // Requests programs by the device's current local date in yyyy-MM-dd form.
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
            programRepository.loadPrograms(channelId, today);
        }
    }

    /**
     * Agenda o auto-hide, cancelando o agendamento anterior
     */
    private void scheduleAutoHide() {
        // Removing the old runnable first keeps a single pending hide, so repeated calls push the
        // hide 10 s past the latest call instead of stacking.
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
        }

        hideRunnable = this::hideIfShown;
        handler.postDelayed(hideRunnable, AUTO_HIDE_DELAY);
    }

    // ---- UTIL / APOIO --------------------------------------------------------------------------

    /**
     * Inicia atualizações periódicas do relógio e do programa atual
     */
    private void startPeriodicUpdates() {
        // Atualização do relógio (a cada minuto)
        if (clockRunnable == null) {
            // Reposts itself every 60 s only while shown and clockView exists. Ticks are timed
            // from show, not minute boundaries: shown at 20:00:50, the clock reads 20:00 until the
            // tick at 20:01:50.
            clockRunnable = new Runnable() {
                @Override
                public void run() {
                    if (shown && clockView != null) {
                        String currentTime = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
                        clockView.setText(currentTime);
                        handler.postDelayed(this, 60000);
                    }
                }
            };
            handler.post(clockRunnable);
        }

        // Atualização do programa atual (a cada 30 segundos)
        if (programRunnable == null) {
            // Every 30 s redraws only the progress bar from the repository's current program;
            // title, time and list change only through refreshForChannel or the EPG callbacks.
            programRunnable = new Runnable() {
                @Override
                public void run() {
                    if (shown && channel != null) {
                        EpgProgram currentProgram = programRepository.getCurrentProgram(channel.getId());
                        if (currentProgram != null) {
                            updateProgressBar(currentProgram);
                        }
                        handler.postDelayed(this, 30000);
                    }
                }
            };
            handler.post(programRunnable);
        }
    }

    /**
     * Para atualizações periódicas
     */
    private void stopPeriodicUpdates() {
        // Also cancels the pending auto-hide, so hide leaves no timer behind; all three fields are
        // nulled so startPeriodicUpdates creates fresh runnables next time.
        if (clockRunnable != null) {
            handler.removeCallbacks(clockRunnable);
            clockRunnable = null;
        }
        if (programRunnable != null) {
            handler.removeCallbacks(programRunnable);
            programRunnable = null;
        }
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
            hideRunnable = null;
        }
    }

    /**
     * Rótulo de qualidade (AUTO ou resolução configurada)
     */
    private String getQualityLabel() {
        // Falls back to AUTO when settings are absent or hold no quality; otherwise the stored
        // text is shown as is.
        if (playerSettings != null && playerSettings.getQuality() != null) {
            return playerSettings.getQuality();
        }
        return "AUTO";
    }
    // ---- API PÚBLICA / CICLO DE VIDA -----------------------------------------------------------

    /**
     * Setters básicos
     */
    public void setListener(OverlayListener listener) {
        this.listener = listener;
    }

    /**
     * Before inflation only stores the channel and inflateOverlay loads it later; once ready, the
     * static fields refresh at once and the program data reload runs even while hidden.
     */
    public void setChannel(Channel channel) {
        this.channel = channel;

        if (ready) {
            // UMA ÚNICA CHAMADA PARA ATUALIZAR TUDO
            refreshOverlayContent();
            refreshForChannel();
        }
    }

    public void setContainer(FrameLayout container) {
        this.container = container;
    }

    /**
     * Delegates to applyZoomState so host and overlay share one path.
     */
    public void setZoomed(boolean zoomed) {
        applyZoomState(zoomed);
    }

    /**
     * Remove o listener do EPG, para as atualizações e remove o overlay do container
     */
    public void release() {
        // Leaves overlayView and the bound views in place, so a later inflateOverlay can replace
        // them; with ready false, setChannel only stores the channel until then.
        if (programRepository != null) {
            programRepository.removeListener(this);
        }

        stopPeriodicUpdates();

        if (overlayView != null && container != null) {
            container.removeView(overlayView);
        }

        ready = false;
        shown = false;
        loadingProgram = false;
        lastChannelId = null;
    }

    public void inflateOverlay() {
        // Without a container the call does nothing and ready stays as it was.
        if (container == null) return;

        try {
            // Re-inflation removes the previous view first and resets the flags, so calling this
            // twice leaves one overlay in the container.
            if (overlayView != null) {
                container.removeView(overlayView);
                ready = false;
                shown = false;
            }

            // USANDO O LAYOUT FULLSCREEN
            overlayView = (FrameLayout) LayoutInflater.from(context)
                    .inflate(R.layout.layout_fullscreen_overlay, container, false);

            // Inflated with attachToRoot false so the container supplies layout params, then added
            // explicitly below once the views are wired; a root that is not a FrameLayout makes
            // the cast throw and the catch leaves ready false.
            if (overlayView != null) {
                bindViews();
                setupProgramList();
                // Starts gone and fully transparent so show can fade it in from alpha 0.
                overlayView.setVisibility(View.GONE);
                overlayView.setAlpha(0f);
                overlayView.setFocusable(true);
                overlayView.setFocusableInTouchMode(true);
                overlayView.setClickable(true);
                container.addView(overlayView);
                setupOverlayTouch();
                // CARREGAR TUDO IMEDIATAMENTE
                refreshOverlayContent();
                refreshForChannel(); // PRIMEIRA CARGA DO PROGRAMA

                // Set last, so any exception above leaves the overlay not ready and setChannel
                // won't touch half-wired views.
                ready = true;
            }
        } catch (Exception e) {
            ready = false;
            shown = false;
            return;
        }
    }

    /**
     * Exibe o overlay e reinicia o auto-hide
     */
    public void show() {
        // Does nothing when already shown, so repeated calls don't restart the fade or duplicate
        // timers.
        if (overlayView == null || shown) return;
        // Set before the refresh so showProgramList, called here or from a posted update, sees
        // shown and moves focus into the list.
        shown = true;

        overlayView.setVisibility(View.VISIBLE);

        // SEMPRE ATUALIZA TUDO AO EXIBIR
        refreshOverlayContent();
        refreshForChannel();

        // Attached before the fade starts so the remote works during the 300 ms fade-in.
        attachKeyListeners();

        ValueAnimator fadeIn = ValueAnimator.ofFloat(0f, 1f);
        fadeIn.setDuration(300);
        fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeIn.addUpdateListener(animation -> {
            if (overlayView != null) {
                overlayView.setAlpha((Float) animation.getAnimatedValue());
            }
        });

        // When the fade-in ends, ShowAnimationListener moves focus into the overlay.
        fadeIn.addListener(new ShowAnimationListener());

        fadeIn.start();
        startPeriodicUpdates();

        // Reinicia auto-hide ao mostrar (evita overlay preso na tela)
        scheduleAutoHide();

        // Reported at the start of the fade-in, not after it.
        if (listener != null) listener.onVisibilityChanged(true);
    }

    /**
     * Listeners de teclas para handlers específicos
     */
    private void attachKeyListeners() {
        try {
            if (programList != null)
                programList.setOnKeyListener(this::handleProgramKey);
            if (zoomButton != null)
                zoomButton.setOnKeyListener(this::handleZoomKey);
            TextView qualityTextView = this.overlayView.findViewById(R.id.clickable_quality_text);

            if (qualityTextView != null)
                qualityTextView.setOnKeyListener(this::handleQualityKey);
        } catch (Exception e) {}

    }

    /**
     * Restaura foco inicial ao abrir overlay
     */
    private void restoreFocus() {
        // Picks the first visible target in priority order; the list path is posted and also
        // focuses the first row.
        if (!shown || overlayView == null) return;
        // Prioridade: LISTA > ZOOM > QUALIDADE
        if (programList != null && programList.getVisibility() == View.VISIBLE) {
            refocusProgramList();
        } else if (zoomButton != null && zoomButton.getVisibility() == View.VISIBLE) {
            zoomButton.requestFocus();
        } else {
            TextView qualityTextView = this.overlayView.findViewById(R.id.clickable_quality_text);
            if (qualityTextView != null && qualityTextView.getVisibility() == View.VISIBLE) {
                qualityTextView.requestFocus();
            }
        }
    }

    private void refocusProgramList() {
        // Prioridade 1: Lista de programas
        if (programList != null && programList.getVisibility() == View.VISIBLE) {
            programList.post(this::focusProgramListAndFirst);
        }
    }

    /**
     * Abre / fecha overlay
     */
    public void toggle() {
        // Does nothing before inflation.
        if (overlayView == null) return;
        if (shown) hide();
        else show();
    }

    /**
     * Esconde overlay e para as atualizações e o auto-hide
     */
    public void hide() {
        // Does nothing when already hidden; shown turns false before the fade, so touches, timers
        // and a quick show see the overlay as hidden at once.
        if (!shown || overlayView == null) return;
        shown = false;

        stopPeriodicUpdates(); // Para todas as atualizações

        ValueAnimator fadeOut = ValueAnimator.ofFloat(1f, 0f);
        fadeOut.setDuration(300);
        fadeOut.addUpdateListener(animation -> {
            if (overlayView != null) {
                overlayView.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (overlayView != null && !shown) {
                    // Visibility goes to GONE only after the fade finishes so the 300 ms alpha
                    // animation stays visible; overlayView is rechecked because release may run
                    // during the fade, and shown because a show during the fade keeps it visible.
                    overlayView.setVisibility(View.GONE);
                }
            }
        });
        fadeOut.start();

        // Reported at the start of the fade-out, while the view is still on screen.
        if (listener != null) listener.onVisibilityChanged(false);
    }

    /**
     * Getters úteis
     */
    public boolean isReady() {
        return ready;
    }

    public boolean isOverlayVisible() {
        return shown;
    }

    /**
     * Aplica estado visual do zoom
     */
    public void applyZoomState(boolean zoomed) {
        // Stores the state given by the host; the button keeps the zoom_tv icon for both states.
        this.zoomed = zoomed;

        // Atualiza botão de zoom
        if (zoomButton != null) {
            setZoomIcon(R.drawable.zoom_tv);
        }
    }

    /**
     * Runs on the main thread with data captured in refreshForChannel, so it shows the programs of
     * the channel current at that moment even if setChannel changed it since.
     */
    private void applyProgramUpdate(EpgProgram currentProgram, String channelName, List<EpgProgram> upcomingPrograms) {
        showProgramInfo(currentProgram, channelName);

        if (!upcomingPrograms.isEmpty()) {
            showProgramList(upcomingPrograms);
        } else {
            hideProgramList();
        }
    }

    private void showFallbackContent() {
        createFallbackProgram();
        hideProgramList();
    }

    /**
     * Target of the auto-hide timer; a timer firing after a manual hide finds shown false and does
     * nothing.
     */
    private void hideIfShown() {
        if (shown) hide();
    }

    /**
     * Redraws both halves of the program area from the repository for the current channel.
     */
    private void updateProgramLists(List<EpgProgram> programs) {
        updateCurrentProgram(programs);
        updateUpcomingPrograms(programs);
    }

    // ---- EpgListener ----------------------------------------------------------------------------

    @Override
    public void onProgramsUpdated(String channelId, String channelName, List<EpgProgram> programs) {
        programs.size();

        // Matches by channel id and ignores other channels; while hidden it only clears
        // loadingProgram, and the next show reads the data from the repository.
        if (channel != null && channelId.equals(channel.getId())) {
            loadingProgram = false;

            if (shown) {
                // Força atualização da UI na main thread
                handler.post(() -> updateProgramLists(programs));
            }
        }
    }

    @Override
    public void onProgramsCleared(String channelId, List<DateEntry> dates) {
    }

    @Override
    public void onCurrentProgramChanged(String channelId, String title, String time) {
        // The title and time passed in are not displayed; a matching change while shown replaces
        // the program area with the generic fallback and empties the list.
        if (channel != null && channelId.equals(channel.getId())) {
            loadingProgram = false;
            if (shown) handler.post(this::showFallbackContent);
        }
    }

    /**
     * Restaura o foco ao terminar a animação de exibição
     */
    class ShowAnimationListener extends AnimatorListenerAdapter {

        /**
         * Waits 100 ms after the fade-in, then checkAndFocus; if the list has no rows yet it tries
         * once more 300 ms later, about 700 ms after show started.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            handler.postDelayed(this::checkAndFocus, 100);
        }

        private void restoreFocusOnShow() {
            restoreFocus();
        }

        private void checkAndFocus() {
            // Foca a lista se já tiver itens; senão tenta de novo após 300 ms
            if (programList != null && programList.getVisibility() == View.VISIBLE && programAdapter != null && programAdapter.getItemCount() > 0) {
                // restoreFocus rechecks shown, so a hide during these delays leaves focus alone.
                restoreFocus();
            } else {
                handler.postDelayed(this::restoreFocusOnShow, 300);
            }
        }
    }
}
