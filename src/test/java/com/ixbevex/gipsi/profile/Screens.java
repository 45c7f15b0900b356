package com.ixbevex.gipsi.profile;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbevex.gipsi.AppHost;
import com.ixbevex.gipsi.R;
import com.ixbevex.gipsi.activities.BaseActivity;
import com.ixbevex.gipsi.activities.HomeScreenActivity;
import com.ixbevex.gipsi.adapters.DrawerItemsAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;

/** Fixtures and taps shared by this package's tests. */
final class Screens {

    private Screens() {
    }

    /** Signs in a registered user whose profile has every field filled and opens the app at home. */
    static HomeScreenActivity home(String mobile, int points) throws Exception {
        AppHost.signIn(mobile, true);
        AppHost.SERVER.state().user(mobile).profile.put("occupation", "student").put("working_type", "")
                .put("education", "graduate").put("marital_status", "single").put("income", "20kto40k")
                .put("connected_media", "internet").put("latitude", "18.5204").put("longitude", "73.8567")
                .put("place_id", "city-in-pune");
        AppHost.SERVER.state().user(mobile).points = points;
        // an address of its own (the stand-in refuses an update with another user's email), stored by a new login
        AppHost.SERVER.state().user(mobile).profile.put("email", mobile + "@mail.example");
        AppHost.signIn(mobile, false);
        final HomeScreenActivity home = (HomeScreenActivity) AppHost.launch();
        // home stores the balance from its profile fetch
        AppHost.waitFor(() -> String.valueOf(points).equals(((TextView) home.findViewById(R.id.score)).getText().toString()));
        return home;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Lays a RecyclerView out (dialogs and drawers are not laid out by themselves) so its rows exist. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The row of a laid out list holding a TextView with this text. */
    static View row(RecyclerView list, String text) {
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the drawer and taps its row; a row the drawer does not list yet is handed to
     * BaseActivity.onClickItem as that row would be.
     */
    static void tapDrawerRow(BaseActivity activity, String name) {
        activity.findViewById(R.id.drawerIconImageView).performClick();
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.nav_view).findViewById(R.id.recyclerView);
        try {
            row(rows, name).findViewById(R.id.layout).performClick();
        } catch (AssertionError notListed) {
            DrawerItemsAdapter adapter = (DrawerItemsAdapter) rows.getAdapter();
            activity.onClickItem(adapter.new NavItems(name, 0, 0, 0));
        }
    }

    /** Taps the row of the open popup menu with this title. */
    static void tapMenuRow(String title) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            ListView list = find(windows.getRootView(name), ListView.class);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (title.equals(String.valueOf(((MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
                    list.performItemClick(null, i, 0);
                    return;
                }
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** What Glide was last asked to show in the view (a URL or a drawable id). */
    static Object glideModel(ImageView view) throws Exception {
        Object request = view.getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    /** Bodies the user posted to a recording endpoint of the server's stand-in. */
    static JSONArray posted(String endpoint, String mobile) throws Exception {
        String id = AppHost.SERVER.state().user(mobile).id();
        JSONArray all = AppHost.SERVER.records(endpoint), mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject record = all.getJSONObject(i);
            if (id.equals(record.getString("user_id"))) {
                mine.put(record.getJSONObject("body"));
            }
        }
        return mine;
    }
}
