package com.aldadex.general.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.aldadex.general.R;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageHelper {
    private static final String TAG = "ImageHelper";

    /*
     * Set to ImageView
     */

    public static void setImageToView(String fileUrl, String bakFileUrl, String bakFileUrl2, final ImageView imageView, int width, int height, int fixImageSrc, boolean hideViewWhenNoImage, Global global){

        // Only the text after the last '/' is kept as the name inside the storage path, so
        // "a/b/c.png" becomes "c.png"; with no '/', lastIndexOf gives -1 and the whole string is
        // kept.
        String headUrl = fileUrl.substring( fileUrl.lastIndexOf("/")+1 );
        File fHead = new File(global.getStoragePath(), headUrl);
        String backUrl = bakFileUrl.substring( bakFileUrl.lastIndexOf("/")+1 );
        File fBack = new File(global.getStoragePath(), backUrl);

        // The second backup is optional: a null bakFileUrl2 skips that candidate entirely.
        String backUrl2 = bakFileUrl2!=null ? bakFileUrl2.substring( bakFileUrl2.lastIndexOf("/")+1 ) : null;
        File fBack2 = backUrl2!=null ? new File(global.getStoragePath(), backUrl2) : null;

        // The view is made visible before the lookup, so a view hidden by an earlier call shows
        // again; it is hidden only in the final branch below.
        imageView.setVisibility(View.VISIBLE);
        // Files win over resources, in the order head, backup, second backup; the first existing
        // regular file is shown scaled to width by height.
        if(fHead.exists() && fHead.isFile()){
            global.getImageLoader().displayImage("file://" + fHead.getAbsolutePath(), imageView, new ImageSize(width, height) );
        } else if(fBack.exists() && fBack.isFile()){
            global.getImageLoader().displayImage("file://" + fBack.getAbsolutePath(), imageView, new ImageSize(width, height) );
        } else if(fBack2!=null && fBack2.exists() && fBack2.isFile()){
            global.getImageLoader().displayImage("file://" + fBack2.getAbsolutePath(), imageView, new ImageSize(width, height) );
        } else {
            // Resource lookup by name happens only when no storage file matched, and only for the
            // head and first backup names; a positive ID counts as found.
            int rawId = global.getResourceIDFromFile(headUrl);
            int rawId2 = global.getResourceIDFromFile(backUrl);

            if(rawId > 0){
                global.getImageLoader().displayImage("drawable://" + rawId, imageView);
            } else if(rawId2 > 0){
                global.getImageLoader().displayImage("drawable://" + rawId2, imageView);
            } else if(fixImageSrc > 0){
                // fixImageSrc is a resource ID used only when neither name resolves; any value of
                // zero or below disables it.
                global.getImageLoader().displayImage("drawable://" + fixImageSrc, imageView);
            } else if(hideViewWhenNoImage){
                // Only when every candidate fails is the view hidden; without hideViewWhenNoImage
                // it stays visible with whatever it already showed.
                imageView.setVisibility(View.GONE);
            }
        }
    }

    public static void setImageToViewWithHideIfNotFound(String fileUrl, String bakFileUrl, final ImageView imageView, int width, int height, Global global){
        // Passes -1 as fixImageSrc so there is no fixed fallback and the view is hidden when
        // nothing is found.
        setImageToView(fileUrl, bakFileUrl, null, imageView, width, height, -1, true, global);
    }

    public static void setImageToViewWithRatioOfScreen(String fileUrl, String bakFileUrl, final ImageView imageView, float widthRatio, float heightRatio, int fixImageSrc, boolean hideViewWhenNoImage, Global global){
        // Target size is a fraction of the screen, truncated by the int cast: a 1080-pixel-wide
        // screen with widthRatio 0.5 gives a width of 540.
        setImageToView(fileUrl, bakFileUrl, null, imageView, (int)(global.getScreenPixelsX() * widthRatio), (int)(global.getScreenPixelsY() * heightRatio), fixImageSrc, hideViewWhenNoImage, global);
    }

    public static void setImageToViewWithFullPath(String fileUrl, final ImageView imageView, int width, int height, Global global){
        // A null path returns before visibility is touched, so the view keeps its current state.
        if(fileUrl == null)
            return;

        File fFile = new File(fileUrl);

        imageView.setVisibility(View.VISIBLE);
        // When the file is missing the view is still made visible but nothing new is loaded into
        // it.
        if(fFile.exists() && fFile.isFile()){
            // The bitmap is assigned in the completion callback, so the view changes only once the
            // asynchronous load finishes.
            global.getImageLoader().loadImage(
                    "file://" + fFile.getAbsolutePath(),
                    new ImageSize(width, height),
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
                            imageView.setImageBitmap(loadedImage);
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }
                    }
            );
        }
    }

    public static void setImageToViewWithFullPathWithBackup(String headFileUrl, String backFileUrl, final ImageView imageView, int width, int height, int avatarRadius, Global global){
        if(headFileUrl == null)
            return;

        // Unlike setImageToView, both paths are used as full paths, not reduced to a name inside
        // the storage folder.
        final File fHead = new File(headFileUrl);
        final File fBack = new File(backFileUrl);
        LogHelper.debug(TAG, "setImageToViewWithFullPathWithBackup, fHead: " + fHead + ", exists: "+fHead.exists() + ", fBack: " + fBack + ", exists: " +fBack.exists());
        // One displayer is built up front and shared by every branch through the listener below.
        final RoundedBitmapDisplayer display = new RoundedBitmapDisplayer(avatarRadius);

        SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
                // A positive avatarRadius draws the bitmap with rounded corners through the
                // displayer; zero or less sets it unchanged.
                if(avatarRadius > 0){
                    display.display(loadedImage, new ImageViewAware(imageView), null);
                } else {
                    imageView.setImageBitmap(loadedImage);
                }
                super.onLoadingComplete(imageUri, view, loadedImage);
            }
        };

        imageView.setVisibility(View.VISIBLE);
        if(fHead.exists() && fHead.isFile()){
            global.getImageLoader().loadImage(
                    "file://" + fHead.getAbsolutePath(),
                    new ImageSize(width, height),
                    imageLoadingListener
            );
        } else if(fBack.exists() && fBack.isFile()){
            global.getImageLoader().loadImage(
                    "file://" + fBack.getAbsolutePath(),
                    new ImageSize(width, height),
                    imageLoadingListener
            );
        } else {
            // The whole path strings are passed to the resource lookup here, and resource images
            // are loaded without a target size.
            int rawId = global.getResourceIDFromFile(headFileUrl);
            int rawId2 = global.getResourceIDFromFile(backFileUrl);

            if(rawId > 0){
                global.getImageLoader().loadImage(
                        "drawable://" + rawId,
                        imageLoadingListener
                );
            } else if(rawId2 > 0){
                global.getImageLoader().loadImage(
                        "drawable://" + rawId2,
                        imageLoadingListener
                );
            }

        }

    }

    /**
     * The URL is passed to the loader as given, with no fallback and no change to visibility.
     */
    public static void setWebImageToView(String webUrl, final ImageView imageView, int width, int height, Global global){
        global.getImageLoader().loadImage(
                webUrl,
                new ImageSize(width, height),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        imageView.setImageBitmap(loadedImage);
                        super.onLoadingComplete(imageUri, view, loadedImage);
                    }
                }
        );
    }

    /*
     * load Bitmap
     */
    public static Bitmap loadImage(String filePathHead, String filePathBack, int width, int height, Global global){
        // The same name stripping as setImageToView: each path is reduced to its last segment
        // under the storage path.
        String headUrl = filePathHead.substring( filePathHead.lastIndexOf("/")+1 );
        File fHead = new File(global.getStoragePath(), headUrl);
        String backUrl = filePathBack.substring( filePathBack.lastIndexOf("/")+1 );
        File fBack = new File(global.getStoragePath(), backUrl);

        // loadImageSync blocks the caller until the bitmap is decoded, so these overloads are
        // meant for callers that can wait.
        if(fHead.exists() && fHead.isFile()){
            return global.getImageLoader().loadImageSync( "file://" + fHead.getAbsolutePath(), new ImageSize(width, height) );
        }

        if(fBack.exists() && fBack.isFile()){
            return global.getImageLoader().loadImageSync( "file://" + fBack.getAbsolutePath(), new ImageSize(width, height) );
        }

        int rawId = global.getResourceIDFromFile(filePathHead.substring( filePathHead.lastIndexOf("/")+1 ));
        if(rawId > 0){
            return global.getImageLoader().loadImageSync("drawable://" + rawId);
        }

        int rawId2 = global.getResourceIDFromFile(filePathBack.substring( filePathBack.lastIndexOf("/")+1 ));
        if(rawId2 > 0){
            return global.getImageLoader().loadImageSync( "drawable://" + rawId2 );
        }


        // Null signals that no file or named resource matched.
        return null;
    }

    public static Bitmap loadImage(String filePathHead, String filePathBack, int rawIconIDIfNotExist, int width, int height, Global global){
        // The extra rawIconIDIfNotExist argument is tried only when the base overload returns
        // null.
        Bitmap defaultB = loadImage(filePathHead, filePathBack, width, height, global);
        if(defaultB == null){
            int rawId = global.getResourceIDFromFile(filePathHead.substring( filePathHead.lastIndexOf("/")+1 ));
            if(rawId > 0){
                defaultB = global.getImageLoader().loadImageSync("drawable://" + rawId);
            }else if(rawIconIDIfNotExist > 0){
                defaultB = global.getImageLoader().loadImageSync("drawable://" + rawIconIDIfNotExist );
            }
        }
        return defaultB;
    }

    /**
     * Only the exact path is tried; a missing file or a directory returns null.
     */
    public static Bitmap loadImageWithFullPath(String fullPath, int width, int height, Global global){
        final File fHead = new File(fullPath);
        if(fHead.exists() && fHead.isFile()){
            return global.getImageLoader().loadImageSync("file://" + fHead.getAbsolutePath(), new ImageSize(width, height));
        }
        return null;
    }

    public static Bitmap loadImage(int rawIcon, int width, int height, Global global){
        Bitmap defaultB = null;

        // An ID of zero or below returns null without calling the loader.
        if(rawIcon > 0){
            defaultB = global.getImageLoader().loadImageSync("drawable://" + rawIcon);
        }
        return defaultB;
    }

    /*
     * Create Bitmap
     */
	public static Bitmap createImage(String iconFileName, int resIconID, int maxWidthHeight, Global global){
        // iconFileName is used as given, not stripped to its last path segment.
        File fIcon = new File(global.getStoragePath(), iconFileName);
        LogHelper.debug(TAG, "createImage: " + fIcon.getAbsolutePath() + ", exists: " + fIcon.exists());

        int rawId = global.getResourceIDFromFile(iconFileName);

        LogHelper.debug(TAG, "rawId: " + rawId);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decoding only fills outWidth and outHeight, so the size is
		// known before any pixels are allocated.
		options.inJustDecodeBounds = true;

		if(fIcon.exists()){
			BitmapFactory.decodeFile(fIcon.getAbsolutePath(), options);
		}else{
			// A named resource takes priority over resIconID whenever a storage file is absent.
			if(rawId!=0){
				BitmapFactory.decodeResource(global.getResources(), rawId, options);
			}else{
				BitmapFactory.decodeResource(global.getResources(), resIconID, options);
			}
		}

		// If the bounds decode fails, outWidth and outHeight are -1, the loop never runs, and the
		// scale stays 1.
		int WidthHeightScale = 1;
        // The divisor grows by one until both integer-divided sides fit: 1000x600 with
        // maxWidthHeight 300 gives 1000/3 = 333, still too big, then 1000/4 = 250, so the scale is
        // 4.
        while(options.outHeight/WidthHeightScale>maxWidthHeight || options.outWidth/WidthHeightScale>maxWidthHeight){
            WidthHeightScale++;
        }

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPurgeable = true;
        // The computed divisor becomes the sample size for the real decode below.
        bitmapOptions.inSampleSize = WidthHeightScale;

        InputStream stream=null;
		// The stream choice mirrors the bounds step: a failure to open the file falls back to the
		// named resource or resIconID.
		if(fIcon.exists()){ //checks if compressed icon exists in storage to load
			try {
				stream = new FileInputStream(fIcon);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				if(rawId!=0){
					stream = global.getResources().openRawResource(rawId);
				}else{
					stream = global.getResources().openRawResource(resIconID);
				}
			} catch (Exception e) {
				if(rawId!=0){
					stream = global.getResources().openRawResource(rawId);
				}else{
					stream = global.getResources().openRawResource(resIconID);
				}
			}
		}else{ //not in storage, so loads the bundled icon resource
			if(rawId!=0){
				stream = global.getResources().openRawResource(rawId);
			}else{
				stream = global.getResources().openRawResource(resIconID);
			}
		}

        // The stream is closed right after decoding, whether or not decoding produced a bitmap.
        Bitmap bImage = BitmapFactory.decodeStream(stream, null, bitmapOptions);
        try{
            stream.close();
        }catch (IOException e){
            e.printStackTrace();
        }

        // A null result, for example from a storage file that is not a decodable image, triggers
        // one retry from resIconID with the same options.
        if(bImage == null){
            InputStream retryStream = global.getResources().openRawResource(resIconID);
            bImage = BitmapFactory.decodeStream(retryStream, null, bitmapOptions);
            try{
                retryStream.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }

        return bImage;
	}

    /**
     * Opening or closing the streams may throw IOException, which is passed to the caller.
     */
    public static Bitmap createImageWithSize(String iconFileName, int resIconID, int height, int width, Global global) throws IOException {
        File fIcon = new File(global.getStoragePath(), iconFileName);

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPurgeable = true;
        bitmapOptions.outHeight = height;
        bitmapOptions.outWidth = width;

        // A storage file is preferred; otherwise resIconID is decoded directly, with no lookup by
        // name.
        InputStream iconStream = fIcon.exists() ? new FileInputStream(fIcon) : global.getResources().openRawResource(resIconID);
        Bitmap bImage = BitmapFactory.decodeStream(iconStream, null, bitmapOptions);
        iconStream.close();
        // On a null decode, resIconID is tried once more with the same options.
        if(bImage == null){
            InputStream retryStream = global.getResources().openRawResource(resIconID);
            bImage = BitmapFactory.decodeStream(retryStream, null, bitmapOptions);
            retryStream.close();
        }

        // Each side is capped at the decoded size, so the result is never upscaled: a 200x100
        // decode with width 300 and height 50 becomes 200x50.
        return Bitmap.createScaledBitmap(bImage, width > bImage.getWidth() ? bImage.getWidth() : width, height>bImage.getHeight() ? bImage.getHeight() : height, false);
    }


    public static Bitmap generateQRCode(String content, int QR_WIDTH, int QR_HEIGHT, Context context){

        MultiFormatWriter writer = new MultiFormatWriter();

        BitMatrix bm;
        try {
            // An encoding failure returns null instead of a bitmap.
            bm = writer.encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();

        // Pixels are stored row-major, one int per module, so row y starts at y * bmWidth.
        int[] qrPixels = new int[bmWidth * bmHeight];
        for (int qR_y = 0; qR_y < bmHeight; qR_y++) {
            int offset = qR_y * bmWidth;
            for (int qR_x = 0; qR_x < bmWidth; qR_x++) {
                // Set bits become the black color resource and clear bits the white one.
                qrPixels[offset + qR_x] = bm.get(qR_x, qR_y) ?
                        context.getResources().getColor(R.color.black) :
                    context.getResources().getColor(R.color.white);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(bmWidth, bmHeight, Bitmap.Config.ARGB_8888);
        // The stride equals bmWidth because the rows in qrPixels are packed with no padding.
        bitmap.setPixels(qrPixels, 0 /* offset */, bmWidth /* stride */, 0, 0, bmWidth, bmHeight);

        return bitmap;
    }

}
