/*
 * Loads category and channel lists from a remote JSON endpoint and reports progress, results and
 * errors to one optional listener. Each load checks the stored URL and token, sets a busy flag and
 * hands a task to the executor. The blocking fetch parses the JSON through the ChannelManager and
 * posts the outcome to the main looper, where the flag is cleared and the listener is called. The
 * public static run methods give those task objects access to the private steps.
 */
package app.channel.list;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

public class ChannelLoader {
    private final ExecutorService executor;
    private final SharedPreferences preferences;
    private final ChannelManager repository;

    /**
     * Bound to the main looper, so every result, error and clear notification posted through it
     * reaches the listener on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Nullable
    private Listener listener;

    /**
     * There is one flag per operation: a second request of the same kind is dropped while the
     * first is pending, and only the result, error or cancel paths reset it.
     */
    private boolean categoriesLoading = false;
    private boolean channelsLoading = false;

    public interface Listener {
        void onCategoriesLoaded(@NonNull List<CategoryTab> categories);
        void onChannelsLoaded(@NonNull List<Channel> channels);
        void onError(@NonNull String error, @NonNull String operation);
        void onLoadingChanged(boolean isLoading, @NonNull String operation);
        void onCleared();
    }

    public ChannelLoader(@NonNull SharedPreferences preferences, @NonNull ExecutorService executor,
                         @NonNull ChannelManager repository) {
        this.preferences = preferences;
        this.executor = executor;
        this.repository = repository;
        // The address and token come from these preferences (UserPrefs) through KotlinGlue.
        KotlinGlue.setPreferences(preferences);
    }

    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    public void loadCategories() {
        // Returns silently while a category load is pending, with no error and no loading
        // callback.
        if (categoriesLoading) return;

        String channelUrl = KotlinGlue.getChannelUrl();
        String token = KotlinGlue.getToken();
        // A null URL or token throws here instead of being reported through the listener; only
        // empty strings take the error path below.
        Objects.requireNonNull(channelUrl);
        Objects.requireNonNull(token);

        if (channelUrl.isEmpty() || token.isEmpty()) {
            KotlinGlue.warmPreferences();
            notifyError("URLs ou token inválidos - verifique sua autenticação", "Categorias");
            return;
        }

        // The flag and the loading callback are set before the task is queued, so a call made
        // while it waits in the executor is already rejected.
        categoriesLoading = true;
        notifyLoading(true, "Carregando categorias");

        executor.execute(new ContentUpdateTask(ChannelLoader.this,  channelUrl, token, 18));
    }

    public void loadChannels(@Nullable String categoryId) {
        if (channelsLoading) return;

        // Checked before the busy flag, so an invalid id never marks channels as loading.
        if (categoryId == null || categoryId.isEmpty()) {
            notifyError("Category ID inválido", "Canais");
            return;
        }

        String channelUrl = KotlinGlue.getChannelUrl();
        String token = KotlinGlue.getToken();
        Objects.requireNonNull(channelUrl);
        Objects.requireNonNull(token);

        if (channelUrl.isEmpty() || token.isEmpty()) {
            KotlinGlue.warmPreferences();
            notifyError("URLs ou token inválidos - verifique sua autenticação", "Canais");
            return;
        }

        channelsLoading = true;
        notifyLoading(true, "Carregando canais");
        // The id is stored on the repository before the work is queued; the fetch requests the
        // same URL as for categories and passes no category in it.
        repository.setCategoryId(categoryId);
        executor.execute(new ResultNotifier(this,  channelUrl, token, categoryId, 5));
    }

    /**
     * Only resets the flags and reports loading as off. Work already in the executor still runs
     * and its outcome is still posted, while new loads may start at once.
     */
    public void cancel() {
        categoriesLoading = false;
        channelsLoading = false;
        notifyLoading(false, "Operações canceladas");
    }

    /**
     * Runs after a successful category fetch. The flag is cleared and loading is turned off before
     * the listener sees the list, so the listener may request another load right away.
     */
    private void notifyCategoriesLoaded(@NonNull List<CategoryTab> categories) {
        categoriesLoading = false;
        notifyLoading(false, "Categorias");
        categories.size();

        if (listener != null) {
            listener.onCategoriesLoaded(categories);
        }
    }

    private void reportCategoriesError(@NonNull Exception e) {
        categoriesLoading = false;
        notifyLoading(false, "Categorias");
        notifyError(toUserMessage(e), "Categorias");
    }

    private void notifyChannelsLoaded(@NonNull List<Channel> channels, @NonNull String categoryId) {
        channelsLoading = false;
        notifyLoading(false, "Canais");
        channels.size();

        if (listener != null) {
            listener.onChannelsLoaded(channels);
        }
    }

    private void reportChannelsError(@NonNull Exception e) {
        channelsLoading = false;
        notifyLoading(false, "Canais");
        notifyError(toUserMessage(e), "Canais");
    }

    private void notifyError(@NonNull String message, @NonNull String operation) {
        if (listener != null) {
            listener.onError(message, operation);
        }
    }

    private void notifyLoading(boolean loading, @NonNull String operation) {
        if (listener != null) {
            listener.onLoadingChanged(loading, operation);
        }
    }

