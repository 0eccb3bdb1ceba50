/*
 * Shows a series' episodes grouped by season on a D-pad driven screen and starts playback.
 * onCreate reads the ContentItem from the intent and loads seasons through EpisodeRepository,
 * falling back to one season holding every episode. It then fills the header, installs the key
 * listener and shows the season list, or the episodes directly when there is only one season. A
 * single RecyclerView serves both lists by swapping its adapter, with showingSeasons recording
 * which list is attached, and outside helpers call back in through the static forward methods.
 * Playing an episode stores its global index under last_episode_<id>, then either returns that
 * index to a calling activity or starts TvCarPlayer for a result.
 */
package com.studio.unionp2br.ui.activities;

import app.channel.list.ContentItem;
import app.channel.list.DownloadStatusTask;
import app.channel.list.EpisodeAdapter;
import app.channel.list.EpisodeProgressManager;
import app.channel.list.EpisodeRepository;
import app.channel.list.FocusRunnable;
import app.channel.list.IndexedKeyListener;
import app.channel.list.ItemSelectListener;
import app.channel.list.MessageBuilder;
import app.channel.list.Season;
import app.channel.list.SeasonAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.studio.unionp2br.R;
import com.studio.unionp2br.player.TvCarPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * EpisodeActivity — lista episódios organizados por TEMPORADA. Com mais
 * de uma temporada, exibe primeiro a lista de temporadas; o usuário
 * seleciona uma temporada e a lista troca para os episódios daquela
 * temporada. O botão de voltar retorna à lista de temporadas (ou encerra
 * a tela quando já está na lista de temporadas).
 */
public class EpisodeActivity extends AppCompatActivity {

    private ContentItem contentItem;
    private int episodeIndex;
    private SharedPreferences prefs;
    private EpisodeProgressManager progressRepository;

    // === Repositórios / Adapters ===
    private EpisodeRepository episodeRepository;
    private SeasonAdapter seasonAdapter;
    private EpisodeAdapter episodeAdapter;

    // === Estado ===
    private List<Season> seasons;
    private Season selectedSeason;           // Temporada atualmente exibida
    private int seasonIndex = 0;             // Índice da temporada selecionada
    private boolean showingSeasons = true;   // true = lista de temporadas; false = lista de episódios

    // === Views ===
    private TextView titleView;
    private TextView episodeCountView;
    private TextView typeView;
    private TextView seasonTitleView;
    private LinearLayout loadingOverlay;
    private LinearLayout emptyState;
    private RecyclerView episodeList;
    private View.OnKeyListener keyListener;

    // =========================================================================
    // STATIC BRIDGES
    // =========================================================================

    // Pontes estáticas usadas pelos listeners e runnables externos.

    public static boolean forwardKey(EpisodeActivity activity, View view, int keyCode, KeyEvent event) {
        return activity.handleKey(view, keyCode, event);
    }

    /**
     * episodePositionInSeason is a row position within the selected season, not a global episode
     * index; playEpisode does the conversion.
     */
    public static void forwardPlayEpisode(EpisodeActivity activity, int episodePositionInSeason) {
        activity.playEpisode(episodePositionInSeason);
    }

    public static void forwardRequestListFocus(EpisodeActivity activity) {
        activity.requestListFocus();
    }

    public static void forwardSelectSeason(EpisodeActivity activity, Season season, int index) {
        activity.selectSeason(season, index);
    }

    public static void forwardFocusFirstItem(EpisodeActivity activity) {
        activity.focusFirstItem();
    }

    public static void forwardScrollToEpisodeIndex(EpisodeActivity activity, int index) {
        activity.scrollToEpisodeIndex(index);
    }

    public static void forwardRefreshAdapters(EpisodeActivity activity) {
        activity.refreshAdapters();
    }

    // =========================================================================
    // LIFECYCLE
    // =========================================================================

