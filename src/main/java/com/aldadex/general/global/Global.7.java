package com.aldadex.general.global;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import com.aldadex.general.R;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.layout.LayoutHelper;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.projects.Project;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Most methods lock on this application instance, so image loading, lookups and state access from
 * different threads run one at a time.
 */
public class Global extends MultiDexApplication {
    private ArrayList<ExhibitorObject> exhibitorList;
    private Bitmap appIcon;
    private Bitmap defaultLogo;
    private ListType searchType;
    private boolean backgroundThreadRunning;
    private ImageLoader mImageLoader;

    private long latestPause;
    private Project mInnerProject;

    public int[] keepRatio(Drawable d, int width, int height)
    {
        synchronized (this) {
            int image[] = new int[2];
            int w, h;
            double imageRatio, destRatio;

            // calculate real px sizes
            w = LayoutHelper.converFromDpToPixels(width, this);
            h = LayoutHelper.converFromDpToPixels(height, this);
            
            // calculate ratio
            imageRatio = (double)w / (1.0 * (double)d.getIntrinsicWidth());
            destRatio = (double)h / (1.0 * (double)d.getIntrinsicHeight());

            // pick the smaller one for dest ratio
            if(imageRatio < destRatio) 
                destRatio = imageRatio;

            // calculate new image size
            image[0] = (int)((double)d.getIntrinsicWidth() * destRatio);
            image[1] = (int)((double)d.getIntrinsicHeight() * destRatio);

            // return image size
            return image;
        }
    }
    
    public String convertFromiOS(String s)
    {
        synchronized (this) {
            String conv     = "";
            // The split breaks before every capital, so "homeLogo@2x" becomes "home_logo@2x" and
            // then "home_logo_2x". When the name starts with a capital, the first piece of the
            // split is skipped. An empty name yields an empty result.
            String s1[]     = s.split("(?=[A-Z])");
            int index       = 0;
            if(s.length() > 0 && Character.isUpperCase(s.charAt(0)))    
                index = 1;
            for(int i = index; i < s1.length; i++) 
            {
                conv += s1[i].toLowerCase();
                if(i != s1.length-1)
                    conv += "_";
            }
            // remove - and @
            conv = conv.replaceAll("-", "_");
            conv = conv.replaceAll("@", "_");

            return conv;
        }
    }

    public String getNameFromRoom(String room)
    {
        synchronized (this) {
            // A null list triggers one load attempt. If the list is still null afterwards, the
            // room is returned unchanged.
            if(exhibitorList == null) {
                getExhibitorList(getProjectName());
                if(exhibitorList == null)
                    return room;
            }

            for(ExhibitorObject e : exhibitorList)
            {
                // Titles starting with a space are skipped, and the first other match wins. With
                // no match, the room string itself is returned.
                if(e.getRoom().equals(room) && !e.getTitle().startsWith(" ")) {
                    room = e.getTitle();
                    break;
                }
            }
            return room;
        }
    }

    public String getNameFromRoomId(String roomId)
    {
        synchronized (this) {
            if(exhibitorList == null) {
                getExhibitorList(getProjectName());
                if(exhibitorList == null)
                    return "";
            }

            String title = "";
            for(ExhibitorObject e : exhibitorList)
            {
                // With no match, or when no list can be loaded, this returns an empty string, not
                // the id.
                if(e.getRoomId().equals(roomId) && !e.getTitle().startsWith(" ")) {
                    title = e.getTitle();
                    break;
                }
            }
            return title;
        }
    }

    public ExhibitorObject getExhibitorFromRoom(String room)
    {
        synchronized (this) {
            if(exhibitorList == null) {
                getExhibitorList(getProjectName());
                if(exhibitorList == null)
                    return null;
            }

            for(ExhibitorObject e : exhibitorList)
            {
                // Unlike the title lookups, this does not skip titles starting with a space.
                if(e.getRoom().equals(room))
                    return e;
            }
            return null;
        }
    }

