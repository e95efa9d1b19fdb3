package com.aldadex.general.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.customtabs.CustomTabsIntent;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.helper.chromeCustomTabs.CustomTabsHelper;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Pushable;
import com.aldadex.general.slidingMenu.SlidingMenuActivity;
import com.aldadex.general.webBrowser.WebBrowser;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Address;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.joda.time.DateTime;

/**
 * Application class that holds app-wide helpers for dialogs, intents, vCards, schedule days, the
 * sliding menu and local-push settings.
 */
public class Global extends MultiDexApplication {
    /**
     * Labels for click events. toString returns the display text, not the constant name.
     */
    public enum GAClickName {
        HOME("Home"),
        PROGRAM("Program"),
        INFO("Info"),
        EXHIBITOR("Exhibitor"),
        MY_EVENT("My Meeting"),
        MAP("Map"),
        CME("CME"),
        SPEAKER("Speakers"),
        ABSTRACTS("Abstracts"),
        ATTENDERS("Attenders"),
        SPLASH("Splash"),
        BECAME_ACTIVE("Became Active"),
        SLIDING_MENU("Sliding Menu"),
        PROJECT("Project"),
        SPONSOR("Sponsor"),
        CPUP("CPUP"),
        ACTA("ACTA"),
        PATIENT("Patient");

        private final String text;

