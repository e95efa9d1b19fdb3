/*
 * Applies the navigation bar colors from the settings list held by the global app state to the
 * action bar, its menu items, the search view and the overflow button. Most tinting uses a
 * LightingColorFilter with multiply 0 and add equal to the color, so every pixel takes that RGB
 * while keeping its alpha; colorMenuItem uses PorterDuff SRC_ATOP instead. Colors are read fresh
 * on each call, and no state is shared apart from TAG. colorMenu tints the items at once but
 * defers overflow tinting by posting it to the home view, and both search helpers walk the view
 * tree depth-first.
 */
package com.aldadex.general.actionBar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ActionBarHelper {
	private final static String TAG = "";


	/**
	 * Activities whose class name contains "ConferenceHomeActivity" use the home front color; all
	 * others use the normal front color.
	 */
	public static void setShareIconColor(Activity activity)
	{
		Global appState = Global.getAppState();
		SettingsList sl = appState.getSL();

		Drawable drawable = Helper.getDrawable(R.drawable.action_bar_share);
		int textColor = sl.colorNavigationBarFront;
		
		if (activity.getClass().getName().contains("ConferenceHomeActivity"))
			textColor = sl.colorHomeNavigationBarFront;
		
		// With multiply 0 and add textColor, a pixel of any RGB becomes exactly textColor's RGB,
		// so the share icon becomes a solid silhouette in that color.
		LightingColorFilter lightingColorFilter = new LightingColorFilter(0, textColor);
		drawable.setColorFilter(lightingColorFilter);
	}

	
	public static void setup(ActionBar actionBar, Activity activity)
	{
		Global appState = Global.getAppState();
		SettingsList sl = appState.getSL();
		
		// The background comes from the back color; only the up indicator below takes the front
		// color.
		actionBar.setBackgroundDrawable(new ColorDrawable(sl.colorNavigationBarBack));
		
		// The mask drops the alpha byte before formatting, so 0xFF3366CC logs as "#3366CC".
		LogHelper.debug(TAG, "setup(), colorNavigationBarFront: " + String.format("#%06X", (0xFFFFFF & sl.colorNavigationBarFront)));
		Drawable nav_back = Helper.getDrawable(R.drawable.nav_back);
		LightingColorFilter cf = new LightingColorFilter(0, sl.colorNavigationBarFront);
		nav_back.setColorFilter(cf);
		// The tinted nav_back drawable replaces the default up arrow.
		actionBar.setHomeAsUpIndicator(nav_back);
		
		// Pretend there is no hardware menu key so the overflow menu is always shown
		try {
			ViewConfiguration config = ViewConfiguration.get(activity);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null)
			{
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
		}
	}

	
	/**
	 * Colors both the title text and the icon of each top-level item; sub menus are not visited
	 * here.
	 */
	public static void setImageFilter(Menu menu, Activity activity)
	{
		Global appState = Global.getAppState();
		SettingsList sl = appState.getSL();

		int textColor = sl.colorNavigationBarFront;

		if (activity.getClass().getName().contains("ConferenceHomeActivity"))
			textColor = sl.colorHomeNavigationBarFront;
				
		Log.d(TAG, "setImageFilter, textColor: " + String.format("#%06X", (0xFFFFFF & textColor)));
		LightingColorFilter lightingColorFilter = new LightingColorFilter(0, textColor);
		
		for (int i = 0; i < menu.size(); i++)
		{
			MenuItem menuItem = menu.getItem(i);
			
			LogHelper.debug(TAG, "setImageFilter, menuItem.title(): " + menuItem.getTitle());
			
			// The span covers the whole title from 0 to its length, so every character takes
			// textColor.
			SpannableString s = new SpannableString(menuItem.getTitle());
			s.setSpan(new ForegroundColorSpan(textColor), 0, s.length(), 0);
			menuItem.setTitle(s);
			
			
			Drawable drawable = menuItem.getIcon();
			LogHelper.debug(TAG, "draw: " + drawable);

			// The language item keeps its own icon colors; items without an icon keep only the
			// recolored title.
			if (drawable != null && menuItem.getItemId() != R.id.action_choose_language)
			{
				LogHelper.debug(TAG, "setColorFilter");
				// mutate() gives this item its own drawable state, so the filter does not reach
				// other drawables loaded from the same resource.
				drawable.mutate();
				drawable.setColorFilter(lightingColorFilter);
				menuItem.setIcon(drawable);
			}
		}
	}
	
	/**
	 * Uses the normal front color only and does not check for the home activity the way
	 * setImageFilter does.
	 */
	public static void setImageFilterToSearchView(SearchView searchView, SlidingMenuActivity activity)
	{
		Global appState = Global.getAppState();
		SettingsList sl = appState.getSL();

		int textColor_Global = sl.colorNavigationBarFront;
		LightingColorFilter lightingColorFilter = new LightingColorFilter(0, textColor_Global);

		// Both the app's search_close_btn id and the appcompat one are listed, so whichever id the
		// inflated search view carries is tinted.
		int[] imageViewIds = {
				R.id.search_button, R.id.search_mag_icon, R.id.search_close_btn, 
				R.id.search_go_btn, R.id.search_voice_btn, android.support.v7.appcompat.R.id.search_close_btn
		};
				
		for (int id : imageViewIds) 
		{
		   ImageView imageView = (ImageView) searchView.findViewById(id);
		   Drawable drawable = imageView.getDrawable();
		   
		   LogHelper.debug("ActionBarHelper", "setImageFilterToSearchView, draw: " + drawable);
		   if (drawable != null)
		   {
			   drawable.mutate();
			   drawable.setColorFilter(lightingColorFilter);
			   imageView.setImageDrawable(drawable);
		   }
		}		
		
		// Resources.getDrawable builds these instances from shared constant state and they are
		// filtered without mutate(), so the filter applies to that shared state and not only to
		// views set here.
		Drawable backDrawable = activity.getResources().getDrawable(R.drawable.abc_back_arrow);
		backDrawable.setColorFilter(lightingColorFilter);
		
		
		Drawable[] drawables = 
		{ 
			activity.getResources().getDrawable(R.drawable.nav_back),
			activity.getResources().getDrawable(R.drawable.ic_menu_back),
			activity.getResources().getDrawable(R.drawable.abc_back_arrow),
		};

		for (Drawable drawableToFilter : drawables)
		{
			if (drawableToFilter != null)
				drawableToFilter.setColorFilter(lightingColorFilter);
		}

		
	    // The first check looks up the appcompat search_src_text id, and only when that view
	    // exists is its hint recolored.
	    if ( searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text) != null)
	    {
		   EditText editText = (EditText) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
		   editText.setHintTextColor(sl.colorNavigationBarFront);
	    }
		

		// This lookup uses the app's own search_src_text id, so it may find a different view than
		// the hint lookup above and is null-checked on its own.
		SearchView.SearchAutoComplete autoCompleteTextView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
		if (autoCompleteTextView != null)
			autoCompleteTextView.setBackgroundColor(sl.colorNavigationBarBack);

		
		// EditText and SearchAutoComplete are TextView subclasses, so the typed query text is
		// recolored here as well as any labels.
		Iterator<TextView> textViewIterator = findChildrenByClass(searchView, TextView.class).iterator();
		while (textViewIterator.hasNext())
		{
			TextView textView = textViewIterator.next();
			textView.setTextColor(sl.colorNavigationBarFront);
		}


	}
	
	
	
	
	
	/**
	 * Returns every descendant, at any depth, whose class is clazz or a subclass, in depth-first
	 * pre-order; viewGroup itself is never tested.
	 */
	public static <V extends View> Collection<V> findChildrenByClass(ViewGroup viewGroup, Class<V> clazz) 
	{
		return gatherChildrenByClass(viewGroup, clazz, new ArrayList<V>());
	}

	private static <V extends View> Collection<V> gatherChildrenByClass(ViewGroup viewGroup, Class<V> clazz, Collection<V> childrenFound) {

		for (int i = 0; i < viewGroup.getChildCount(); i++) 
		{
		  final View child = viewGroup.getChildAt(i);
		  
		  // A ViewGroup that matches is added and is also searched, so nested matches are
		  // collected too.
		  if (clazz.isAssignableFrom(child.getClass())) 
		  {
		      // The unchecked cast holds because isAssignableFrom has just been checked.
		      childrenFound.add((V)child);
		  }
		  
		  if (child instanceof ViewGroup) 
		  {
		      gatherChildrenByClass((ViewGroup) child, clazz, childrenFound);
		  }
		}

		return childrenFound;
	}	
	
	
	/**
	 * An alpha of 0 means the icons' alpha is left unchanged.
	 */
	public static void colorMenu(final Activity activity, Menu menu, int color)
	{
		colorMenu(activity, menu, color, 0);
	}
	public static void colorMenu(final Activity activity, Menu menu, int color, int alpha) 
	{
		int size = menu.size();
		
		for (int i = 0; i < size; i++)
		{
			MenuItem item = menu.getItem(i);
			
			colorMenuItem(item, color, alpha);
			
			// Only one level of sub menu is walked; items inside a sub menu's own sub menus are
			// not tinted.
			if (item.hasSubMenu())
			{
				SubMenu subMenu = item.getSubMenu();
				
				for (int n = 0; n < subMenu.size(); n++)
				{
					MenuItem subMenuItem = subMenu.getItem(n);
					colorMenuItem(subMenuItem, color, alpha);
				}
			}
		}
		
		// The overflow button may not be in the hierarchy yet, so coloring it is posted to the
		// home view's queue to run after the current pass. If the activity has no
		// android.R.id.home view, the overflow is not recolored.
		View home = activity.findViewById(android.R.id.home);
		if (home != null)
		{
			home.post(new Runnable() 
	        {
	            @Override
	            public void run() 
	            {
	            	ActionBarHelper.colorOverflow(activity, color, alpha);
	            }
	        });
		}
	}
	
	
	public static void colorMenuItem(MenuItem item, int color)
	{
		colorMenuItem(item, color, 0);
	}
	/**
	 * SRC_ATOP paints the color only where the icon is opaque, so the icon's shape is kept. An
	 * alpha from 1 to 255 is applied, while 0 or less leaves alpha alone.
	 */
	public static void colorMenuItem(MenuItem item, int color, int alpha)
	{
		Drawable drawable = item.getIcon();
		if (drawable != null)
		{
			drawable.mutate();
			drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			
			if (alpha > 0)
				drawable.setAlpha(alpha);
		}
	}
	
	
	public static void colorOverflow(Activity activity, int color)
	{
		colorOverflow(activity, color, 0);
	}
	/**
	 * The annotation lets setImageAlpha, added in API 16, pass lint behind the SDK check below.
	 */
	@SuppressLint("NewApi")
	public static void colorOverflow(Activity activity, int color, int alpha)
	{
		ImageButton overflow = getOverflowMenu(activity);
		if(overflow != null)
		{
			// ImageView.setColorFilter(int) uses SRC_ATOP, so the overflow dots keep their shape
			// and take the color.
			overflow.setColorFilter(color);

			if (alpha > 0)
			{
				if (Build.VERSION.SDK_INT >= 16)
					overflow.setImageAlpha(alpha);
				else
					overflow.setAlpha(alpha);
			}
		}
	}
	
	
	/**
	 * The varargs parameter exists only for recursion, and callers pass nothing. The search starts
	 * at the framework "action_bar" view, or the root view if that id is unknown or no view carries
	 * it. It returns the
	 * first ImageButton whose simple class name is "OverflowMenuButton", depth-first, or null.
	 */
	private static ImageButton getOverflowMenu(Activity activity, ViewGroup... v) 
	{     
	    ViewGroup vg = v != null && v.length != 0 ? v[0] : null;

	    if(vg == null) 
	    {
	        int actionBarId = activity.getResources().getIdentifier("action_bar", "id", "android");
	        if (actionBarId != 0)
	            vg = (ViewGroup) activity.findViewById(actionBarId);
	        if (vg == null)
	            vg = (ViewGroup) activity.findViewById(android.R.id.content).getRootView();
	    }

	    int count = vg.getChildCount();
	    ImageButton overflow = null;

	    for(int i = 0; i < count; i++) 
	    {
	        View child = vg.getChildAt(i);
	        String cls = child.getClass().getSimpleName();
	        
	        // Matching goes by simple class name, because the overflow button's class is not
	        // referenced directly.
	        if (child instanceof ImageButton && cls.equals("OverflowMenuButton"))
	            overflow = (ImageButton) child;
	        else if (child instanceof ViewGroup)
	            overflow = getOverflowMenu(activity, (ViewGroup)child);

	        // The first match ends the scan, including matches returned from deeper recursion.
	        if(overflow != null)
	            break;
	    }

	    return overflow;
	}	
	
}
