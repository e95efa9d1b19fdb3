/*
 * Groups static utilities, most of which read the shared application state from Global. It parses
 * and formats colors, resolves events and names by id, and builds a jump-to-section submenu for a
 * list. It also maps file extensions to viewer package names, serializes objects to and from app
 * files, and works out the screen orientation. Framework calls whose API changed between Android
 * versions are wrapped behind an SDK-level check. Strings can be overridden by resource name
 * through the localization map held in the global state.
 */
package com.aldadex.general.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.Surface;
import android.view.View;
import android.widget.ListView;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.NameHolder;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class Helper {
    public static final String TAG = "Helper";

    /**
     * Returns 0 when the input is null or can't be normalized to #RRGGBB or #AARRGGBB. Because 0
     * is also transparent black, a caller can't tell a failure from that color. A missing leading
     * # is added first.
     */
    public static int parseColor(String colorString) {
        LogHelper.debug(TAG, "Color in: " + colorString);
        if (colorString == null) {
            return 0;
        }
        if (!colorString.startsWith("#")) {
            colorString = "#" + colorString;
        }
        // Example: "abc" becomes "#abc" and then "#aabbcc"; "ab" becomes "#ab", which is too short
        // and returns 0.
        if (colorString.length() < 4) {
            return 0;
        } else if (colorString.length() == 4) {
            // Each of three digits is doubled: "#abc" becomes "#aabbcc".
            colorString = colorString.replaceAll("([0-9a-fA-F])", "$1$1");
        }
        // Only six or eight characters after # reach Color.parseColor. That call still throws
        // IllegalArgumentException for non-hex characters, e.g. "#zzzzzz".
        if (colorString.length() != 7 && colorString.length() != 9) {
            return 0;
        }
        LogHelper.debug(TAG, "Color out: " + colorString + ", int: " + Color.parseColor(colorString));
        return Color.parseColor(colorString);
    }

    public static NameObject getNameObjectWithId(int id) {
        Global appState = Global.getAppState();
        return appState.getNameObject(id);
    }

    public static ArrayList<PdfObject> getEventsWithBlockId(final int title_id) {
        Global appState = Global.getAppState();
        ArrayList<PdfObject> ev_batch__ = new ArrayList<PdfObject>();
        // The map goes from a block id to the ids of its events. An unknown block gives an empty
        // list, and the events come in the HashSet's order, which is not defined.
        HashMap<Integer, HashSet<Integer>> blockToEventIds = appState.getBlockToEventIds();
        // get all events with same title
        if (blockToEventIds.containsKey(title_id)) {
            HashSet<Integer> blks = blockToEventIds.get(title_id);
            for (Integer blk : blks) {
                ev_batch__.add(appState.getEventWithId(blk));
            }
        }
        return ev_batch__;
    }

    /**
     * Starts from the events-in-general setting. When auto-disabling of corresponding events is
     * switched off, a batch of more than 20 events forces false: 21 events give false, while 20
     * give the setting. When it is switched on, the setting is returned as is.
     */
    public static boolean showEventsInGeneral(final ArrayList<PdfObject> ev_batch__) {
        SettingsList sl = ((Global) Global.getAppState()).getSL();
        boolean disabledForSomeReason = sl.isEventsInGeneral();
        if (sl.isUseDisableAutoCorrespondingEvents()) {
        } else {
            if (ev_batch__ != null) {
                if (ev_batch__.size() > 20) {
                    disabledForSomeReason = false;
                }
            }
        }
        return disabledForSomeReason;
    }

    public static Menu addJumpToMenu(final ArrayList<Integer> toAdd, HashMap<Integer, String> positionTitleMap,
                                     Menu menu, final ListView listView, final int oneLineHeight) {
        // The submenu id comes from an integer resource. Removing any existing item with that id
        // first keeps repeated calls from adding a second submenu.
        int jumpToSectionId = ((Global) Global.getAppState()).getResources().getInteger(R.integer.jump_to_section_id);
        if (menu.findItem(jumpToSectionId) != null) {
            menu.removeItem(jumpToSectionId);
        }
        SubMenu titleSubMenu = menu.addSubMenu(Menu.NONE, jumpToSectionId, Menu.NONE, "Jump to section");
        for (int i = 0; i < toAdd.size(); i++) {
            final int j = toAdd.get(i);
            // Each entry uses its list position as an offset from the submenu id, so position 3
            // gets id base + 3. Its title comes from positionTitleMap and is null for a position
            // missing from the map.
            MenuItem toAddItem = titleSubMenu.add(titleSubMenu.getItem().getItemId(), jumpToSectionId + j, 100, positionTitleMap.get(j));
            toAddItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Jumps to the row first, then after 200 ms smooth-scrolls so that the row's
                    // top sits oneLineHeight pixels above the list's top edge.
                    listView.setSelection(j);
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollToPositionFromTop(j, -oneLineHeight, 100);
                        }
                    }, 200);

                    // Returning false does not consume the click, so the menu's normal item
                    // handling still runs.
                    return false;
                }
            });
        }
        return menu;
    }

    /**
     * Null input gives an empty list. Holders whose id has no name object are dropped, so the
     * result can be shorter than the input.
     */
    public static ArrayList<NameObject> convertHolderToNameObjectsArray(ArrayList<NameHolder> in) {
        if (in == null) {
            return new ArrayList<NameObject>();
        }
        ArrayList<NameObject> result = new ArrayList<NameObject>();
        for (NameHolder nH : in) {
            NameObject nO = getNameObjectWithId(nH.getId());
            if (nO != null) {
                result.add(nO);
            }
        }

        return result;
    }

    public static String getPackageNameFromFilename(String name) {
        // The extension is matched case-insensitively, and unknown extensions give an empty
        // string.
        String nameCopy = name.toLowerCase();
        if (nameCopy.endsWith(".pdf")) {
            return "com.google.android.apps.pdfviewer";
        }

        else if (nameCopy.endsWith(".doc") || nameCopy.endsWith(".docx")) {
            return "com.google.android.apps.docs.editors.docs";
        }

        else if (nameCopy.endsWith(".xls") || nameCopy.endsWith(".xlsx")) {
            return "com.google.android.apps.docs.editors.sheets";
        }

        else if (nameCopy.endsWith(".ppt") || nameCopy.endsWith(".pptx")) {
            return "com.google.android.apps.pdfviewer";
        } else {
            return "";
        }
    }

    public static Locale createLocale(String lang) {
        // Locale.Builder exists only from API 21. It rejects ill-formed language tags with
        // IllformedLocaleException, while the older constructor accepts any string.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return new Locale(lang);
        }
        return new Locale.Builder().setLanguage(lang).build();
    }

    public static Object readObjectFromDisk(String filename) throws IOException, ClassNotFoundException {
        Global appState = Global.getAppState();
        FileInputStream fis = appState.getFileInputStream(filename);
        // The file stream is closed in finally even when readObject throws, for example
        // ClassNotFoundException. The object stream is closed only on success.
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            Object obj = ois.readObject();
            ois.close();
            return obj;
        } finally {
            fis.close();
        }
    }

    public static void writeObjectToDisk(String filename, Object o) throws IOException {
        Global appState = Global.getAppState();
        FileOutputStream fos = appState.getFileOutputStream(filename);
        try {
            // Flushing before close writes out the buffered object data. The object and everything
            // it references must be Serializable, or writeObject throws NotSerializableException;
            // the file stream is still closed in that case.
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(o);
            oos.flush();
            oos.close();
        } finally {
            fos.close();
        }
    }

    /** Closes c, if any, and only prints a failure to close. */
    public static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the screen rotation.
     *
     * @param activity the activity to get rotation for.
     * @return the screen rotation as an ActivityInfo screen orientation.
     */
    public static int getCurrentScreenRotation(Activity activity) {
        // The rotation is relative to the device's natural orientation, so it is combined with the
        // current width and height. At ROTATION_90, a display wider than tall means a natural
        // portrait device and gives LANDSCAPE; the same rotation on a natural landscape device
        // gives PORTRAIT.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width
                || (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    Log.e(Helper.TAG, "Unknown screen orientation. Defaulting to "
                            + "portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    Log.e(Helper.TAG, "Unknown screen orientation. Defaulting to "
                            + "landscape.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    public static boolean isLandscape(Activity activity) {
        // True only for the two landscape constants; every other value gives false.
        int rot = Helper.getCurrentScreenRotation(activity);
        switch (rot) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                return true;
            case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
                return false;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                return false;
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                return false;
            default:
                return false;
        }
    }

    public static Uri getUriFromFile(File data) {
        Global appState = Global.getAppState();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(Global.getContext(), appState.getApplicationContext().getPackageName() + ".provider", data);
        }
        return Uri.fromFile(data);
    }

    @SuppressWarnings("deprecation")
    public static Spanned convertToHtml(String text) {
        // FROM_HTML_MODE_LEGACY keeps the older parsing, so the output matches across versions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(text);
    }

    public static String escapeHtml(String text) {
        String result = "" + text;

        // Html.escapeHtml exists from API 16; older versions use TextUtils.htmlEncode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? Html.escapeHtml(text) : TextUtils.htmlEncode(text);
    }

    @SuppressWarnings("deprecation")
    public static int getColor(int id) {
        Global appState = Global.getAppState();

        // Context.getColor exists from API 23; older versions go through the deprecated Resources
        // method.
        if (Helper.getSDKVersion() >= Build.VERSION_CODES.M) {
            return appState.getColor(id);
        } else {
            return appState.getResources().getColor(id);
        }
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(int id) {
        Global appState = Global.getAppState();

        // Context.getDrawable exists from API 21; older versions go through the deprecated
        // Resources method.
        if (Helper.getSDKVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            return appState.getDrawable(id);
        } else {
            return appState.getResources().getDrawable(id);
        }
    }

    public static String getString(int id, Context context) {
        Global appState = Global.getAppState();
        // The resource's entry name, e.g. "title" for R.string.title, is the key into the
        // localization map, so a map entry overrides the bundled string. An id that is not a
        // resource makes getResourceEntryName throw Resources.NotFoundException.
        final String name = context.getResources().getResourceEntryName(id);
        LogHelper.debug(TAG, "getString(), id: " + id + ", Name: " + name);
        HashMap<String, String> localizationMap = appState.getLocalizationMap();
        if (localizationMap != null && localizationMap.containsKey(name)) {
            return localizationMap.get(name);
        } else if (localizationMap == null) {
            LogHelper.debug(TAG, "localizationMap null");
        }
        // Falls back to the bundled string when the map is missing or lacks the name.
        return context.getString(id);
    }

    public static int getSDKVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static void setBackgroundColorToView(View v) {
        if (v == null) {
            return;
        }
        SettingsList sl = Global.getAppState().getSL();
        LogHelper.debug(TAG, "setBackgroundColorToView, sl.colorBackgroundTop: " + Helper.createHexColorFromInt(sl.colorBackgroundTop)
                + ", sl.colorBackgroundBottom: " + Helper.createHexColorFromInt(sl.colorBackgroundBottom));
        // Paints a top-to-bottom gradient between the two settings colors with square corners; a
        // null view is ignored.
        int[] colors = { sl.colorBackgroundTop, sl.colorBackgroundBottom };
        @SuppressWarnings("deprecation") GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        shape.setCornerRadius(0f);
        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Helper.getSDKVersion() >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(shape);
        } else {
            v.setBackgroundDrawable(shape);
        }
    }

    public static void setBackgroundDrawabledView(View v, Drawable d) {
        if (v == null) {
            return;
        }
        if (Helper.getSDKVersion() >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

    public static String createHexColorFromInt(int color) {
        // The alpha byte is dropped, e.g. 0x80FF0000 gives "#FF0000".
        return String.format("#%06X", (0xFFFFFF & color));
    }

}