    @Override
    public void attachBaseContext(Context newBase) {
        // This class extends AppCompatActivity directly rather than BaseActivity, so it applies
        // the saved language itself before the activity exists.
        super.attachBaseContext(wrapWithSavedLocale(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode);

        // getSerializableExtra gives null when the extra is absent, and the check below turns that
        // into an immediate finish.
        contentItem = (ContentItem) getIntent().getSerializableExtra("content_item");
        episodeIndex = getIntent().getIntExtra("current_episode_index", 0);

        if (contentItem == null) {
            finish();
            return;
        }

        prefs = getSharedPreferences("UserPrefs", MODE_PRIVATE);
        progressRepository = EpisodeProgressManager.getInstance(this);
        episodeRepository = EpisodeRepository.getInstance(this);

        // Order matters: the views must exist before loadSeasons toggles their visibility, and
        // seasons must be loaded before updateHeader and showInitialView read them.
        initializeViews();
        loadSeasons();
        updateHeader();
        installKeyListener();
        showInitialView();

        contentItem.getTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After an early finish for a missing content item neither field is assigned, and
        // episodeAdapter stays null if only the season list was ever shown.
        if (episodeAdapter != null) {
            episodeAdapter.release();
        }
        if (episodeRepository != null) {
            episodeRepository.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Atualiza contador via repositório
        refreshEpisodeCount();

        // Only the adapter currently attached is refreshed: the season adapter through refresh,
        // the episode adapter through refreshAll.
        if (showingSeasons && seasonAdapter != null) {
            seasonAdapter.refresh();
        } else if (!showingSeasons && episodeAdapter != null) {
            episodeAdapter.refreshAll();
        }

        // Garante foco na lista atual
        if (episodeList != null && !episodeList.hasFocus()) {
            // Posted, so focus is requested after the pending layout pass rather than before the
            // rows exist.
            episodeList.post(new FocusRunnable(this, 2));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code playEpisode uses for the player. Rows and count are refreshed
        // 500 ms after returning, once the list has laid out again and the player has saved.
        if (requestCode == 1001) {
            findViewById(android.R.id.content).postDelayed(new FocusRunnable(this, 1), 500);
        }
    }

    // =========================================================================
    // DATA LOADING
    // =========================================================================

    private void loadSeasons() {
        contentItem.getEpisodes().size();
        showLoading();

        try {
            // Any exception from the repository, or from the loop below, switches to the single
            // fallback season.
            seasons = episodeRepository.fetchSeasons(contentItem);

            for (int i = 0; i < seasons.size(); i++) {
                Season season = seasons.get(i);
                season.getTitle();
                season.getEpisodeCount();
            }
        } catch (Exception e) {
            // Fallback: tudo numa única "temporada"
            seasons = buildFallbackSeasons();
        }

        // showList does not reveal emptyState, which stays hidden as showLoading left it, even
        // when a season has no episodes.
        showList();
    }

    private List<Season> buildFallbackSeasons() {
        // The fallback season is number 1 with a fixed title and takes the item's whole episode
        // list.
        Season fallback = new Season(1, "Episódios");
        fallback.setEpisodes(contentItem.getEpisodes());
        List<Season> result = new ArrayList<>();
        result.add(fallback);
        contentItem.getEpisodes().size();
        return result;
    }

    private void showLoading() {
        if (loadingOverlay != null) loadingOverlay.setVisibility(View.VISIBLE);
        if (emptyState != null) emptyState.setVisibility(View.GONE);
        if (episodeList != null) episodeList.setVisibility(View.GONE);
    }

    private void showList() {
        if (loadingOverlay != null) loadingOverlay.setVisibility(View.GONE);
        if (episodeList != null) episodeList.setVisibility(View.VISIBLE);
    }

    private void showInitialView() {
        // Precondition: seasons holds at least one entry, because a size of 0 also takes this
        // branch and reads index 0.
        if (seasons.size() <= 1) {
            // Se só houver uma temporada, pula direto para episódios
            selectedSeason = seasons.get(0);
            seasonIndex = 0;
            showEpisodes();
        } else {
            showSeasons();
        }
    }

    // =========================================================================
    // SEASON VIEW
    // =========================================================================

    private void showSeasons() {
        showingSeasons = true;
        // A new SeasonAdapter is built each time the season list is shown, replacing the one
        // attached before.
        seasonAdapter = new SeasonAdapter(this, seasons);
        seasonAdapter.setItemSelectListener(new ItemSelectListener(this));

        LinearLayoutManager seasonLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        episodeList.setLayoutManager(seasonLayoutManager);
        episodeList.setAdapter(seasonAdapter);

        // Oculta o título da temporada
        if (seasonTitleView != null) {
            seasonTitleView.setVisibility(View.GONE);
        }

        // Foca no primeiro item
        episodeList.post(new FocusRunnable(this, 0));

        seasons.size();
    }

    // =========================================================================
    // EPISODE VIEW
    // =========================================================================

    private void showEpisodes() {
        if (selectedSeason == null) return;
        selectedSeason.getTitle();
        showingSeasons = false;

        // The adapter receives only the selected season's episode list, so its row positions start
        // at 0 within that season.
        episodeAdapter = new EpisodeAdapter(
                selectedSeason.getEpisodes(),
                prefs,
                new ItemSelectListener(this),
                this,
                contentItem.getId()
        );
        episodeAdapter.setIndexOffset(selectedSeason.getGlobalOffset());

        LinearLayoutManager episodeLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        episodeList.setLayoutManager(episodeLayoutManager);
        episodeList.setAdapter(episodeAdapter);

        // Mostra o título da temporada
        if (seasonTitleView != null) {
            seasonTitleView.setVisibility(View.VISIBLE);
            seasonTitleView.setText(selectedSeason.getTitle());
        }

        // Posição do episódio de retomada
        int targetPos = computeScrollTarget();
        // The clamped resume position is handed to DownloadStatusTask, posted so that it runs
        // after the new adapter has laid out its rows.
        episodeList.post(new DownloadStatusTask(targetPos, 0, this));

        selectedSeason.getEpisodes().size();
    }

    private void selectSeason(Season season, int index) {
        season.getTitle();
        selectedSeason = season;
        seasonIndex = index;
        showEpisodes();
    }

    private int computeScrollTarget() {
        int resume = selectedSeason.getResumeIndex();
        // Clamps the resume index to the last episode: a resume index of 8 in a 6-episode season
        // gives 5. An empty season gives -1, which scrollToEpisodeIndex treats as out of range by
        // focusing the first row.
        return Math.min(resume, selectedSeason.getEpisodes().size() - 1);
    }

    // =========================================================================
    // HEADER
    // =========================================================================

    private void updateHeader() {
        if (titleView != null) titleView.setText(contentItem.getTitle());

        // Exibe total de episódios de todas as temporadas
        EpisodeRepository.Summary summary = episodeRepository.summarize(seasons);

        if (episodeCountView != null) episodeCountView.setText(summary.getLabel());

        if (typeView != null) {
            String detectedType = detectContentType();
            // Example: with three seasons the text ends in "3 temporadas"; exactly one season uses
            // the singular "temporada".
            typeView.setText(MessageBuilder.join(detectedType, " • ").append(seasons.size()).append(seasons.size() == 1 ? " temporada" : " temporadas").toString());
            setTypeColor(detectedType);
        }

        int totalEpisodes = summary.totalEpisodes;
        int totalSeasons = seasons.size();
    }

    private String detectContentType() {
        // Checks run in order, with keywords in the stored type winning before episode counts. For
        // a plain type, 25 episodes give SÉRIE, 12 give MINISSÉRIE, 4 give SÉRIE and 2 give FILME.
        String stored = contentItem.getType().toUpperCase();
        int totalEps = 0;
        for (Season s : seasons) totalEps += s.getEpisodeCount();

        if (stored.contains("ANIME")) return "ANIME";
        if (stored.contains("DOCUMENTARY") || stored.contains("DOCUMENTARIO")) return "DOCUMENTÁRIO";
        if (totalEps > 20) return "SÉRIE";
        if (totalEps > 5) return "MINISSÉRIE";
        if (totalEps <= 3) return "FILME";
        return "SÉRIE";
    }

    private void setTypeColor(String type) {
        if (typeView == null) return;
        int color;
        // SÉRIE and any other label take the default colour; each value is an ARGB int with full
        // alpha.
        switch (type) {
            case "ANIME":       color = 0xFFE91E63; break;
            case "FILME":       color = 0xFF2196F3; break;
            case "MINISSÉRIE":  color = 0xFF9C27B0; break;
            case "DOCUMENTÁRIO":color = 0xFFFF9800; break;
            default:            color = 0xFF4CAF50; break;
        }
        typeView.setBackgroundColor(color);
    }

    /**
     * Atualiza o contador de episódios usando o repositório.
     */
    private void refreshEpisodeCount() {
        if (seasons == null || seasons.isEmpty()) return;

        // Recalcula e atribui offsets
        int globalOffset = 0;
        // The offset passed for each season is the running total of the seasons before it: seasons
        // of 10, 12 and 8 episodes get 0, 10 and 22.
        for (Season s : seasons) {
            episodeRepository.assignOffsets(s, contentItem.getId(), globalOffset);
            globalOffset += s.getEpisodeCount();
        }

        EpisodeRepository.Summary summary = episodeRepository.summarize(seasons);
        if (episodeCountView != null) episodeCountView.setText(summary.getLabel());
    }

    // =========================================================================
    // PLAYBACK
    // =========================================================================

    private void playEpisode(int episodePositionInSeason) {
        if (selectedSeason == null) return;

        // seasonIndex must describe selectedSeason; selectSeason and showInitialView always set
        // the two together.
        int absoluteIndex = episodeRepository.toGlobalIndex(seasons, seasonIndex, episodePositionInSeason);
        selectedSeason.getTitle();

        // The last choice is saved before either exit path, so it is kept whether the index goes
        // back to a caller or to a new player.
        prefs.edit().putInt("last_episode_" + contentItem.getId(), absoluteIndex).apply();
        // The preview stops before the player takes over the screen and the engine.
        episodeAdapter.release();

        // Opened by the player for a result: the player plays the episode, so none is stacked.
        if (getCallingActivity() != null) {
            setResult(RESULT_OK, new Intent().putExtra("selected_episode_index", absoluteIndex));
            finish();
            return;
        }

        Intent intent = new Intent(this, TvCarPlayer.class);
        intent.putExtra("content_item", contentItem);
        intent.putExtra("episode_index", absoluteIndex);
        intent.putExtra("season_index", seasonIndex);
        intent.putExtra("season_episode_index", episodePositionInSeason);
        startActivityForResult(intent, 1001);
    }

    // =========================================================================
    // INPUT HANDLING
    // =========================================================================

    /**
     * Retorna true sempre que a tecla foi consumida.
     */
    private boolean handleKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled; the matching ACTION_UP returns false and continues through
        // normal dispatch.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                return handleSelection();

            case KeyEvent.KEYCODE_BACK:
                return handleBack();

            default:
                return false;
        }
    }

    private boolean handleSelection() {
        if (episodeList == null || !episodeList.hasFocus()) return false;
        View focused = episodeList.getFocusedChild();
        if (focused == null) return false;
        // The adapter position is used rather than the child index, so the result stays correct
        // after the list has scrolled.
        int pos = episodeList.getChildAdapterPosition(focused);
        if (pos < 0) return false;

        if (showingSeasons) {
            // In the season list the row position doubles as the season index.
            selectSeason(seasons.get(pos), pos);
        } else {
            playEpisode(pos);
        }
        return true;
    }

    private boolean handleBack() {
        // Se está na lista de episódios e há múltiplas temporadas, volta para a lista de temporadas
        if (!showingSeasons && seasons.size() > 1) {
            showSeasons();
            return true;
        }
        // Caso contrário, encerra a activity
        finish();
        // Back is always consumed, so super.dispatchKeyEvent never sees it, and finish() is the
        // way out.
        return true;
    }

    // =========================================================================
    // HELPERS
    // =========================================================================

    private void focusFirstItem() {
        if (episodeList.getChildCount() > 0) {
            episodeList.getChildAt(0).requestFocus();
        }
    }

    private void scrollToEpisodeIndex(int index) {
        // index is a row within the selected season; only children currently attached can take
        // focus, so a row beyond getChildCount is scrolled to but not focused.
        if (index >= 0 && index < selectedSeason.getEpisodes().size()) {
            episodeList.scrollToPosition(index);
            if (episodeList.getChildCount() > index) {
                episodeList.getChildAt(index).requestFocus();
            }
        } else {
            if (episodeList.getChildCount() > 0) {
                episodeList.getChildAt(0).requestFocus();
            }
        }
    }

    private void refreshAdapters() {
        // Unlike onResume, this path refreshes the episode adapter through refreshItems rather
        // than refreshAll.
        refreshEpisodeCount();
        if (showingSeasons && seasonAdapter != null) {
            seasonAdapter.refresh();
        } else if (!showingSeasons && episodeAdapter != null) {
            episodeAdapter.refreshItems();
        }
    }

    private void requestListFocus() {
        episodeList.requestFocus();
    }

    // =========================================================================
    // VIEW INITIALIZATION
    // =========================================================================

    private void initializeViews() {
        titleView = findViewById(R.id.series_title);
        episodeCountView = findViewById(R.id.episode_count);
        typeView = findViewById(R.id.series_type);

        loadingOverlay = findViewById(R.id.loading_episodes_overlay);
        emptyState = findViewById(R.id.empty_episodes_state);
        episodeList = findViewById(R.id.episode_list);
        seasonTitleView = findViewById(R.id.season_title);
    }

    private void installKeyListener() {
        // The rows hold focus, never the content root, so dispatchKeyEvent hands every key to this
        // listener before the focused row: selection and Back reach handleKey whichever row has
        // focus.
        keyListener = new IndexedKeyListener(1, this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When the listener consumes a key, super is skipped, so the focused row never receives
        // that key.
        if (keyListener != null && keyListener.onKey(getCurrentFocus(), event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    // =========================================================================
    // LOCALE
    // =========================================================================

    private Context wrapWithSavedLocale(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("UserPrefs", MODE_PRIVATE);
            // Unlike BaseActivity, this wraps the context even when the saved language already
            // matches the current one.
            String lang = prefs.getString("selected_language", getSupportedLanguage());
            if (lang != null) {
                Locale locale = new Locale(lang);
                Configuration config = new Configuration(context.getResources().getConfiguration());
                config.setLocale(locale);
                return context.createConfigurationContext(config);
            }
        } catch (Exception e) {
        }
        return context;
    }

    private String getSupportedLanguage() {
        // Example: a system language of es is returned unchanged, while de falls back to pt.
        String systemLang = Locale.getDefault().getLanguage();
        String[] supported = {"pt", "en", "es", "fr"};
        for (String lang : supported) {
            if (lang.equals(systemLang)) return systemLang;
        }
        return "pt";
    }
}