        GAClickName(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private SettingsList sl;
    private boolean hasPhoneSupport;
    private AlertDialog dialog;

    // Show an attender
    public void showAttender(final NameObject attenderObject, final SlidingMenuActivity act) {
        synchronized (this) {
            LogHelper.debug("Global", "showAttender(): " + attenderObject.getId());

            // Check if we have phone support
            TelephonyManager tMgr = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            // This only ever clears hasPhoneSupport. When there is no TelephonyManager, the field
            // keeps its previous value.
            if (tMgr != null) {
                int phoneType = tMgr.getPhoneType();
                if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                    hasPhoneSupport = false;
                }
            }

            AlertDialog.Builder ab = new AlertDialog.Builder(act);

            LayoutInflater flater = act.getLayoutInflater();

            @SuppressLint("InflateParams") View titleView = flater.inflate(R.layout.dialog_attender, null);

            // Adjust layout
            {
                // Calculate minimum width for the dialog
                int minimumWidth = getScreenPixelsX();
                // The minimum width is 90% of the screen width, capped at 1000 px. For example, a
                // 1080 px screen gives 972, and a 1440 px screen gives 1296, which is capped to
                // 1000.
                if ((double) minimumWidth * 0.9 > 1000) {
                    minimumWidth = 1000;
                } else {
                    minimumWidth = (int) ((double) getScreenPixelsX() * 0.9);
                }
                titleView.setMinimumWidth(minimumWidth);

                // Cancel-button
                final Button cancelButton = (Button) titleView.findViewById(R.id.dialog_attender_cancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The listener reads the dialog field when clicked, so it closes whichever
                        // dialog the latest showAttender call created.
                        dialog.dismiss();
                    }
                });

                // Title
                String title = attenderObject.getFirstLastName();
                TextView titleTextView = (TextView) titleView.findViewById(R.id.dialog_attender_title);
                titleTextView.setText(title);

                // Extra info (institution, tel, email)
                String extraInfo = "";
                if (attenderObject.getInstitution().length() > 0) {
                    extraInfo += attenderObject.getInstitution() + "\n";
                }

                // Tel-button
                final Button telButton = (Button) titleView.findViewById(R.id.dialog_attender_tel);
                if (attenderObject.getPhone().length() > 0) {
                    final String phone = attenderObject.getPhone();
                    extraInfo += phone + "\n";
                    if (hasPhoneSupport) {
                        telButton.setVisibility(View.VISIBLE);
                        telButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                boolean hasPermission = act.hasPermission("android.permission.CALL_PHONE");
                                LogHelper.debug("Call, has permission: ", "" + hasPermission);
                                // Hide the dialog
                                dialog.hide();

                                // The number is trimmed before it goes into the tel URI.
                                // ACTION_DIAL only opens the dialer and does not place the call.
                                String uri = "tel:" + phone.trim();
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                                act.startActivity(intent);
                            }
                        });
                    } else {
                        telButton.setVisibility(View.GONE);
                    }
                } else {
                    telButton.setVisibility(View.GONE);
                }

                // Email-button
                final Button emailButton = (Button) titleView.findViewById(R.id.dialog_attender_email);

                if (attenderObject.getEmail().length() > 0) {
                    final String email = attenderObject.getEmail();
                    extraInfo += email + "\n";
                    emailButton.setVisibility(View.VISIBLE);
                    emailButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            emailIntent.setType("message/rfc822");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                            emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n" + getString(R.string.sent_through));
                            try {
                                act.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                            } catch (ActivityNotFoundException ex) {
                                Toast.makeText(act, getString(R.string.no_installed_email_client), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    emailButton.setVisibility(View.GONE);
                }

                // Add-contact-button
                final Button addContactButton = (Button) titleView.findViewById(R.id.dialog_attender_add_contact);
                boolean shouldShowAddContact = false;
                // The add-contact button needs a first name, a phone or an email. A last name or
                // institution alone does not show it.
                if (attenderObject.getFirstName().length() > 0 || attenderObject.getPhone().length() > 0 || attenderObject.getEmail().length() > 0) {
                    shouldShowAddContact = true;
                }
                // These are copied into locals so the anonymous listener can capture them. They
                // are read once, when the dialog is built, not at click time.
                String email = attenderObject.getEmail();
                String phone = attenderObject.getPhone();
                String name = attenderObject.getFirstLastName();
                String eInfo = attenderObject.geteInfo();
                String city = attenderObject.getCity();
                String company = attenderObject.getCompany();
                // The contact's job title is filled from the institution, not from a separate
                // field.
                String job_title = attenderObject.getInstitution();
                if (shouldShowAddContact) {
                    addContactButton.setVisibility(View.VISIBLE);
                    addContactButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_INSERT);
                            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

                            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
                            intent.putExtra(ContactsContract.Intents.Insert.POSTAL, city);
                            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, company);
                            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, job_title);

                            intent.putExtra(ContactsContract.Intents.Insert.NOTES, eInfo);

                            // Close the activity after contact is saved
                            if (Build.VERSION.SDK_INT > 14) {
                                intent.putExtra("finishActivityOnSaveCompleted", true);
                            }
                            act.startActivity(intent);
                        }
                    });
                } else {
                    addContactButton.setVisibility(View.GONE);
                }

                cancelButton.setBackgroundColor(sl.colorCellButtonBack);
                telButton.setBackgroundColor(sl.colorCellButtonBack);
                emailButton.setBackgroundColor(sl.colorCellButtonBack);
                addContactButton.setBackgroundColor(sl.colorCellButtonBack);

                cancelButton.setTextColor(sl.colorCellButtonFront);
                telButton.setTextColor(sl.colorCellButtonFront);
                emailButton.setTextColor(sl.colorCellButtonFront);
                addContactButton.setTextColor(sl.colorCellButtonFront);

                final TextView textView = (TextView) titleView.findViewById(R.id.dialog_attender_message);
                textView.setText(extraInfo);
            }
            dialog = ab.create();

            // Set the custom view without padding
            dialog.setView(titleView, 0, 0, 0, 0);

            // Set background to transparent
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.show();
        }
    }

    /**
     * Returns true when no TelephonyManager is available, and false only for PHONE_TYPE_NONE.
     */
    public boolean deviceCanMakeCalls() {
        // Check if we have phone support
        TelephonyManager tMgr = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tMgr != null) {
            int phoneType = tMgr.getPhoneType();
            return phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }
        return true;
    }

    /**
     * Converts dp to pixels, rounding to the nearest whole pixel. For example, 30 dp at density
     * 1.5 gives 45.5, which becomes 45; at density 0.75 it gives 22.5 + 0.5, which becomes 23.
     */
    public int getDip(int input) {
        float dp = input * getBaseContext().getResources().getDisplayMetrics().density;
        return (int) (dp + 0.5f);
    }


    /* RELATED VCARD
    ===========================================================*/
    public void addPersonToContacts(NameObject personObject, Activity act) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        intent.putExtra(ContactsContract.Intents.Insert.NAME, personObject.getFirstLastName());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, personObject.getPhone());
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, personObject.getEmail());
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, personObject.getCity());
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, personObject.getCompany());
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, personObject.getInstitution());

        intent.putExtra(ContactsContract.Intents.Insert.NOTES, personObject.geteInfo());

        // Close the activity after contact is saved
        if (Build.VERSION.SDK_INT > 14) {
            intent.putExtra("finishActivityOnSaveCompleted", true);
        }
        act.startActivity(intent);
    }

    public void sendMail(String email, Activity act) {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        try {
            act.startActivity(Intent.createChooser(intent, "Skicka mail..."));
        }
        catch (ActivityNotFoundException ex) {
            // The chooser title and the no-client message here are fixed Swedish strings, not
            // resources.
            Toast.makeText(act, "Det finns ingen email-klient installerad.", Toast.LENGTH_SHORT).show();
        }
    }

    public void makeCall(String tel, Activity act) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            String uri = "tel:" + tel.trim();
            intent.setData(Uri.parse(uri));
            act.startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            Toast.makeText(act, R.string.es_could_not_make_the_call, Toast.LENGTH_SHORT).show();
        }
    }

    public void openBrowser(String url, String title, Activity act) {
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }
        final SettingsList sl = getSL();
        {
            // A Chrome custom tab is used only when the setting is on and some installed package
            // supports custom tabs. Otherwise the in-app WebBrowser is started with "url" and
            // "title" extras.
            if (sl.isUseChromeCustomTab()) {
                if (CustomTabsHelper.getPackageNameToUse(act) != null) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    // Color of navigation bar
                    builder.setToolbarColor(sl.colorNavigationBarBack);
                    builder.setShowTitle(true);
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.launchUrl(act, Uri.parse(url));
                } else {
                    Intent webIntent = new Intent(Global.this, WebBrowser.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", title);
                    webIntent.putExtras(bundle);
                    act.startActivity(webIntent);
                }
            } else {
                Intent webIntent = new Intent(Global.this, WebBrowser.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("title", title);
                webIntent.putExtras(bundle);
                act.startActivity(webIntent);
            }
        }
    }

    public void openVCardString(String vCardString, Activity act) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);


        // The vCard text is passed inline as a base64 data URI, so no file is written.
        String base64String = "data:text/x-vcard;base64," + Base64.encodeToString(vCardString.getBytes(), Base64.DEFAULT);
        intent.setDataAndType(Uri.parse(base64String), "text/x-vcard");
        act.startActivity(intent);
    }

    public NameObject parseVCardString(String vCardString) {
        LogHelper.debug("Global", "parseVCardString()");
        // Only the first card in the string is used; any further cards are ignored.
        VCard vcard = Ezvcard.parse(vCardString).first();
        LogHelper.debug("Global", "vcard: " + vcard);
        LogHelper.debug("Global", "vcard.getStructuredName(): " + vcard.getStructuredName());

        String first = "";
        String last = "";
        String organisation = "";
        String tel = null;
        String email = "";
        String address = null;

        if (vcard.getStructuredName() != null) {
            first = vcard.getStructuredName().getGiven();
            last = vcard.getStructuredName().getFamily();
        } else {
            // With no structured name, the formatted name is split at the first space. For
            // example, "Anna Maria Berg" gives first "Anna" and last "Maria Berg". A single word
            // becomes the first name only.
            String fullName = vcard.getFormattedName().getValue();
            if (fullName.split(" ").length > 1) {
                first = fullName.split(" ")[0].trim();
                last = fullName.replace(first, "").trim();
            } else {
                first = fullName.trim();
            }
        }
        if (vcard.getOrganization() != null) {
            // Only the first ORG value is taken; further units are ignored.
            organisation = (String) vcard.getOrganization().getValues().get(0);
        }


        if (vcard.getTelephoneNumbers().size() > 0) {
            // The phone is taken from the first number's text. If that is null, it falls back to
            // the number in its tel URI, and then to the first URL of the card.
            tel = vcard.getTelephoneNumbers().get(0).getText();
            if (tel == null) {
                tel = vcard.getTelephoneNumbers().get(0).getUri().getNumber();
            }

            LogHelper.debug("Global", "tel: " + tel);
            if (tel == null) {
                if (vcard.getUrls().size() > 0) {
                    if (vcard.getUrls().get(0) != null) {
                        tel = vcard.getUrls().get(0).getValue();
                    }
                }
            }
        }

        if (vcard.getEmails() != null && vcard.getEmails().size() > 0) {
            email = vcard.getEmails().get(0).getValue();
        }

        // We just use the entire address
        if (vcard.getAddresses().size() > 0) {
            Address addressObject = vcard.getAddresses().get(0);
            address = addressObject.getStreetAddress();
            if (address == null) {
                address = addressObject.getLocality();
            } else {
                address += " " + addressObject.getLocality();
            }
            LogHelper.debug("Global", "StreetAddress: " + address);
        }

        LogHelper.debug("Global", "first: " + first);
        LogHelper.debug("Global", "last: " + last);
        LogHelper.debug("Global", "organisation: " + organisation);
        LogHelper.debug("Global", "tel: " + tel);
        LogHelper.debug("Global", "email: " + email);
        LogHelper.debug("Global", "address: " + address);


        // Null fields are skipped. The method returns null only when every field is null. The
        // empty-string defaults count as info.
        boolean containsAnyInfo = false;
        NameObject nameObject = new NameObject();
        if (first != null) {
            nameObject.setFirstName(first);
            containsAnyInfo = true;
        }
        if (last != null) {
            nameObject.setLastName(last);
            containsAnyInfo = true;
        }
        if (organisation != null) {
            nameObject.setInstitution(organisation);
            containsAnyInfo = true;
        }
        if (tel != null) {
            nameObject.setPhone(tel);
            containsAnyInfo = true;
        }
        if (email != null) {
            nameObject.setEmail(email);
            containsAnyInfo = true;
        }
        if (address != null) {
            nameObject.setCity(address);
            containsAnyInfo = true;
        }
        return containsAnyInfo ? nameObject : null;
    }


    /* HELP FUNCTIONS
    ===========================================================*/
    public ArrayList<String> getDayStringsLongToSchedule(String memberNumber) {
        ArrayList<String> daysToReturn = new ArrayList<String>();
        final SettingsList sl = getSL(memberNumber);
        DateTime startDate = sl.getStartDateDate();
        DateTime endDate = sl.getEndDateDate();

        // Day names follow the device locale. The first letter is upper-cased afterwards, so
        // "måndag, 3 maj" becomes "Måndag, 3 maj".
        String format = "EEEE, d MMM"; // Eg "måndag, 3 maj".
        if (sl.isUseUSTimeSettings()) {
            format = "EEEE MMMMM d";
        }
        LogHelper.debug("Global", "startDate: " + startDate.toString(format));
        LogHelper.debug("Global", "endDate: " + endDate.toString(format));
        // Both end dates are included: Monday to Wednesday gives 3 entries. If the end is before
        // the start, the list is empty.
        while (startDate.isBefore(endDate) || startDate.isEqual(endDate)) {
            String day =  startDate.toString(format);
            daysToReturn.add(day.substring(0, 1).toUpperCase() + day.substring(1));
            startDate = startDate.plusDays(1);
        }
        return daysToReturn;
    }

    public ArrayList<String> getDayStringsToSchedule(String memberNumber) {
        ArrayList<String> daysToReturn = new ArrayList<String>();
        DateTime startDate = getSL(memberNumber).getStartDateDate();
        DateTime endDate = getSL(memberNumber).getEndDateDate();

        LogHelper.debug("Global", "startDate: " + startDate.toString("EEEE"));
        LogHelper.debug("Global", "endDate: " + endDate.toString("EEEE"));
        // Weekday names only, in the device locale. Unlike the long form, these are not
        // capitalised. The end date is included.
        while (startDate.isBefore(endDate) || startDate.isEqual(endDate)) {
            daysToReturn.add(startDate.toString("EEEE"));
            startDate = startDate.plusDays(1);
        }
        return daysToReturn;
    }

    /* SLIDING MENU
    ===========================================================*/
    public SlidingMenu addSlidingMenuToActivity(final SlidingMenuActivity act) {


        // The menu slides in from the right and opens only from a touch near the screen edge. It
        // is attached to the whole window, so the action bar moves with the content.
        SlidingMenu sm = new SlidingMenu(this);

        sm.setMode(SlidingMenu.RIGHT);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        sm.setFadeDegree(0.35f);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            @Override
            public void onOpened() {
                LogHelper.debug("Global", "Sliding menu did open");
                // Every opening of the menu is logged as a SLIDING_MENU event.
                addEvent(GAClickName.SLIDING_MENU, "didOpen", "Slide");
            }
        });
        sm.attachToActivity(act, SlidingMenu.SLIDING_WINDOW);
        populateSlidingMenu(sm, act);
        return sm;
    }

    public void populateSlidingMenu(SlidingMenu sm, final SlidingMenuActivity act) {
        // Nothing to populate without a sliding menu
        if (sm == null)
            return;

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.burger_menu, null);
        SlideMenuConfig slideMenuConfig = getSlideMenuConfig(getProjectName());
        // Sliding menu header
        final ArrayList<HomeButton> headMenuButtons = slideMenuConfig.getTopMenu();

        final SettingsList sl = getSL();
        {
            // Set background color of whole header
            RelativeLayout mainMenuContainerHolder = (RelativeLayout) v.findViewById(R.id.sliding_menu_header_buttons_layout_holder);
            int colorSlidingMenuHeaderBackground = sl.colorSlidingMenuHeaderBackground;
            mainMenuContainerHolder.setBackgroundColor(colorSlidingMenuHeaderBackground);
            LinearLayout menuContainerHolder = (LinearLayout) v.findViewById(R.id.sliding_menu_header_buttons_layout);
            menuContainerHolder.removeAllViews();
            // The weight sum is 1 and each header button gets weight 1/size, so the buttons share
            // the row equally. For example, 4 buttons get 0.25 each. With an empty top menu the
            // loop never runs, so there is no division by zero.
            menuContainerHolder.setWeightSum(1);

            int colorSlidingMenuHeaderFront = sl.colorSlidingMenuHeaderFront;
            // A multiply of 0 wipes the icon's RGB and the add value supplies the header front
            // color. Every icon is therefore drawn in that single color, with its alpha kept.
            final LightingColorFilter filter = new LightingColorFilter(0x000000, colorSlidingMenuHeaderFront);

            final View.OnClickListener homeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeButton hb = (HomeButton) v.getTag();
                    LogHelper.debug("Global", "click on: " + hb.getLocalizedText());
                    // 1. Go to the home activity first
                    Intent homeButtonIntent = new Intent(act, ConferenceHomeActivity.class);
                    // Clear the activities above an existing home activity
                    homeButtonIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    act.startActivity(homeButtonIntent);

                    // 2. Click on the other button after
                    homeButtonOnClick(new Pushable(hb), act, GAClickName.SLIDING_MENU);
                }
            };

            final View.OnClickListener itemClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeButton hb = (HomeButton) v.getTag();
                    LogHelper.debug("Global", "click on: " + hb.getLocalizedText());
                    homeButtonOnClick(new Pushable(hb), act, GAClickName.SLIDING_MENU);
                }
            };


            int colorSlidingMenuHeaderFront2 = sl.colorSlidingMenuHeaderFront;
            for (final HomeButton hb : headMenuButtons) {

                View homeButton = inflater.inflate(R.layout.burger_menu_header, null);

                TextView headerText = (TextView) homeButton.findViewById(R.id.sliding_header_text);
                ImageView headerImage = (ImageView) homeButton.findViewById(R.id.sliding_header_image);

                headerText.setText(hb.getLocalizedText());
                headerText.setTextColor(colorSlidingMenuHeaderFront2);

                if (hb.getForegroundImage().length() > 0) {
                    headerImage.setVisibility(View.VISIBLE);

                    // Header icons are scaled down to 30 x 30 dp and then tinted with the header
                    // filter.
                    Bitmap iconBitmap = getBitmapFromStringWithoutDefaultAndScaleDown(hb.getForegroundImage(), getProjectName(), getDip(30), getDip(30), 1);

                    headerImage.setImageBitmap(iconBitmap);
                    headerImage.getDrawable().setColorFilter(filter);
                } else {
                    headerImage.setVisibility(View.GONE);
                }

                homeButton.setTag(hb);
                homeButton.setOnClickListener(itemClickListener);

                // Each header button gets an equal share of the row width.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f / headMenuButtons.size());
                homeButton.setLayoutParams(layoutParams);
                menuContainerHolder.addView(homeButton);
            }

            sm.setMenu(v);


            ArrayList<HomeButton> menuButtons = new ArrayList<HomeButton>();

            // My event subMenu
            final ArrayList<HomeButton> subMenu = slideMenuConfig.getMyEventMenu();
            for (final HomeButton hb : subMenu) {
                // This flag is set on the config's own HomeButton objects, so it stays set after
                // this method returns. My-event items always come before the main menu items.
                hb.setHeadSlideMenu(true);
                menuButtons.add(hb);
            }
            // Main menu
            final ArrayList<HomeButton> mainMenuButtons = slideMenuConfig.getMainMenu();
            for (final HomeButton hb : mainMenuButtons) {
                menuButtons.add(hb);
            }

            final RelativeLayout footerLayout = (RelativeLayout) v.findViewById(R.id.slidingMenuFooterLayout);
            final ListView listView = (ListView) v.findViewById(R.id.sliding_menu_list_view);
            listView.setAdapter(new SlidingMenuAdapter(act, R.id.aboutHomeButton, menuButtons, homeClickListener, itemClickListener));

            int colorSlidingMenuMainBackground = sl.colorSlidingMenuMainBackground;
            listView.setBackgroundColor(colorSlidingMenuMainBackground);
            footerLayout.setBackgroundColor(colorSlidingMenuMainBackground);
            final ImageView image = (ImageView) v.findViewById(R.id.slidingMenuFooterImage);
            // The footer image is sized to 200 x 50 dp and is hidden when the named image is not
            // found.
            ImageHelper.setImageToViewWithHideIfNotFound(slideMenuConfig.getBottomImageName(), "", image, getDip(200), getDip(50), this);
        }
    }

    /**
     * Never throws. IOExceptions are printed and any other exception is dropped, so callers cannot
     * tell whether the write succeeded.
     */
    private synchronized void saveFileToDisk(String path, Object toStore) {
        try {
            try {
                FileOutputStream fos = getFileOutputStream(path);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(toStore);
                oos.flush();
                oos.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Returns null when the file cannot be read or the stored class is unknown, so callers must
     * handle null.
     */
    private synchronized Object readFileFromDisk(String path) {
        Object readObject = null;
        try {
            FileInputStream fis = getFileInputStream(path);
            ObjectInputStream ois = new ObjectInputStream(fis);
            readObject = ois.readObject();
            ois.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        return readObject;
    }

    /* LOCAL PUSH
    ===========================================================*/
    public synchronized boolean getUseLocalPush() {
        // The preference file and the key are both "use_local_push". The value defaults to false
        // when it was never set.
        return getApplicationContext().getSharedPreferences("use_local_push", Context.MODE_WORLD_WRITEABLE).getBoolean("use_local_push", false);
    }

    public synchronized void setUseLocalPush(boolean useLocalPush, String memberNumber) {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("use_local_push", Context.MODE_WORLD_WRITEABLE).edit();
        editor.putBoolean("use_local_push", useLocalPush);
        // commit writes synchronously, so the stored flag is updated before reminders are added or
        // removed.
        editor.commit();
        // Add or remove the reminders of the favourites
        if (useLocalPush) {
            addRemindersFromFavourites();
        } else {
            removeRemindersFromFavourites();
        }
    }

    public synchronized ArrayList<ExhibitorObject> getSettingsList(String memberNumber) {
        ArrayList<ExhibitorObject> settings = new ArrayList<ExhibitorObject>();
        // Returns an empty list when internal push is disabled for the event. Otherwise it holds
        // the single local-push toggle entry.
        if (getSL(memberNumber).isUseInternalPushForEvent()) {
            ExhibitorObject localPushObject = new ExhibitorObject();
            localPushObject.setType("useLocalPush");
            localPushObject.setTitle("Anv\u00e4nd p\u00e5minnelser");
            localPushObject.setE_info("L\u00e4gger till en p\u00e5minnelse 5 minuter innan varje favoriserat event");
            settings.add(localPushObject);
        }
        return settings;
    }

}
