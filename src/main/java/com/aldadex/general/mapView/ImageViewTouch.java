package com.aldadex.general.mapView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.mapView.easing.Cubic;
import com.aldadex.general.mapView.easing.Easing;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;

import java.util.ArrayList;

/**
 * The venue map: the map image, pinch-zoomable and pannable, with a pin on each room of the map.
 * Tapping a pin selects its room and fills MapMain's exhibitor strip with the room's exhibitor.
 * The room positions (MapRoomObject x, y) are pixels of the map bitmap.
 */
public class ImageViewTouch extends ImageView {

	private static final String TAG = "ImageViewTouch";

	private static final float MAX_ZOOM = 4f;
	private static final float ROOM_ZOOM = 2f;
	private static final float ZOOM_DURATION = 300f;

	/** The selected room, or null. MapMain reads it to find the exhibitor of the strip. */
	public MapRoomObject selectedMO;

	private Global appState;
	private ArrayList<MapRoomObject> rooms = new ArrayList<MapRoomObject>();
	private boolean showPins;

	// The bitmap fitted into the view, then the user's zoom and pan on top of it.
	private Matrix baseMatrix = new Matrix();
	private Matrix suppMatrix = new Matrix();
	private Matrix displayMatrix = new Matrix();

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private Easing easing = new Cubic();

	private Drawable pin;
	private int pinSize;

	// Exhibitor strip
	private ImageView logo;
	private TextView title;
	private TextView room;
	private Button star;
	private ImageView disclosure;

	public ImageViewTouch(Context context) {
		this(context, null);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);

