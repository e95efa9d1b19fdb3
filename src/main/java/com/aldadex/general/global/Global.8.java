package com.aldadex.general.global;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.widget.Toast;
import com.aldadex.general.R;
import com.aldadex.general.badgeListener.BadgeListener;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorScan.ExhibitorScanEditPerson;
import com.aldadex.general.exhibitorScan.ServerHelper.ExhibitorScanServerHelper;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.Holder;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.reminderService.ReminderHelper;
import com.aldadex.general.operation.Operation;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.quizwalk.QuizAnswer;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.google.gson.Gson;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

import org.joda.time.DateTime;

/**
 * Application-wide state. It caches lists and persists them as serialized files. Most methods lock
 * this instance, so file read-modify-write and list changes do not interleave.
 */
public class Global extends MultiDexApplication {

	protected Gson gson;
	private SettingsList sl;
	private BadgeListener badgeListener;
		
	// globala variabler för densitet
	private double xdpi;
	private int widthPixels;
	private int heightPixels;
	private double density;
		
	private HashSet<Integer> updatedSchemeIDs;
	private HashSet<Integer> updatedAuthorIDs;
	private HashSet<String> updatedExhibitorIDs;
	private HashSet<String> updatedExhibitorIDsWithLogo;
	
	private HashSet<Integer> schemeIds;
	
	private ArrayList<ExhibitorObject> exhibitorList;
	private ArrayList<ExhibitorObject> exhibitorFavoritesList;
	private ArrayList<ExhibitorObject> exhibitorsWithLogo;
	
	private ArrayList<Holder> favoritesList;
	