    public synchronized int getResourceIDFromFile(String filename)
    {
        return getResources().getIdentifier(convertFromiOS(stripSuffix(filename)), "drawable", getPackageName());
    }

    public synchronized int getResourceIDFromRaw(String filename)
    {
        return getResources().getIdentifier(convertFromiOS(stripSuffix(filename)), "raw", getPackageName());
    }

    public synchronized int getResourceIDFromFileWithLang(String filename)
    {
        int id      = 0;
        String lang = insertLanguageExtension(filename);
        id          = getResources().getIdentifier(convertFromiOS(stripSuffix(lang)), "drawable", getPackageName());
        if(id != 0)
            return id;
        id = getResources().getIdentifier(convertFromiOS(stripSuffix(filename)), "drawable", getPackageName());
        return id;
    }

    public synchronized int getResourceIDFromRawWithAppVersionAndOrLanguage(String filename)
    {
        int id                              = 0;
        String filenameWithAppVersion       = insertAppVersionExtension(filename);
        String withLang                     = insertLanguageExtension(filename);
        String appVersionAndwithLang        = insertLanguageExtension(filenameWithAppVersion);

        LogHelper.debug("Global", "getResourceIDFromRawWithAppVersionAndOrLanguage, filename: " + filename + ", withLang: " + withLang + ", versionAndLangName: " + appVersionAndwithLang);
        int langId                          = getResources().getIdentifier(convertFromiOS(stripSuffix(withLang)), "raw", getPackageName());
        int langAndVersionId                = getResources().getIdentifier(convertFromiOS(stripSuffix(appVersionAndwithLang)), "raw", getPackageName());
        LogHelper.debug("Global", "getResourceIDFromRawWithAppVersionAndOrLanguage, langId: " + langId + ", versionAndLangName: " + appVersionAndwithLang);

        // The lookup order is version-plus-language, then language only, then the plain name.
        // getIdentifier returns 0 for a missing name, which is why 0 means "not found" here.
        if(langAndVersionId != 0)  // for file.abc_de.xyz or file.abc_1.xyz
            return langAndVersionId;
        else if(langId != 0) // for file.xyz_de
            return langId;

        // file
        id = getResources().getIdentifier(convertFromiOS(stripSuffix(filename)), "raw", getPackageName());
        return id;
    }

    public synchronized int getResourceIDFromRawWithRequieredAppVersionAndOrLanguage(String filename)
    {
        int id                              = 0;
        String filenameWithAppVersion       = insertAppVersionExtension(filename);
        String withLang                     = insertLanguageExtension(filename);
        String appVersionAndwithLang        = insertLanguageExtension(filenameWithAppVersion);

        LogHelper.debug("Global", "getResourceIDFromRawWithAppVersionAndOrLanguage, filename: " + filename + ", withLang: " + withLang + ", versionAndLangName: " + appVersionAndwithLang);
        int langId                          = getResources().getIdentifier(convertFromiOS(stripSuffix(withLang)), "raw", getPackageName());
        int langAndVersionId                = getResources().getIdentifier(convertFromiOS(stripSuffix(appVersionAndwithLang)), "raw", getPackageName());
        LogHelper.debug("Global", "getResourceIDFromRawWithAppVersionAndOrLanguage, langId: " + langId + ", versionAndLangName: " + appVersionAndwithLang);

        // This variant has no plain-name fallback: it returns 0 unless a language or
        // version-plus-language resource exists.
        if(langAndVersionId != 0)  // for file.abc_de.xyz or file.abc_1.xyz
            return langAndVersionId;
        else if(langId != 0) // for file.xyz_de
            return langId;

        // no fallback to the plain file name
        return id;
    }

    public synchronized Bitmap getBitmapFromString(String urlString, String appID, boolean showDefaultLogo)
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPurgeable       = true;

        final String name   = urlString.substring(urlString.lastIndexOf("/")+1);
        final String name2  = convertFromiOS(name);
        File f              = new File(getStoragePath(), name);
        File f2             = new File(getStoragePath(), name2);

