package app.channel.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The programme guide: one channel's programmes for one day, requested from the epg_url sign-in
 * saved (GET epg_url?t=token&id=channelId&date=yyyy-MM-dd, answered with
 * [{"id","title","start":"HH:mm","end":"HH:mm"}] in time order) and kept in memory per channel and
 * day. Results and failures reach the listeners on the main thread. One instance serves the app.
 */
public class EpgManager {

    /**
     * What the guide reports. Its users name the same three events differently: ViewNavigator and
     * ChannelAdapter onProgramsLoaded, onEpgError (ChannelAdapter: onProgramLoaded) and
     * onDatesLoaded; ChannelOverlay onProgramsUpdated, onCurrentProgramChanged and
     * onProgramsCleared. The guide calls the first set; by default each hands the event on to the
     * other names, so a listener overrides the names it uses.
     */
    public interface EpgListener {
        default void onProgramsLoaded(String channelId, String date, List<EpgProgram> programs) {
            onProgramsUpdated(channelId, date, programs);
        }

        default void onEpgError(String channelId, String date, String error) {
            onProgramLoaded(channelId, date, error);
            onCurrentProgramChanged(channelId, date, error);
        }

        default void onDatesLoaded(String channelId, List<DateEntry> dates) {
            onProgramsCleared(channelId, dates);
        }

        default void onProgramsUpdated(String channelId, String date, List<EpgProgram> programs) {}

        default void onProgramLoaded(String channelId, String date, String error) {}

        default void onCurrentProgramChanged(String channelId, String date, String error) {}

        default void onProgramsCleared(String channelId, List<DateEntry> dates) {}
    }

    /** The date strip offers today and the days after it. */
    private static final int DAYS = 3;
    private static final String[] DAY_NAMES = {"Dom", "Seg", "Ter", "Qua", "Qui", "Sex", "S\u00e1b"};

    private static EpgManager instance;

    private final SharedPreferences prefs;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<EpgListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, List<EpgProgram>> programs = new ConcurrentHashMap<>();

    private EpgManager(Context context) {
        prefs = context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
    }

    public static synchronized EpgManager getInstance(Context context) {
        if (instance == null) {
            instance = new EpgManager(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(EpgListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(EpgListener listener) {
        listeners.remove(listener);
    }

    /**
     * The guide panel follows this channel now: its date strip goes to the listeners.
     */
    public void setCurrentChannel(String channelId) {
        List<DateEntry> dates = buildDates();
        mainHandler.post(() -> {
            for (EpgListener listener : listeners) listener.onDatesLoaded(channelId, dates);
        });
    }

    /** The day's programmes in memory, an empty list when the day is not loaded. */
    public List<EpgProgram> getPrograms(String channelId, String date) {
        List<EpgProgram> day = programs.get(key(channelId, date));
        return day != null ? new ArrayList<>(day) : new ArrayList<>();
    }

    public boolean hasPrograms(String channelId) {
        return !getPrograms(channelId, today()).isEmpty();
    }

    /** Today's programme on air, or null. */
    public EpgProgram getCurrentProgram(String channelId) {
        for (EpgProgram program : getPrograms(channelId, today())) {
            if (program.isOnAir()) return program;
        }
        return null;
    }

    public List<EpgProgram> getUpcomingPrograms(String channelId, int limit) {
        List<EpgProgram> upcoming = new ArrayList<>();
        for (EpgProgram program : getPrograms(channelId, today())) {
            if (upcoming.size() < limit && program.isUpcoming()) upcoming.add(program);
        }
        return upcoming;
    }

    public List<EpgProgram> getPastPrograms(String channelId, String date) {
        List<EpgProgram> past = new ArrayList<>();
        for (EpgProgram program : getPrograms(channelId, date)) {
            if (program.isAired()) past.add(program);
        }
        return past;
    }

    /** Requests the day from the server in the background, even when it is in memory. */
    public void loadPrograms(String channelId, String date) {
        executor.execute(() -> request(channelId, date));
    }

    /** The day's programmes (today's when date is null): from memory if loaded, else requested. */
    public void fetchPrograms(String channelId, String date) {
        String day = date != null ? date : today();
        List<EpgProgram> loaded = programs.get(key(channelId, day));
        if (loaded != null) {
            notifyLoaded(channelId, day, loaded);
        } else {
            loadPrograms(channelId, day);
        }
    }

    /** For a background thread: requests the day, blocking, only when it is not loaded yet. */
    public void updateChannel(String channelId, String date) {
        if (!programs.containsKey(key(channelId, date))) request(channelId, date);
    }

    private void request(String channelId, String date) {
        try {
            String url = prefs.getString("epg_url", "") + "?t=" + prefs.getString("token", "")
                    + "&id=" + channelId + "&date=" + date;
            JSONArray array = new JSONArray(httpGet(url));
            List<EpgProgram> day = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                day.add(new EpgProgram(item.optString("id"), item.optString("title"),
                        item.optString("start"), item.optString("end")));
            }
            programs.put(key(channelId, date), day);
            notifyLoaded(channelId, date, day);
        } catch (Exception e) {
            String error = e.getMessage() != null ? e.getMessage() : e.toString();
            mainHandler.post(() -> {
                for (EpgListener listener : listeners) listener.onEpgError(channelId, date, error);
            });
        }
    }

    private void notifyLoaded(String channelId, String date, List<EpgProgram> day) {
        mainHandler.post(() -> {
            for (EpgListener listener : listeners) listener.onProgramsLoaded(channelId, date, new ArrayList<>(day));
        });
    }

    private static String httpGet(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            if (code != 200) throw new Exception("HTTP " + code);
            StringBuilder body = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) body.append(line);
            }
            return body.toString();
        } finally {
            connection.disconnect();
        }
    }

    private static List<DateEntry> buildDates() {
        List<DateEntry> dates = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < DAYS; i++) {
            dates.add(new DateEntry(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime()),
                    new SimpleDateFormat("dd", Locale.getDefault()).format(day.getTime()),
                    DAY_NAMES[day.get(Calendar.DAY_OF_WEEK) - 1]));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new java.util.Date());
    }

    private static String key(String channelId, String date) {
        return channelId + "|" + date;
    }
}