	public synchronized boolean writeFormsToDisk(ArrayList<FormSectionObject> list, String storageFileName)
	{
		try
		{
			try
			{
				String fileName;
				
				// A null name falls back to "formList.txt", the same default the reader uses.
				if (storageFileName != null)
					fileName = storageFileName;
				else 
					fileName = "formList.txt";
				
				FileOutputStream fos = getFileOutputStream(fileName);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(list);
                oos.flush();
                oos.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		} catch (Exception e)
        {
			e.printStackTrace();
			return false;
        }		
		return true;
	}
	
	/**
	 * Without a stored list, a shallow clone of originalArray is returned. The caller may reorder
	 * it freely, but its elements are shared with originalArray.
	 */
	public synchronized ArrayList<FormSectionObject> readSavedFormsFromDisk(String fileNameForReadFormsFromDisk, ArrayList<FormSectionObject> originalArray)
	{
		ArrayList<FormSectionObject> storedList = null;
		
		try
		{
			String fileName;
			
			if (fileNameForReadFormsFromDisk != null)
				fileName = fileNameForReadFormsFromDisk;
			else 
				fileName = "formList.txt";
			
			FileInputStream fos = getFileInputStream(fileName);
	        ObjectInputStream ois = new ObjectInputStream(fos);
	        storedList = (ArrayList<FormSectionObject>)ois.readObject();
	        ois.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
        if (storedList != null)
        {
        	return storedList;
        }
        else
        	return (ArrayList<FormSectionObject>)originalArray.clone();
	}

	public synchronized void setXDpi(double xdpi)
	{
		this.xdpi = xdpi;
	}
	
	public synchronized double getXDpi()
	{
		return this.xdpi;
	}
	
	public synchronized void setScreenPixelsY(int pixels)
	{
		this.heightPixels = pixels;
	}
	
	public synchronized int getScreenPixelsY()
	{
		int statusbarHeight = 0;
		
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusbarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		LogHelper.debug("Global", "statusbarHeight: " + statusbarHeight);
		
		// Subtracts the status bar from the full display height, e.g. 1920 - 63 = 1857. If the
		// platform dimension is not found, nothing is subtracted.
		return Resources.getSystem().getDisplayMetrics().heightPixels - statusbarHeight;
	}
	
	public synchronized void setScreenPixelsX(int pixels)
	{
		this.widthPixels = pixels;
	}
	
	public synchronized int getScreenPixelsX()
	{
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
	
	public double getScreenInches(Activity activity)
	{
	DisplayMetrics dm = new DisplayMetrics();
	activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	double x = 0, y = 0;

	int widthPixels = dm.widthPixels;
	int heightPixels = dm.heightPixels;

	int densityDpi = dm.densityDpi;
	// Width and height in inches give the diagonal. For example, 1080x1920 at 480 dpi gives 2.25
	// and 4.0, so sqrt(5.0625 + 16) ≈ 4.59.
	x = (double)widthPixels / (double)densityDpi;
	y = (double)heightPixels / densityDpi;

	double screenInches = Math.sqrt( Math.pow(x, 2) + Math.pow(y, 2) );
	return screenInches;
	}

	public synchronized double getDensity()
	{
		return this.density;
	}
	
	
	
	public synchronized void setDensity(double density)
	{
		this.density = density;
	}

	public void checkScheduleFavorites(String projectName)
	{
		synchronized (this)
		{
			// These calls fill the fields read below and must stay before the loop.
			loadFavoritesList();
			getAuthorFavoritesList();
			getUpdatedSchemeIDs();
			getUpdatedAuthorIDs();

			if(schemeIds != null)
			{
				boolean shouldWriteFavorites = false;
				HashSet<Integer> checkedSchemes = new HashSet<Integer>();

				SettingsList sl = getSL(projectName);

				// Changes are only looked for when updated notifications or local reminders are
				// on.
				if(sl.isUseUpdatedNotification() || (sl.isUseInternalPushForEvent() && getUseLocalPush()))
				{
					// checkedSchemes collects every current scheme id so stale ids can be pruned
					// afterwards.
					for (PdfObject pdf : getSchemeList(projectName))
					{
						checkedSchemes.add(pdf.getId());
						if (favoritesList != null)
						{
							for (int i = 0; i < favoritesList.size(); i++)
							{

								Holder temp = favoritesList.get(i);

								PdfObject tempPdf = getEventWithId(temp.getEventId());
								// loopa igenom alla schemas som lagts till som favorit, är de samma?
								if (tempPdf != null && pdf.equals(tempPdf))
								{
									if (!pdf.otherAttributesEqual(tempPdf))
									{
										shouldWriteFavorites = true;
										// denna fungerar inte, då den är likadan objektet i favoriter som i listan
										favoritesList.set(i, temp);
										if(getSL(projectName).isUseUpdatedNotification())
											updatedSchemeIDs.add(pdf.getId());

										// The old reminder is removed before a new one is added,
										// so a changed event never keeps two reminders.
										ReminderHelper.removeReminder(Global.this, pdf);
										if (getSL(projectName).isUseInternalPushForEvent() && getUseLocalPush())
										{
											ReminderHelper.addReminderPdf(Global.this, pdf);
										}
										// Stops after the first changed favorite for this scheme.
										break;
									}
								}
							}
						}
					}
				}

				// Drops ids of schemes no longer in the list. If the check above was skipped,
				// checkedSchemes is empty and every updated id is cleared.
				Iterator<Integer> updatedIterator = updatedSchemeIDs.iterator();
				while (updatedIterator.hasNext())
				{
					if(!checkedSchemes.contains(updatedIterator.next()))
					{
						updatedIterator.remove();
					}
				}

				if (shouldWriteFavorites)
				{
					saveFileToDisk("favorites.txt", favoritesList);
				}
			}
			// flag, behöver spara
			saveFileToDisk("updatedSchemeIDs.txt", updatedSchemeIDs);
			// Both sets are saved even when schemeIds is null, so the badge count reads the
			// persisted state.
			saveFileToDisk("updatedAuthorIDs.txt", updatedAuthorIDs);	

			if(badgeListener != null)
			{
				badgeListener.badgeNumberChanged();
			}
		}
	}

	public void checkExhibitorFavorites(String projectName)
	{
		synchronized (this)
		{
			// These calls fill the fields used below and must stay before the loop.
			getExhibitorFavoritesList();
			getExhibitorsWithLogo();
			getUpdatedExhibitorIDs();
			getUpdatedExhibitorIDsWithLogo();

			if(exhibitorList != null)
			{
				boolean shouldWriteExhibitors = false;
				HashSet<String> idCheck = new HashSet<String>();
				for (ExhibitorObject exhibitor : exhibitorList)
				{
					idCheck.add(exhibitor.getId());
					for (int i = 0; i < exhibitorFavoritesList.size(); i++)
					{
						ExhibitorObject temp = exhibitorFavoritesList.get(i);
						// jämför utställaren med de som läggs till som favorit

						if (exhibitor.equals(temp))
						{
							if (!exhibitor.otherAttributesEqual(temp))
							{
								shouldWriteExhibitors = true;
								// The fresh exhibitor replaces the stored favorite, so the saved
								// copy carries the new attributes.
								exhibitorFavoritesList.set(i, exhibitor);
								updatedExhibitorIDs.add(exhibitor.getId());

								break;
							}
						}
					}
					if(getSL(projectName).isUseUpdatedNotification())
					{
						// An exhibitor with a logo that is new to the list is added and flagged. A
						// known one is flagged only if its other attributes changed. An exhibitor
						// whose logo became empty is removed and unflagged.
						if(!exhibitorsWithLogo.contains(exhibitor) && exhibitor.getLogo().length() > 0 )
						{
							// add to exhibitorswithlogo
							updatedExhibitorIDsWithLogo.add(exhibitor.getId());
							exhibitorsWithLogo.add(exhibitor);
						}
						else if(exhibitorsWithLogo.contains(exhibitor) && exhibitor.getLogo().length() > 0)
						{
							// är något annat förändrat?
							int index = exhibitorsWithLogo.indexOf(exhibitor);

							ExhibitorObject temp = exhibitorsWithLogo.get(index);
							if(!exhibitor.otherAttributesEqual(temp))
							{
								exhibitorsWithLogo.set(index, exhibitor);
								updatedExhibitorIDsWithLogo.add(exhibitor.getId());
							}
						}
						else if(exhibitor.getLogo().length() == 0)
						{
							exhibitorsWithLogo.remove(exhibitor);
							updatedExhibitorIDsWithLogo.remove(exhibitor.getId());
						}
					}
				}

				Iterator<String> updatedIterator = updatedExhibitorIDs.iterator();
				while (updatedIterator.hasNext())
				{
					String s = updatedIterator.next();
					// Ids of exhibitors no longer listed are dropped from both updated sets.
					if(!idCheck.contains(s))
					{
						updatedIterator.remove();
						updatedExhibitorIDsWithLogo.remove(s);
					}
				}

				if (shouldWriteExhibitors)
				{
					saveFileToDisk("exhibitorsFavorites.txt", exhibitorFavoritesList);
				}
				saveFileToDisk("updatedExhibitorIDs.txt", updatedExhibitorIDs);
				saveFileToDisk("updatedExhibitorIDsWithLogo.txt", updatedExhibitorIDsWithLogo);	
				saveFileToDisk("exhibitorsWithLogo.txt", exhibitorsWithLogo);	
			}
			if(badgeListener != null)
			{
				badgeListener.badgeNumberChanged();
			}
		}
	}

	public synchronized void removeUpdatedFromSchedule(int schemeId)
	{
		getUpdatedSchemeIDs();
		updatedSchemeIDs.remove(schemeId);
		saveFileToDisk("updatedSchemeIDs.txt", updatedSchemeIDs);			
	}

	public synchronized void removeUpdatedFromExhibitors(String orgJsonString)
	{
		getUpdatedExhibitorIDs();
		getUpdatedExhibitorIDsWithLogo();
		updatedExhibitorIDs.remove(orgJsonString);
		// The id is removed from both updated sets, and both files are rewritten.
		updatedExhibitorIDsWithLogo.remove(orgJsonString);
		saveFileToDisk("updatedExhibitorIDs.txt", updatedExhibitorIDs);
		saveFileToDisk("updatedExhibitorIDsWithLogo.txt", updatedExhibitorIDsWithLogo);
	}

	public HashSet<Integer> getSelectedCategoriesIdNew(String projectName)
	{
		synchronized (this)
		{
			try
			{
				// A missing or unreadable file falls back to every category in the settings, so a
				// new install starts with everything selected.
				FileInputStream fis = getFileInputStream("selectedCategoriesNew.txt");
				ObjectInputStream ois = new ObjectInputStream(fis);
				HashSet<Integer> list = (HashSet<Integer>) ois.readObject();			
				ois.close();		
				return list;
			} catch (IOException e)
			{
				e.printStackTrace();

				// add all categories, om det inte gick
				SettingsList sl = getSL(projectName);
				ArrayList<Category> list;
				if (sl != null)
					list = sl.getCategoriesWithoutNotSpec();
				else
					list = new ArrayList<Category>();		
				HashSet<Integer> selection = new HashSet<Integer>();
				for (Category temp : list)
				{
					selection.add(temp.getId());
				}
				// With no settings the selection is empty, which isInFilter treats as match-all.
				return selection;
			} catch (ClassNotFoundException e)
			{
				e.printStackTrace();

				SettingsList sl = getSL(projectName);
				ArrayList<Category> list;
				if (sl != null)
					list = sl.getCategoriesWithoutNotSpec();
				else
					list = new ArrayList<Category>();		
				HashSet<Integer> selection = new HashSet<Integer>();
				for (Category temp : list)
				{
					selection.add(temp.getId());
				}
				return new HashSet<Integer>();
			}
		}
	}

	public synchronized boolean setSelectedCategoriesId(HashSet<Integer> selection)
	{
		try
		{
			try
			{
				FileOutputStream fos = getFileOutputStream("selectedCategoriesNew.txt");
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(selection);
				oos.flush();
				oos.close();		
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;		
	}
	
	public synchronized boolean addSelectedCategoriesId(int categoryId, String projectName)
	{
		// Read, modify and rewrite of the whole set all run under this instance's lock. If the
		// file is missing, the first write saves all categories plus this one.
		HashSet<Integer> selection = getSelectedCategoriesIdNew ( projectName);
		selection.add(categoryId);	
		try
		{
			try
			{
				FileOutputStream fos = getFileOutputStream("selectedCategoriesNew.txt");
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(selection);
				oos.flush();
				oos.close();		
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;		
	}
	
	public synchronized boolean removeSelectedCategoriesId(int categoryId, String projectName)
	{
		HashSet<Integer> selection = getSelectedCategoriesIdNew ( projectName);
		selection.remove(categoryId);
		try
		{
			try
			{
				FileOutputStream fos = getFileOutputStream("selectedCategoriesNew.txt");
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(selection);
				oos.flush();
				oos.close();		
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;		
	}
	
	public synchronized HashSet<String> getSelectedCategoriesLong()
	{
		try
		{
			FileInputStream fis = getFileInputStream("selectedCategories.txt");
			ObjectInputStream ois = new ObjectInputStream(fis);
			HashSet<String> list = (HashSet<String>) ois.readObject();			
			ois.close();		
			return list;
		} catch (IOException e)
		{
			e.printStackTrace();
			return new HashSet<String>();
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
			return new HashSet<String>();
		}
	}

	/**
	 * Maps the stored long category names to short names through the categories used in the
	 * schedule. Names used by no scheme produce no short name.
	 */
	public HashSet<String> getSelectedCategoriesShort(String projectName)
	{
		synchronized (this)
		{
			HashSet<String> selection = getSelectedCategoriesLong();
			HashSet<String> shortArray = new HashSet<String>();
			// loopa igenom alla kategorier
			for (PdfObject pdf : getSchemeList(projectName))
			{
				// för varje kategori, kontrollera namn i selection LONG
				for (Category c : pdf.getCategories())
				{
					if (selection.contains(c.getName()))
					{
						shortArray.add(c.getShortName());	
						// kolla om shortArray = selection => avbryt
						if (shortArray.size() == selection.size())
						{
							return shortArray;
						}
					}
				}
			}	
			return shortArray;
		}
	}

	public synchronized boolean writeSelectedCategories(HashSet<String> selection)
	{
		try
		{
			try
			{
				FileOutputStream fos = getFileOutputStream("selectedCategories.txt");
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(selection);
				oos.flush();
				oos.close();		
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean isInFilter(PdfObject obj)
	{
		synchronized (this)
		{
			// set med alla valda int
			HashSet<Integer> selection;
			// kolla om någon har en kategori med id -1, matchar allt

			if (obj.getCategories().size() != 0)
			{
				selection = this.getSelectedCategoriesIdNew(this.getProjectName());
				// loopar igenom alla kategorier hos pdf
				for (Category category : obj.getCategories())
				{
					// One category matches if nothing is selected, its id is negative, or its id
					// is selected. For example, selection {3} and categories {5, -1} give true
					// through -1.
					if (selection.size() == 0 || category.getId() < 0 ||
							selection.contains(category.getId()))
					{
						return true;
					}

				}
				return false;
			}
			else
			{
				return true;
			}
		}
	}	

	public void addRemindersFromFavourites()
	{
		synchronized (this)
		{
			SettingsList sl = getSL(getString(R.string.project_name));
			if (sl != null)
			{
				// Reminders are added only when settings exist and both internal push and local
				// push are enabled.
				if (sl.isUseInternalPushForEvent() && getUseLocalPush())
				{
					ArrayList<PdfObject> favorites = getFavoritesList();
					if (getFavoritesList() != null)
					{
						for (PdfObject pdf : favorites)
						{
							ReminderHelper.addReminderPdf(Global.this, pdf);
						}
					}
				}
			}
		}
	}

	public void removeRemindersFromFavourites()
	{
		synchronized (this)
		{
			if (getFavoritesList() != null)
			{
				for (PdfObject pdf : getFavoritesList())
				{
					ReminderHelper.removeReminder(Global.this, pdf);
				}
			}
		}
	}

	public void addFormRemindersFromFavourites()
	{
		synchronized (this)
		{
			String projectName = getString(R.string.project_name);
			SharedPreferences sp = getSharedPreferences();

			SettingsList sl = getSL(projectName);
			if (sl.isUseInternalPushForEventForm())
			{
				ArrayList<PdfObject> favorites = getFavoritesList();
				if (getFavoritesList() != null)
				{
					for (PdfObject pdf : favorites)
					{
						LogHelper.debug("Global", "addFormRemindersFromFavourites(): form_uploaded_form_event_" + pdf.getId());
						// Events whose form was already uploaded get no form reminder.
						if (!sp.getBoolean("form_uploaded_form_event_" + pdf.getId(), false))
							ReminderHelper.addReminderPdfForm(Global.this, pdf);
					}
				}
			}
		}
	}

	public void removeRemindersFromFavouritesForm()
	{
		synchronized (this)
		{
			if (getFavoritesList() != null)
			{
				for (PdfObject pdf : getFavoritesList())
				{
					ReminderHelper.removeReminderForm(Global.this, pdf);
				}
			}
		}
	}
	
	public void addRemindersFromOperations()
	{
		synchronized (this)
		{
			LogHelper.debug("Global", "addRemindersFromOperations()");
			SharedPreferences sp = getSharedPreferences();

			for (String s : sp.getAll().keySet())
			{
				// Each enabled key "OPERATION_USE_REMINDERS_X" pairs with "OPERATION_CONFIG_X",
				// e.g. suffix 12 reads "OPERATION_CONFIG_12". An empty string means no config is
				// stored.
				if (s.startsWith("OPERATION_USE_REMINDERS_"))
				{
					if (sp.getBoolean(s, false))
					{
						String jsonOperationConfig = sp.getString("OPERATION_CONFIG_" + s.replace("OPERATION_USE_REMINDERS_", ""), "");
						if (jsonOperationConfig.length() > 0)
						{
							OperationConfig op = gson.fromJson(jsonOperationConfig, OperationConfig.class);
							if (op != null)
							{
								for (Operation childOperation : op.getChoosedOperations())
								{
									childOperation.addRemindersFromOperationDate(new DateTime(op.getOperationDate()), op, Global.this);
								}
							}
						}
					}
				}
			}
		}		
	}
	
	public synchronized void addQuizWalkAnswer(QuizAnswer answer)
	{
		ArrayList<QuizAnswer> answers = getQuizWalkAnswers();
		// Answers are matched by equals. A matching answer is replaced in place, otherwise it is
		// appended, and the whole list is rewritten.
		int index = answers.indexOf(answer);
		if (index != -1)
			answers.set(index, answer);
		else
			answers.add(answer);
		
		saveFileToDisk("quiz_answers.txt", answers);
	}
	
	public synchronized ArrayList<QuizAnswer> getQuizWalkAnswers()
	{
		ArrayList<QuizAnswer> answers;
		Object obj = readFileFromDisk("quiz_answers.txt");
		if (obj != null)
		{			
			answers = (ArrayList<QuizAnswer>) obj;
		}
		else
		{
			answers = new ArrayList<QuizAnswer>();
		}
		
		// om nya svar, lägg till namn och email
		QuizAnswer firstAnswer = new QuizAnswer(QuizAnswer.FIRST_NAME_ID, "", getString(R.string.first_name) + "*:");
		// The required name and email entries are seeded only when the first-name entry is absent.
		// They are saved at once so later reads return the same entries.
		if (!answers.contains(firstAnswer))
		{
			QuizAnswer lastAnswer = new QuizAnswer(QuizAnswer.LAST_NAME_ID, "", getString(R.string.last_name) + "*:");			
			QuizAnswer email = new QuizAnswer(QuizAnswer.EMAIL_ID, "", getString(R.string.email) + "*:");
			firstAnswer.setRequired(true);
			lastAnswer.setRequired(true);
			email.setRequired(true);
			answers.add(firstAnswer);
			answers.add(lastAnswer);
			answers.add(email);
			saveFileToDisk("quiz_answers.txt", answers);
		}
		return answers;
	}
	
	public QuizAnswer getQuizWalkAnswer(String id)
	{
		synchronized (this)
		{		
			ArrayList<QuizAnswer> answers;
			// Reads the file directly without seeding, so it returns null before any answers were
			// saved.
			Object obj = readFileFromDisk("quiz_answers.txt");
			if (obj != null)
			{
				answers = (ArrayList<QuizAnswer>) obj;
			}
			else
				return null;
			for (QuizAnswer answer : answers)
			{
				if (answer.getId().equals(id))
					return answer;
			}
			return null;
		}
	}

	public synchronized void setBadgeListener(BadgeListener listener)
	{
		badgeListener = listener;
	}

	public synchronized void handleQRScan(int resultCode, String contents, SlidingMenuActivity smf, String projectName)
	{
		handleQRScan(resultCode, contents, smf, projectName, false);
	}
	
	public synchronized void handleQRScan(int resultCode, String contents, SlidingMenuActivity smf, String projectName, boolean isExhibitorScan)
	{
		if (contents != null && contents.length() > 0)
	    {
			LogHelper.debug("Global", "handleQRScan, content: " + contents + ", isUseExternalNameObjectId: " + getSL().isUseExternalNameObjectId());
			// kolla om vcard
			if (contents.contains("BEGIN:VCARD"))
			{
				NameObject nameObject = parseVCardString(contents);
				if (nameObject != null)
				{
					addNameObjectToQRScans(nameObject);
					showAttender(nameObject, smf);
				}
			}
				// kolla efter mejladress
			else if (contents.contains("@"))
			{
				sendMail(contents, smf);
			}
			// kolla om telefonnummer
			else if (contents.contains("tel:"))
			{
				makeCall(contents, smf);
			}
			// kolla om hemsida eller youtube
			else if (contents.startsWith("http://") || contents.startsWith("https://") || contents.startsWith("www."))
			{
				openBrowser(contents, "", smf);
			}
			else if (contents.contains("AIM:") || getSL().isUseExternalNameObjectId())
			{
				boolean externalId = getSL().isUseExternalNameObjectId();
				LogHelper.debug("Global", "handleQRScan, externalId: " + externalId);
				// Stays -1 when external-id mode matches without an "AIM:" prefix, so the match
				// then relies on the external id.
				int id = -1;
				if (contents.contains("AIM:"))
				{
					// Takes the text between "AIM:" and the last colon, e.g. "AIM:42:xyz" gives
					// "42". contents is replaced by that number so the external-id comparison
					// below uses it too.
					String strId = contents.substring(contents.indexOf("AIM:") + 4, contents.lastIndexOf(":"));
					id = Integer.parseInt(strId);
					contents = strId;
				}
				LogHelper.debug("Global", "AttenderId: " + id);

				// hämta attender som har ID = contents
				ArrayList<NameObject> nameObjects = getAttendersList("qr_objects.plist", projectName);
				NameObject attender = null;
				for (NameObject noTemp : nameObjects)
				{
					LogHelper.debug("Global", "handleQRScan, noTemp.getExternalId(): " + noTemp.getExternalId() + ", strId: " + contents);
					if ((externalId && noTemp.getExternalId().equals(contents)) || noTemp.getId() == id)
					{
						attender = noTemp;
						break;
					}
				}
				// An exhibitor scan of an unknown code still records a person, with a random id,
				// so it can be uploaded and edited.
				if (attender == null && isExhibitorScan)
				{
					attender = new NameObject();
					Random rand = new Random();
					attender.setId(rand.nextInt());
				}
				if (attender != null)
				{
					attender.setScanDate(new DateTime());
					if (isExhibitorScan)
					{
						addNameObjectToExhibitorQRScans(attender);
						
						// uploadPerson
						ExhibitorScanServerHelper.getInstance().uploadPersonToServer(attender, null, true);
						
						Intent intent = new Intent(Global.this, ExhibitorScanEditPerson.class);
						intent.putExtra("name_object", attender);
						smf.startActivity(intent);
					}
					else
					{
						addNameObjectToQRScans(attender);
						showAttender(attender, smf);	
					}
				}
			}
	    }
	    // annars, meddela om inget resultat
	    else if (resultCode == 0)
        {
        	Toast toast = Toast.makeText(this, "Inget resultat", Toast.LENGTH_LONG);
        	toast.show();
        }		
	}

}