        LogHelper.debug("Global", "File: " + f.getAbsolutePath());
        Bitmap image        = null;
        int resId           = 0;

        // The lookup order is the stored file under its URL name, then under the resource-style
        // name, then a bundled drawable, then a default logo. A stored file that exists but fails
        // to decode returns null, and no further source is tried.
        if(f.exists())
        {
            try {
                image = BitmapFactory.decodeStream(new FileInputStream(f), null, o);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        else if(f2.exists())
        {
            try {
                image = BitmapFactory.decodeStream(new FileInputStream(f2), null, o);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        else
        {
            resId = getResourceIDFromFile(name);
            if(resId == 0)
            {
                resId = getResourceIDFromFile(name);
                if(resId != 0)
                    image = BitmapFactory.decodeStream(getResources().openRawResource(resId), null, o);
                else
                {
                    if(showDefaultLogo)
                        image = bitmapWithKeptRatioAndSizeOfScreen(getAppLogo(), 0.25f, 0.1f);
                    else
                        image = getDefaultLogo();
                }
            }
            else
                image = BitmapFactory.decodeStream(getResources().openRawResource(resId), null, o);
        }
        // add DownloadJob
        addDownloadJob(urlString, appID, null);
        return image;
    }
    
    public synchronized Bitmap getBitmapFromStringWithoutDefault(String urlString, String appID)
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPurgeable       = true;

        final String name   = urlString.substring(urlString.lastIndexOf("/")+1);
        File f              = new File(getStoragePath(), name);

        LogHelper.debug("Global", "File: " + f.getAbsolutePath());
        Bitmap image        = null;
        int resId           = 0;

        if(f.exists())
        {
            try {
                image = BitmapFactory.decodeStream(new FileInputStream(f), null, o);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // This also covers a stored file that exists but could not be decoded. The result is null
        // when no drawable matches either.
        if(image == null)
        {
            resId = getResourceIDFromFile(name);
            if(resId != 0)
                image = BitmapFactory.decodeStream(getResources().openRawResource(resId), null, o);
        }
        
        // add DownloadJob
        addDownloadJob(urlString, appID, null);
        return image;
    }
    
    // loads the image through ImageLoader, limited to the given max size
    public Bitmap getBitmapFromStringWithoutDefaultAndScaleDown(String urlString, String appID, int maxHeight, int maxWidth, int mode)
    {
        synchronized (this) {
            final String name   = urlString.substring(urlString.lastIndexOf("/")+1);
            File f              = new File(getStoragePath(), name);

            LogHelper.debug("Global", "File: " + f.getAbsolutePath());
            Bitmap[] bitmap     = new Bitmap[1];
            int resId           = 0;

            // get image size
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true; // only get dimensions, not pixel data
            if(f.exists())
                BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
            else
            {
                resId = getResourceIDFromFile(name);
                BitmapFactory.decodeResource(getResources(), resId, opts);
            }

            // get scale factor to use
            LogHelper.debug("Global", "BM height: " + opts.outHeight + ", " + opts.outWidth + ", maxH: " + maxHeight + ", maxW: " + maxWidth);
            int scale = 1;
            // mode 0: scale until height OR width fits, mode 1: scale until height AND width fit
            LogHelper.debug("Global", "o.outHeight/scale: " + opts.outHeight/scale + ", o.outWidth/scale: " + opts.outWidth/scale);
            if(mode == 0)
            {
                // Mode 0 stops as soon as either side fits, using integer division. For example,
                // bounds 1000 high by 2000 wide with both maxima at 500: scale 1 fails both tests,
                // and at scale 2 the height gives 500, which is not greater than 500, so scale
                // stays 2.
                for(; opts.outHeight/scale > maxHeight && opts.outWidth/scale > maxWidth; scale++) { }
            }
            else if(mode == 1)
            {
                // Mode 1 runs until both sides fit, then steps back one, leaving the last factor
                // where a side still exceeded. With the same 1000x2000 image and 500 maxima, the
                // loop ends at 4 and the decrement gives 3. An image that already fits ends at 0.
                for(; opts.outHeight/scale > maxHeight || opts.outWidth/scale > maxWidth; scale++) { }
                scale --;
            }

            final BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPurgeable       = true;
            o.inSampleSize      = scale;

            if(f.exists())
                bitmap[0] = mImageLoader.loadImageSync("file://" + f.getAbsolutePath(), new ImageSize(maxWidth, maxHeight));
            if(bitmap[0] == null)
            {
                resId = getResourceIDFromFile(name);
                if(resId != 0)
                    bitmap[0] = mImageLoader.loadImageSync("drawable://" + resId, new ImageSize(maxWidth, maxHeight));
            }

            // add DownloadJob
            addDownloadJob(urlString, appID, null);

            return bitmap[0];
        }
    }

    public synchronized Bitmap getSplashFromString(String urlString, String appID, Activity a)
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPurgeable       = true;

        final String name   = urlString.substring(urlString.lastIndexOf("/") + 1);
        File f              = new File(getStoragePath(), name);
        Bitmap image        = null;

        // Whether the file exists decides only which name is passed: the raw URL name or the
        // resource-style one.
        if(f.exists())
        {
            LogHelper.debug("Global", "create Image: " + name);
            image = ImageHelper.loadImage(name, "", R.drawable.home_logo, getScreenPixelsX(), getScreenPixelsY(), this);
        }
        else
        {
            LogHelper.debug("Global", "Filename: " + name);
            final String name2  = convertFromiOS(name);
            image = ImageHelper.loadImage(name2, "", R.drawable.home_logo, getScreenPixelsX(), getScreenPixelsY(), this);
        }
        // add DownloadJob
        addDownloadJob(urlString, appID, null);
        return image;
    }

    public synchronized Bitmap getExhibitorInnerBitmapFromPdf(PdfObject p, String appID)
    {
        // Institution wins over moderator, and both must be non-null since equals is called on
        // them. With both empty, the bundled default_logo is returned.
        if(!p.getInstitution().equals(""))
            return getBitmapFromString(p.getInstitution(), appID, false);
        else if(!p.getModerator().equals(""))
            return getBitmap2FromPdf(p, appID);

        Bitmap image = ((BitmapDrawable) getResources().getDrawable(R.drawable.default_logo)).getBitmap();
        return image;
    }

    public synchronized Bitmap getExhibitorInnerBitmapFromExhibitor(ExhibitorObject e, String appID)
    {
        if(!e.getLogo().equals(""))
            return getBitmapFromString(e.getLogo(), appID, false);

        Bitmap image = ((BitmapDrawable) getResources().getDrawable(R.drawable.default_logo)).getBitmap();
        return image;
    }

    public synchronized Bitmap getExhibitorOuterBitmapFromExhibitor(ExhibitorObject e, boolean showDefaultLogo, String appID)
    {
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inPurgeable  = true;
        Bitmap image    = null;

        // try mini logo
        if(!e.getMiniLogo().equals(""))
            image = getBitmapFromString(e.getMiniLogo(), appID, showDefaultLogo);
        // try logo
        else if(!e.getLogo().equals(""))
            image = getBitmapFromString(e.getLogo(), appID, showDefaultLogo);
            // send default logo
        else if(showDefaultLogo)
            image = bitmapWithKeptRatioAndSizeOfScreen(getAppLogo(), 0.25f, 0.1f);
        
        else
            image = getDefaultLogo();
        
        
        if(image == null)
        {
            if(showDefaultLogo)
                image = bitmapWithKeptRatioAndSizeOfScreen(getAppLogo(), 0.25f, 0.1f);
            else
               image = getDefaultLogo();
        }
        
        return image;
    }

    public Bitmap getDefaultLogo()
    {
        // This is built once and cached, so later color changes have no effect until the field is
        // cleared.
        if(defaultLogo == null)
        {
            // create image with color
            int color               = getResources().getColor(R.color.defaultIcon);
            // LightingColorFilter(0, color) multiplies each channel by zero and adds the color.
            // This turns every visible pixel into the flat color and keeps the alpha, giving a
            // tinted silhouette.
            ColorFilter filter      = new LightingColorFilter(0, color);
            Drawable d              = getResources().getDrawable(R.drawable.default_logo_transparent);

            d.setColorFilter(new LightingColorFilter(0, color));
            defaultLogo = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(defaultLogo);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
        }
        return defaultLogo;
    }

    public Bitmap getAppLogo()
    {
        // This is decoded once and cached, scaled to at most a quarter of the screen width and a
        // tenth of its height.
        if(appIcon == null)
        {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inPurgeable           = true;
            Bitmap tempAppIcon      = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.icon_144), null, o);
            appIcon                 = bitmapWithKeptRatioAndSizeOfScreen(tempAppIcon, 0.25f, 0.1f);
        }
        return appIcon;
    }


   public synchronized Bitmap getBitmap2FromPdf(PdfObject p, String appID)
   {
       return getBitmapFromString(p.getModerator(), appID, false);
   }

    private String stripSuffix(String filename)
    {
        // This removes each extension wherever it occurs, not just at the end, and it is
        // case-sensitive: "a.png.json" becomes "a", but ".PNG" is kept.
        return filename.replace(".jpg", "")
                .replace(".png", "")
                .replace(".plist", "")
                .replace(".json", "")
                .replace(".pdf", "")
                .replace(".mp4", "")
                .replace(".html", "");
    }

    public synchronized Bitmap bitmapWithKeptRatioAndSizeOfScreen(Bitmap b, float maxWidthPercent, float maxHeigthPercent)
    {
        if(b != null)
        {
            DisplayMetrics metrics          = getResources().getDisplayMetrics();
            // The box is a share of the screen in raw pixels, so no dp conversion is done. A
            // 1080x1920 screen with 0.25 and 0.1 gives a 270x192 box. A null bitmap is returned
            // unchanged.
            int h = (int)(metrics.heightPixels*maxHeigthPercent);
            int w = (int)(metrics.widthPixels*maxWidthPercent);

            // resize image to screen size
            int[] size  = keepRatioWithoutDpiConversion(b, w, h);
            b           = Bitmap.createScaledBitmap(b, size[0], size[1], true);
        }
        return b;
    }

    public double tabletSize(){

        double size = 0;
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // This gives the diagonal in inches from pixels over dpi. For example, 1080x1920 at
            // 432 dpi gives 2.5 and about 4.44 inches, so roughly 5.1. Any failure leaves 0.
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            size = Math.sqrt(x + y);
        } catch(Throwable t) {

        }
        return size;
    }

