/*
 * Builds a home screen. onCreateView reads the user name, end time and service JSON from the
 * UserPrefs preferences, fills the text views, loads the avatar and starts a background thread.
 * loadBanners fetches a JSON array of banner entries, collects image URLs and titles into two
 * parallel lists, and posts a ContentUpdateTask with them to the UI thread. setupSlider puts the
 * slides in the ViewPager2, attaches the tab indicator and starts an auto-advance loop that runs
 * every four seconds. The fields viewPager, bannerTitle, bannerTitles, currentSlide and
 * autoSlideHandler are shared with AutoSlideTask and SlidePageListener, which keep the title and
 * the slide index in step, and the static From methods give those helper classes access to the
 * private methods.
 */
package com.studio.unionp2br.ui.fragments;

import app.channel.list.AppRefresher;
import app.channel.list.BannerAdapter;
import app.channel.list.ChannelLoadTask;
import app.channel.list.ContentListener;
import app.channel.list.ContentUpdateTask;
import app.channel.list.DelayedAction;
import app.channel.list.DepthPageTransformer;
import app.channel.list.DeviceGuard;
import app.channel.list.ExitListener;
import app.channel.list.ImageLoadCallback;
import app.channel.list.ImageLoader;
import app.channel.list.IndexedKeyListener;
import app.channel.list.MediaDispatcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.studio.unionp2br.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements ContentListener {

    /**
     * Assigned in onCreateView and read by AutoSlideTask and SlidePageListener, so it must be set
     * before any slider setup runs.
     */
    ViewPager2 viewPager;
    TextView bannerTitle;
    /**
     * Index-aligned with the slide URL list: loadBanners adds exactly one title for each entry
     * that has an image.
     */
    ArrayList<String> bannerTitles = new ArrayList<>();
    /**
     * Created only in setupSlider, so it stays null when no slides arrive; onDestroyView checks
     * for that.
     */
    Handler autoSlideHandler;
    private Runnable autoSlideRunnable;
    /**
     * AutoSlideTask advances this index and SlidePageListener overwrites it on every selection, so
     * after a manual swipe the auto-advance continues from the chosen page.
     */
    int currentSlide = 0;
    /**
     * Stays null unless the host context implements ExitListener.
     */
    private ExitListener activityCallback;

    private TextView providerText;
    private ImageView avatarImage;
    private ImageLoader imageLoader;

    /**
     * Scales and fades a page by its distance from the centre. Position 0 gives factor 1, scale
     * 1.0 and alpha 1.0; position 0.5 gives scale 0.95 and alpha 0.85; position 1 or -1 gives
     * scale 0.9 and alpha 0.7.
     */
    private static void applyDepthTransform(View page, float position) {
        float fator = 1 - Math.abs(position);
        float escala = 0.9f + 0.1f * fator;
        page.setScaleX(escala);
        page.setScaleY(escala);
        float alpha = 0.7f + 0.3f * fator;
        page.setAlpha(alpha);
    }

    private static void onTabConfigured(TabLayout.Tab tab, int position) {
        // Indicator tabs need no per-position setup.
    }

    private void setupSlider(ArrayList<String> slides, TabLayout tabLayout) {
        // An empty list leaves the pager with no adapter, handler or auto-slide task, and so
        // AutoSlideTask never takes a modulo by zero.
        if (slides.isEmpty()) return;

        BannerAdapter adapter = new BannerAdapter(requireContext(), slides, bannerTitles);
        // The adapter has to be set first, because the steps below read it back from the pager and
        // throw if it is null.
        viewPager.setAdapter(adapter);

        // Set up first banner title
        bannerTitle.setText(bannerTitles.get(0));

        // Attach the tab indicator to the slider
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, new MediaDispatcher(8));
        // attach throws if the pager has no adapter; it registers the mediator's page callback
        // (kept beside SlidePageListener further down), tab listener and adapter observer, fills
        // the tabs and moves the indicator to the current page.
        mediator.attach();

        // Custom page transformer
        viewPager.setPageTransformer(new DepthPageTransformer());
        
        // Auto slide every 4 seconds
        autoSlideHandler = new Handler(Looper.getMainLooper());
        // The task keeps this list, so its modulo always uses the slide count from the time of
        // setup.
        autoSlideRunnable = new AutoSlideTask(this, slides);

        // First auto-slide after 4 seconds
        autoSlideHandler.postDelayed(autoSlideRunnable, 4000);

        // Update title and control auto-slide when a new page is selected
        viewPager.registerOnPageChangeCallback(new SlidePageListener(this));
    }

    /**
     * Does blocking network I/O, so it must not run on the main thread; the views are touched only
     * through runOnUiThread. Any failure is swallowed, including a detached fragment or bad JSON,
     * and then the slider is never set up.
     */
    private void loadBanners(TabLayout tabLayout) {
        try {
            String endpoint = DeviceGuard.getEventUrlValue();
            // A null or empty endpoint, or one containing api.example, ends the load quietly with
            // no banners.
            if (endpoint == null || endpoint.isEmpty() || endpoint.contains("api.example")) return;

            java.net.URL url = new java.net.URL(endpoint);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            try (InputStream inputStream = connection.getInputStream()) {
                // With the \A delimiter, next() returns the whole stream. An empty body yields an
                // empty string, which JSONArray rejects, so control ends in the catch.
                Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
                String json = scanner.hasNext() ? scanner.next() : "";
                scanner.close();

                JSONArray jsonArray = new JSONArray(json);
                ArrayList<String> slides = new ArrayList<>();
                // Cleared before filling so that titles from an earlier load cannot shift out of
                // line with the new slide list.
                bannerTitles.clear();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject o = jsonArray.getJSONObject(i);
                    // An entry without an image is skipped together with its title, which keeps
                    // both lists the same length. For example,
                    // [{image:a,title:x},{title:y},{image:b}] gives slides [a,b] and titles
                    // [x,""].
                    if (o.has("image")) {
                        slides.add(o.getString("image"));
                        bannerTitles.add(o.optString("title", ""));
                    }
                }

                // requireActivity throws once the fragment is detached, and that exception ends up
                // in the silent catch.
                requireActivity().runOnUiThread(new ContentUpdateTask(this, slides, tabLayout, 11));
            }
        } catch (Exception e) { /* Silent error */ }
    }

    /**
     * getView is not null-checked here, so callers must invoke this only while the view exists.
     */
    private void resetFocus() {
        getView().requestFocus();
        if (viewPager != null) viewPager.clearFocus();
    }

    /**
     * On key down it consumes the D-pad, centre, enter and every other key, and lets only MENU and
     * BACK through. Key up and other actions are never consumed.
     */
    private boolean handleKeyEvent(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    directionName(keyCode);
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    return true;
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_BACK:
                    return false;
                default:
                    return true;
            }
        }
        return false;
    }

    /**
     * DelayedAction runs on a new plain thread that is not tied to the fragment lifecycle.
     */
    private void startBackgroundLoad(TabLayout tabLayout) {
        new Thread(new DelayedAction(17, this, tabLayout)).start();
    }

    private void loadAvatar() {
        try {
            SharedPreferences prefs = requireActivity().getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
            String logoUrl = prefs.getString("logo_avatar", null);

            // The image is loaded only when a URL is stored and both the view and the loader
            // exist; otherwise the default drawable is shown.
            if (logoUrl != null && !logoUrl.isEmpty() && avatarImage != null && imageLoader != null) {
                // The loader is reset before each load, and the callbacks below ignore both
                // success and error.
                imageLoader.reset();
                
                imageLoader.load(logoUrl, avatarImage, R.drawable.ic_perfil1,
                    new ImageLoadCallback() {
                    @Override
                    public void onSuccess(String url) {
                    }

                    @Override
                    public void onError(String error) {
                    }
                });
            } else {
                if (logoUrl == null || logoUrl.isEmpty()) {
                }
                if (avatarImage != null) {
                    avatarImage.setImageResource(R.drawable.ic_perfil1);
                }
            }
        } catch (Exception e) {
            // Uses default avatar on failure
            if (avatarImage != null) {
                // The exception path also covers requireActivity throwing when the fragment is
                // detached.
                avatarImage.setImageResource(R.drawable.ic_perfil1);
            }
        }
    }

    /**
     * This is the same preference file name that loadAvatar uses as a literal.
     */
    private static final String PREFS = "UserPrefs";
    private static final String KEY_NAME = "user_name";
    private static final String KEY_END = "end_time";
    /**
     * Holds a JSON object, and only its name field is read.
     */
    private static final String KEY_SVC = "service_json"; 


    private void onStatusRefreshed() {
    }

    @Override
    public void onContentChanged() {
        // With no view the change is dropped, not queued; otherwise ChannelLoadTask waits in the
        // view's message queue.
        if (getView() != null) {
            getView().post(new ChannelLoadTask(25, this));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ExitListener) {
            // Stored only for a host that implements ExitListener.
            activityCallback = (ExitListener) context;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        TextView usernameTextView = root.findViewById(R.id.home_username);
        TextView endTimeTextView = root.findViewById(R.id.home_expire);
        TextView statusTextView = root.findViewById(R.id.home_status);
        TextView daysTextView = root.findViewById(R.id.home_dias);
        TextView packageTextView = root.findViewById(R.id.home_pacote);

        // These fields are assigned before loadAvatar and the background load run, because both
        // read them.
        providerText = root.findViewById(R.id.home_provedor);
        
        avatarImage = root.findViewById(R.id.imageViewAvatar);
        
        // Must exist before loadAvatar, which skips loading while it is null.
        imageLoader = new ImageLoader(requireContext());

        viewPager = root.findViewById(R.id.support_slider);
        bannerTitle = root.findViewById(R.id.support_banner_title);
        TabLayout tabLayout = root.findViewById(R.id.support_slider_indicator);

        // A missing name or end time defaults to an empty string; a missing service stays null and
        // is skipped.
        SharedPreferences prefs = requireActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String userName  = prefs.getString(KEY_NAME, "");
        String endIso    = prefs.getString(KEY_END,  "");
        String svcJson   = prefs.getString(KEY_SVC,  null);

        usernameTextView.setText(userName);

        String formattedEnd = endIso;
        long daysRemaining = 0;
        // If parsing fails, the raw stored string is shown with zero days.
        if (!endIso.isEmpty()) {
            try {
                SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                Date endDate = input.parse(endIso);
                SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                formattedEnd = output.format(endDate);

                Date today = new Date();
                long diff = endDate.getTime() - today.getTime();
                // The conversion truncates: an end 36 hours ahead gives 1 day and one 23 hours
                // ahead gives 0, and past ends are clamped to 0 on the next line.
                daysRemaining = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                if (daysRemaining < 0) daysRemaining = 0;

            } catch (ParseException e) {
            }
        }
        endTimeTextView.setText(formattedEnd);
        // For example, 5 remaining days is shown as "5 dia(s)".
        daysTextView.setText(String.valueOf(daysRemaining) + " dia(s)");

        if (svcJson != null) {
            try {
                // Malformed JSON or a missing name leaves the package text as the layout set it.
                JSONObject service = new JSONObject(svcJson);
                if (service.has("name")) {
                    packageTextView.setText(service.getString("name"));
                }
            } catch (JSONException e) {
            }
        }

        providerText.setText(DeviceGuard.getReseller());

        loadAvatar();

        // The status text is always the same, whatever the end date.
        statusTextView.setText("Ativa");

        // Started only after viewPager and bannerTitle are assigned, which the slider setup needs.
        startBackgroundLoad(tabLayout);

        checkNetworkStatus();

        bindKeyListener(root);

        return root;
    }

    private void bindKeyListener(View v) {
        // The root takes focus, including in touch mode, so that it can receive key events from a
        // remote or a keyboard.
        v.setOnKeyListener(new IndexedKeyListener(2, this));

        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the pending callback ends the loop, because AutoSlideTask reschedules itself on
        // every run and would otherwise touch destroyed views.
        if (autoSlideHandler != null && autoSlideRunnable != null) {
            autoSlideHandler.removeCallbacks(autoSlideRunnable);
        }
    }

    /**
     * Each step is guarded and all exceptions are swallowed, so on a detached fragment this does
     * nothing.
     */
    public void refreshStatus() {
        try {
            if (getContext() != null) {
                AppRefresher.refresh(getContext());
            }
            if (getView() != null && isAdded()) {
                if (getView() != null) {
                    onStatusRefreshed();
                }
            }
        } catch (Exception e) {
        }
    }

    private void checkNetworkStatus() {
        // Exceptions are swallowed, so this check cannot interrupt view creation.
        try {
            if (getContext() != null) {
                android.net.ConnectivityManager connectivityManager =
                        (android.net.ConnectivityManager) getContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

                if (connectivityManager != null) {
                    android.net.NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                    if (activeNetwork != null) {
                        String typeName = activeNetwork.getTypeName();
                        String state = Objects.toString(activeNetwork.getState());
                    }
                }

                getContext().getPackageManager().checkPermission(
                        android.Manifest.permission.INTERNET,
                        getContext().getPackageName()
                );
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps the four D-pad codes to names; any other code gives UNKNOWN.
     */
    private String directionName(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return "RIGHT";
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return "LEFT";
            case KeyEvent.KEYCODE_DPAD_UP:
                return "UP";
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return "DOWN";
            default:
                return "UNKNOWN";
        }
    }

    // Entry points used by the listener and task classes created above
    public static boolean handleKeyEventFrom(HomeFragment fragment, View view, int keyCode, KeyEvent event) {
        // These static bridges let helper classes call private members of this class.
        return fragment.handleKeyEvent(view, keyCode, event);
    }

    /**
     * The raw list goes into the String-typed parameter unchecked, so its elements must be
     * strings, as loadBanners builds them.
     */
    public static void setupSliderFrom(HomeFragment fragment, ArrayList slides, TabLayout tabLayout) {
        fragment.setupSlider(slides, tabLayout);
    }

    public static void loadBannersFrom(HomeFragment fragment, TabLayout tabLayout) {
        fragment.loadBanners(tabLayout);
    }

    public static void resetFocusFrom(HomeFragment fragment) {
        fragment.resetFocus();
    }

    public static void applyDepthTransformFrom(View page, float position) {
        applyDepthTransform(page, position);
    }

    public static void onTabConfiguredFrom(TabLayout.Tab tab, int position) {
        // Forwards to a method that does nothing for any tab or position.
        onTabConfigured(tab, position);
    }

}