    /**
     * Turns an exception message into user-facing text by substring checks in a fixed order, and
     * the first match wins. For example, "HTTP 401: expired" maps to the invalid-token text and
     * also calls KotlinGlue.warmPreferences(), while a message that matches nothing is returned
     * unchanged. An exception without a message is described by its own text.
     */
    @NonNull
    private String toUserMessage(@NonNull Exception e) {
        String baseMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        if (baseMessage.contains("UnknownHostException") || baseMessage.contains("Network unreachable")) {
            return "Sem conexão com a internet";
        }
        if (baseMessage.contains("ConnectTimeoutException") || baseMessage.contains("SocketTimeoutException")) {
            return "Timeout na conexão - servidor muito lento";
        }
        if (baseMessage.contains("HTTP 401") || baseMessage.contains("HTTP 403")) {
            KotlinGlue.warmPreferences();
            return "Token de acesso inválido ou expirado";
        }
        if (baseMessage.contains("HTTP 404")) {
            return "Servidor não encontrado";
        }
        if (baseMessage.contains("HTTP 500")) {
            return "Erro interno do servidor";
        }
        if (baseMessage.contains("JSON") || baseMessage.contains("parse")) {
            return "Erro ao processar dados do servidor";
        }
        return baseMessage;
    }

    /**
     * Blocks on the network. The same JSON feeds both the category list and the repository's
     * channel load, and success or failure is posted to the main looper rather than delivered from
     * this thread.
     */
    private void fetchCategories(@NonNull String channelUrl, @NonNull String token) {
        try {
            String json = httpGet(channelUrl + "?t=" + token);
            List<CategoryTab> categories = repository.parseCategories(json);
            repository.loadChannels(json);
            mainHandler.post(new ErrorRunnable(4, this, categories));
        } catch (Exception e) {
            mainHandler.post(new LoadErrorTask(this, e, 0));
        }
    }

    /**
     * Any exception from the request or from parsing is caught here and posted to the main looper
     * instead of escaping the executor task.
     */
    private void fetchChannels(@NonNull String channelUrl, @NonNull String token, @NonNull String categoryId) {
        try {
            String json = httpGet(channelUrl + "?t=" + token);
            List<Channel> channels = repository.loadChannelsForCategory(json);
            mainHandler.post(new ContentUpdateTask(this, channels, categoryId, 19));
        } catch (Exception e) {
            mainHandler.post(new LoadErrorTask(this, e, 1));
        }
    }

    /**
     * Sends a GET with 10-second connect and read timeouts and returns the body joined without
     * line breaks. Any status other than 200 throws with a message that starts "HTTP <code>",
     * which toUserMessage matches: a 404 with body "missing" gives "HTTP 404: missing".
     */
    @NonNull
    private String httpGet(@NonNull String urlStr) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(urlStr).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("User-Agent", "P2PBinstream/1.0");
            connection.setRequestProperty("Accept", "application/json");

            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                return response.toString();
            } else {
                String errorMsg = "HTTP " + responseCode;
                // If the error body can't be read, the failure is ignored and the message stays
                // just "HTTP <code>".
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                    StringBuilder errorResponse = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        errorResponse.append(line);
                    }
                    reader.close();
                    if (errorResponse.length() > 0) {
                        errorMsg = errorMsg + ": " + errorResponse.toString();
                    }
                } catch (Exception e) {
                }
                // On 401 an extra task goes to the main looper before the exception is thrown, in
                // addition to the error the caller posts.
                if (responseCode == 401) {
                    mainHandler.post(new ChannelLoadTask(28, this));
                }
                throw new Exception(errorMsg);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * These static bridges only forward to private methods so that separate task classes can drive
     * the loader; they add no checks.
     */
    public static void runCleared(@NonNull ChannelLoader loader) {
        loader.notifyCleared();
    }

    public static void runCategoriesLoaded(@NonNull ChannelLoader loader, @NonNull List categories) {
        loader.notifyCategoriesLoaded(categories);
    }

    public static void runFetchCategories(@NonNull ChannelLoader loader, @NonNull String channelUrl, @NonNull String token) {
        loader.fetchCategories(channelUrl, token);
    }

    public static void runFetchChannels(@NonNull ChannelLoader loader, @NonNull String channelUrl, @NonNull String token, @NonNull String categoryId) {
        loader.fetchChannels(channelUrl, token, categoryId);
    }

    public static void runCategoriesError(@NonNull ChannelLoader loader, @NonNull Exception cause) {
        loader.reportCategoriesError(cause);
    }

    public static void runChannelsLoaded(@NonNull ChannelLoader loader, @NonNull List channels, @NonNull String categoryId) {
        loader.notifyChannelsLoaded(channels, categoryId);
    }

    public static void runChannelsError(@NonNull ChannelLoader loader, @NonNull Exception cause) {
        loader.reportChannelsError(cause);
    }

    private void notifyCleared() {
        // The refused token is dropped, so the sign-in screen asks for the account again.
        preferences.edit().remove("token").apply();
        if (listener != null) {
            listener.onCleared();
        }
    }
}