    public synchronized Bitmap bitmapWithKeptRatioAndSizeOfScreen(int resource, float maxWidthPercent, float maxHeigthPercent)
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPurgeable       = true;
        Bitmap b            = BitmapFactory.decodeStream(getResources().openRawResource(resource), null, o);

        DisplayMetrics metrics          = getResources().getDisplayMetrics();
        int h = (int)(metrics.heightPixels*maxHeigthPercent);
        int w = (int)(metrics.widthPixels*maxWidthPercent);

        // resize image to screen size
        int[] size  = keepRatioWithoutDpiConversion(b, w, h);
        b           = Bitmap.createScaledBitmap(b, size[0], size[1], true);

        return b;
    }

    public synchronized Bitmap bitmapWithKeptRatio(Bitmap b, int width, int height) {
        int[] size      = keepRatio(b, width, height);
        b               = Bitmap.createScaledBitmap(b, size[0], size[1], true);
        return b;
    }

    public synchronized Bitmap bitmapWithKeptRatio(int resource, int width, int height)
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPurgeable   = true;
        Bitmap b        = BitmapFactory.decodeStream(getResources().openRawResource(resource), null, o);
        b               = bitmapWithKeptRatio(b, width, height);

        int[] size      = keepRatio(b, width, height);
        b               = Bitmap.createScaledBitmap(b, size[0], size[1], true);

        return b;
    }


    public synchronized Drawable drawableWithKeptRatioAndSizeOfScreen(int resource, float maxWidthPercent, float maxHeigthPercent)
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPurgeable   = true;
        Bitmap b        = BitmapFactory.decodeStream(getResources().openRawResource(resource), null, o);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int h = (int)(metrics.heightPixels*maxHeigthPercent);
        int w = (int)(metrics.widthPixels*maxWidthPercent);

        b = bitmapWithKeptRatio(b, w, h);

        Drawable d = new BitmapDrawable(getResources(), b);
        // The bounds are set to the scaled bitmap size, so the drawable is sized without a further
        // setBounds call.
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        return d;
    }

    public synchronized Drawable drawableWithKeptRatio(int resource, int width, int height)
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPurgeable   = true;

        Bitmap b    = BitmapFactory.decodeStream(getResources().openRawResource(resource), null, o);
        b           = bitmapWithKeptRatio(b, width, height);

        Drawable d  = new BitmapDrawable(getResources(), b);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        return d;
    }

    public synchronized Drawable setDrawableTabBarResource(int resource)
    {
        // The box is 40x35 dp and is converted to pixels in keepRatio.
        return drawableWithKeptRatio(resource, 40, 35);
    }

    public synchronized Drawable setDrawableNavBarResource(int resource)
    {
        // The box is 35x30 dp.
        return drawableWithKeptRatio(resource, 35, 30);
    }

    public synchronized void setBackgroundThreadRunning(boolean b)
    {
        backgroundThreadRunning = b;
    }

    public synchronized boolean getBackgroundThreadRunning()
    {
        return backgroundThreadRunning;
    }

    public synchronized long getLatestPause()
    {
        return latestPause;
    }

    public double getFreeAppSpace() {
        double freeSpace = Environment.getDataDirectory().getFreeSpace();
        // This converts bytes to MiB: 2147483648 bytes gives 2048.0.
        return ((1.0*freeSpace)/1024.0)/1024.0;
    }

    public synchronized void setLatestPause(long l)
    {
        latestPause = l;
    }

    public double screenInches;
    public boolean isLargeScreen;
    public boolean isMiniScreen;

    public synchronized void setScreenInches(double inches)
    { 
        // Screens between 3.2 and 6 inches inclusive are neither large nor mini.
        isLargeScreen  = inches > 6;
        isMiniScreen  = inches < 3.2;
        screenInches   = inches;

        // tab bar height: 40dp in pixels, kept between 25 and 60
        int h   = (int)LayoutHelper.converFromDpToPixels(40, this);
        h       = h < 25 ? 25 : h;
        h       = h > 60 ? 60 : h;
        tabBarHeight = h;
    }

    private int tabBarHeight;

    public synchronized ListType getSearchType()
    {
        return searchType;
    }

    public synchronized void setSearchType(ListType t)
    {
        searchType = t;
    }

    public synchronized String getRootProjectName()
    {
        LogHelper.debug("Global", "getRootProjectName() " + getString(R.string.project_name));
        return getString(R.string.project_name);
    }
    /**
     * An inner project overrides the resource name, while getRootProjectName always reads the
     * resource.
     */
    public synchronized String getProjectName()
    {
        if (mInnerProject != null)
            return mInnerProject.getName();
        return getString(R.string.project_name);
    }

    public synchronized String getRootAtlasId()
    {
        LogHelper.debug("Global", "getRootAtlasId() " + getString(R.string.atlas_id));
        return getString(R.string.atlas_id);
    }
    public synchronized String getAtlasId()
    {
        if(mInnerProject != null) {
            return mInnerProject.getAtlasId();
        }
        return getString(R.string.atlas_id);
    }
    public synchronized boolean hasAtlasId()
    {
        // A null or empty atlas id counts as absent.
        return getAtlasId() != null && getAtlasId().length() > 0;
    }

}