		appState = (Global) context.getApplicationContext();
		pin = getResources().getDrawable(R.drawable.pin).mutate();
		pinSize = appState.getDip(24);

		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = Math.max(1f, Math.min(MAX_ZOOM, getScale() * detector.getScaleFactor()));
				float delta = scale / getScale();
				suppMatrix.postScale(delta, delta, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});

		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				suppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				MapRoomObject tapped = roomAt(e.getX(), e.getY());
				if (tapped != null) {
					selectRoom(tapped);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float[] point = toImagePoint(e.getX(), e.getY());
				zoomTo(getScale() > 1.5f ? 1f : ROOM_ZOOM, point[0], point[1]);
				return true;
			}
		});
	}

	public void setShowPins(boolean showPins) {
		this.showPins = showPins;
		invalidate();
	}

	public void hideOrShowPins() {
		setShowPins(!showPins);
	}

	/**
	 * Takes the rooms of this map that are drawn on it (Google Maps rooms are not).
	 */
	public void setMapList(MapObject mo) {
		rooms = appState.getMapRoomListWithoutGoogleMaps(mo.getId(), appState.getProjectName());
		LogHelper.debug(TAG, "setMapList(): " + mo.getId() + ", rooms: " + rooms.size());
	}

	public void setExhibitorViewSpecific(ImageView logo, TextView title, ImageView roomImage, TextView room,
			Button star, ImageView disclosure) {
		this.logo = logo;
		this.title = title;
		this.room = room;
		this.star = star;
		this.disclosure = disclosure;
		// MapMain's star click unboxes this tag, so it is set before any room is selected.
		star.setTag(R.string.selected, 0);
		star.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setImageBitmap(android.graphics.Bitmap bm) {
		super.setImageBitmap(bm);
		suppMatrix.reset();
		fitBitmap();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitBitmap();
	}

	public void setSelectedRoomFromId(String id) {
		for (MapRoomObject mo : rooms) {
			if (mo.getId().equals(id)) {
				setSelectedRoomWithZoom(mo);
				return;
			}
		}
	}

	/**
	 * Selects the room and zooms in on it, once the view is laid out. A null room (not on any
	 * map) leaves the map as it is.
	 */
	public void setSelectedRoomWithZoom(final MapRoomObject mo) {
		if (mo == null) return;
		selectRoom(mo);
		post(new Runnable() {
			@Override
			public void run() {
				zoomTo(ROOM_ZOOM, mo.getX(), mo.getY());
			}
		});
	}

	/**
	 * Zooms to scale (1 = whole map) around the map point now in the middle of the view.
	 */
	public void zoomTo(float scale) {
		float[] center = toImagePoint(getWidth() / 2f, getHeight() / 2f);
		zoomTo(scale, center[0], center[1]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!showPins) return;

		SettingsList sl = appState.getSL();
		for (MapRoomObject mo : rooms) {
			float[] p = { mo.getX(), mo.getY() };
			displayMatrix.mapPoints(p);
			int color = mo == selectedMO ? sl.colorMapPinSelected : sl.colorMapPinNormal;
			pin.setColorFilter(new LightingColorFilter(0, color));
			// The pin's tip is at the bottom middle.
			pin.setBounds((int) p[0] - pinSize / 2, (int) p[1] - pinSize, (int) p[0] + pinSize / 2, (int) p[1]);
			pin.draw(canvas);
		}
	}

	private void selectRoom(MapRoomObject mo) {
		LogHelper.debug(TAG, "selectRoom(): " + mo);
		selectedMO = mo;
		invalidate();

		ExhibitorObject eo = appState.getExhibitorFromRoom(mo);
		if (eo == null) {
			title.setText(mo.getRoomFull());
			room.setText(mo.getRoom());
			logo.setVisibility(View.GONE);
			star.setVisibility(View.INVISIBLE);
			star.setTag(R.string.selected, 0);
			disclosure.setVisibility(View.INVISIBLE);
			return;
		}

		title.setText(eo.getTitle());
		room.setText(mo.getRoomFull());
		ImageHelper.setImageToView(eo.getMiniLogo(), eo.getLogo(), null, logo,
				appState.getDip(60), appState.getDip(40), -1, true, appState);
		star.setVisibility(appState.getSL().isUseHideExhibitorStars() ? View.INVISIBLE : View.VISIBLE);
		if (appState.exhibitorIsInFavorites(eo)) {
			star.setBackgroundDrawable(appState.getStarSelected());
			star.setTag(R.string.selected, 1);
		} else {
			star.setBackgroundDrawable(appState.getStar());
			star.setTag(R.string.selected, 0);
		}
		// MapMain opens the exhibitor page only for exhibitors with a logo.
		disclosure.setVisibility(eo.getLogo().length() != 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The room whose pin is within a pin's size of the tap, nearest first.
	 */
	private MapRoomObject roomAt(float x, float y) {
		MapRoomObject nearest = null;
		float nearestDist = pinSize;
		for (MapRoomObject mo : rooms) {
			float[] p = { mo.getX(), mo.getY() };
			displayMatrix.mapPoints(p);
			// Measured to the middle of the pin, which stands above its tip.
			float dist = (float) Math.hypot(p[0] - x, p[1] - pinSize / 2f - y);
			if (dist < nearestDist) {
				nearestDist = dist;
				nearest = mo;
			}
		}
		return nearest;
	}

	/**
	 * Animates scale and the map point in the middle of the view to the targets.
	 */
	private void zoomTo(final float targetScale, final float targetX, final float targetY) {
		final float startScale = getScale();
		final float[] start = toImagePoint(getWidth() / 2f, getHeight() / 2f);
		final long startTime = System.currentTimeMillis();

		post(new Runnable() {
			@Override
			public void run() {
				double t = Math.min(ZOOM_DURATION, System.currentTimeMillis() - startTime);
				float scale = (float) easing.easeOut(t, startScale, targetScale - startScale, ZOOM_DURATION);
				float x = (float) easing.easeOut(t, start[0], targetX - start[0], ZOOM_DURATION);
				float y = (float) easing.easeOut(t, start[1], targetY - start[1], ZOOM_DURATION);
				centerOn(Math.max(1f, Math.min(MAX_ZOOM, scale)), x, y);
				if (t < ZOOM_DURATION) post(this);
			}
		});
	}

	/**
	 * Shows the map at scale with the map point (x, y) in the middle of the view, as far as the
	 * map's edges allow.
	 */
	private void centerOn(float scale, float x, float y) {
		float[] p = { x, y };
		baseMatrix.mapPoints(p);
		suppMatrix.reset();
		suppMatrix.postScale(scale, scale);
		suppMatrix.postTranslate(getWidth() / 2f - p[0] * scale, getHeight() / 2f - p[1] * scale);
		applyMatrix();
	}

	private float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private float[] toImagePoint(float x, float y) {
		float[] p = { x, y };
		Matrix inverse = new Matrix();
		displayMatrix.invert(inverse);
		inverse.mapPoints(p);
		return p;
	}

	/**
	 * Fits the bitmap into the view, keeping its ratio, centred.
	 */
	private void fitBitmap() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || getHeight() == 0) return;

		float bw = d.getIntrinsicWidth();
		float bh = d.getIntrinsicHeight();
		float scale = Math.min(getWidth() / bw, getHeight() / bh);
		baseMatrix.reset();
		baseMatrix.postScale(scale, scale);
		baseMatrix.postTranslate((getWidth() - bw * scale) / 2f, (getHeight() - bh * scale) / 2f);
		applyMatrix();
	}

	/**
	 * Keeps the map filling the view where it is larger than the view and centred where it is
	 * smaller, then shows it.
	 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null) return;

		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		displayMatrix.mapRect(rect);

		float dx = 0;
		float dy = 0;
		if (rect.width() <= getWidth()) dx = (getWidth() - rect.width()) / 2f - rect.left;
		else if (rect.left > 0) dx = -rect.left;
		else if (rect.right < getWidth()) dx = getWidth() - rect.right;
		if (rect.height() <= getHeight()) dy = (getHeight() - rect.height()) / 2f - rect.top;
		else if (rect.top > 0) dy = -rect.top;
		else if (rect.bottom < getHeight()) dy = getHeight() - rect.bottom;

		suppMatrix.postTranslate(dx, dy);
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		setImageMatrix(displayMatrix);
	}
}
