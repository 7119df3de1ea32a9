/*
 * Main screen that lists the clipboard services as on/off switches and keeps their state in the
 * "sPrefs" preferences. onCreate builds the list from loadData; each tap flips a switch, stores it
 * under the service's name and may reset the copy-action preference. Whenever the screen starts it
 * stops a running ClipboardMonitor, and when it finishes with at least one service switched on it
 * broadcasts a start action. onResume fetches the language list again whenever the preferred
 * translation language differs from the one recorded in "translate_config".
 */
package com.brabetro.app.BrabeTro.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brabetro.app.BrabeTro.R;
import com.brabetro.app.BrabeTro.adapter.ListViewAdapter;
import com.brabetro.app.BrabeTro.http.HttpHandlerTranslate;
import com.brabetro.app.BrabeTro.object.HttpInfoRequest;
import com.brabetro.app.BrabeTro.object.ListLanguages;
import com.brabetro.app.BrabeTro.object.ServiceApplication;
import com.brabetro.app.BrabeTro.preferences.PreferencesActivity;
import com.brabetro.app.BrabeTro.service.ClipboardMonitor;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements ListView.OnItemClickListener{

    private static final String TAG = "MainActivity";

    /**
     * Holds one boolean per service, keyed by the name passed last to each ServiceApplication in
     * loadData; onPause and onItemClick read and write the same keys.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Rows in display order, filled by loadData before the adapter is created.
     */
    private ArrayList<ServiceApplication> services;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_2);

        Log.d(TAG, "onCreate");

        //Start preferences
        mSharedPreferences = getSharedPreferences("sPrefs", MODE_PRIVATE);

        loadData();
        ListViewAdapter adapter = new ListViewAdapter(this, services);

        //Create the instance of ListView
        ListView lvItems = (ListView) findViewById(R.id.lvItems);
        lvItems.setAdapter(adapter);
        lvItems.setOnItemClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d(TAG, "onStart");

        // Opening or returning to this screen stops a running monitor; onPause broadcasts the
        // start action when the screen finishes.
        if (isServiceRunning(ClipboardMonitor.class)){
            Log.d(TAG, "Parando el servicio");
            //Stop ClipboardMonitor
            Intent stopService = new Intent(this, ClipboardMonitor.class);
            stopService(stopService);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        Log.d(TAG, "onResume");

        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to the device's language code, such as "es", when no preference is set.
        String language = defaultPreferences.getString(getString(R.string.translation_language_default_preference_key), Locale.getDefault().getLanguage());

        SharedPreferences mSharedPreferencesCf = getSharedPreferences("translate_config", MODE_PRIVATE);
        String languageConfig = mSharedPreferencesCf.getString("translation_language_default_config_key", "");

        // An unset config value is the empty string, so with no recorded language any non-empty
        // language code starts a fetch.
        if (!language.equals(languageConfig)){
            getListLanguage(language);
        }
    }

    @Override
    protected void onPause(){

        Log.d(TAG, "onPause");

        // Only a finishing activity broadcasts, so rotation or opening Settings does not; the
        // seven keys checked are the service names from loadData, and one true value is enough.
        if (isFinishing() && (mSharedPreferences.getBoolean("Translate", false) || mSharedPreferences.getBoolean("Define", false) || mSharedPreferences.getBoolean("Map", false)
                || mSharedPreferences.getBoolean("Wikipedia", false) || mSharedPreferences.getBoolean("Browser", false) || mSharedPreferences.getBoolean("Call", false) ||
                mSharedPreferences.getBoolean("Share", false)))
        {
            //Start ClipboardMonitor Service
            Intent i = new Intent("com.brabetro.app.BrabeTro.start");
            sendBroadcast(i);
        }

        super.onPause();
    }

    @Override
    protected void onStop(){
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        Log.d(TAG, "onRestart");
    }

    @Override
    protected void onDestroy(){
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.preferences, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){

        switch (menuItem.getItemId()) {
            case R.id.itemShare:
                Intent iSendShare = new Intent();
                iSendShare.setAction(Intent.ACTION_SEND);
                iSendShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.label_message_share));
                iSendShare.setType("text/plain");
                // An implicit ACTION_SEND of plain text; the system resolves which app receives
                // the label_message_share string.
                startActivity(iSendShare);
                break;
            case R.id.itemSettings:
                Intent iSettings = new Intent(this, PreferencesActivity.class);
                startActivity(iSettings);
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }

        // Share and Settings report the item as handled; other items go to the superclass.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //Get the single SwitchCompat on the whole list
        SwitchCompat sw = (SwitchCompat) view.findViewById((int) id);

        //Change its switch state
        sw.setChecked(!sw.isChecked());

        //Get the name of Application service
        String service = ((ServiceApplication) parent.getItemAtPosition(position)).getNameService();

        //Set the value of service
        SharedPreferences.Editor mSharedEditor = mSharedPreferences.edit();
        // The new switch state is stored under the service's name, such as "Define", the key
        // onPause checks.
        mSharedEditor.putBoolean(service, sw.isChecked());
        mSharedEditor.apply(); //Commit

        //Check for copy action to go menu choice
        SharedPreferences mDefaultPref = PreferenceManager.getDefaultSharedPreferences(this);
        String mCopyAction = mDefaultPref.getString(getString(R.string.copy_action_text_preference_key), "menu");

        // If the copy action names this service, for example "define" after tapping Define, it is
        // set back to "menu" whether the switch went on or off.
        if (mCopyAction.equalsIgnoreCase(service)){
            SharedPreferences.Editor mDefaultEditor = mDefaultPref.edit();
            mDefaultEditor.putString(getString(R.string.copy_action_text_preference_key), "menu");
            mDefaultEditor.apply(); //Commit
        }
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares class names over all running services the system reports; the loop stops at the
        // first match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void loadData(){
        // A new list on each call; the order here is the order on screen.
        services = new ArrayList<ServiceApplication>();
        services.add(new ServiceApplication(R.id.switch_btn_translate, getString(R.string.label_service_translate), R.drawable.oval_icon_translate, "Translate"));
        services.add(new ServiceApplication(R.id.switch_btn_define, getString(R.string.label_service_dictionary), R.drawable.oval_icon_dictionary, "Define"));
        services.add(new ServiceApplication(R.id.switch_btn_wikipedia, getString(R.string.label_service_wikipedia), R.drawable.oval_icon_wikipedia, "Wikipedia"));
        services.add(new ServiceApplication(R.id.switch_btn_map, getString(R.string.label_service_map), R.drawable.oval_icon_map, "Map"));
        services.add(new ServiceApplication(R.id.switch_btn_browser, getString(R.string.label_service_browser), R.drawable.oval_icon_url, "Browser"));
        services.add(new ServiceApplication(R.id.switch_btn_share, getString(R.string.label_service_share), R.drawable.oval_icon_share, "Share"));

        // The Call row is added only on devices with telephony, so the list has six or seven rows.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)){
            services.add(new ServiceApplication(R.id.switch_btn_call, getString(R.string.label_service_call), R.drawable.oval_icon_call, "Call"));
        }
    }

    /**
     * Fetches the language list for the given code and saves it through ListLanguages; onInit is
     * empty, so no loading view is shown.
     */
    private void getListLanguage(final String language){
        new HttpHandlerTranslate(){
            @Override
            public void onInit(){
            }

            @Override
            public void onResponse(String pResult){
                Log.d(TAG, "PostExecute Request");
                final ListLanguages mListLanguages = new ListLanguages(getApplicationContext());

                // The response is HTML-decoded before being handed on as JSON, so entities such as
                // "&amp;" become "&".
                Spanned mSpanned  = Html.fromHtml(pResult);
                String result = mSpanned.toString();

                Log.d(TAG, "Result: " + result);
                // The language code that was requested is passed along with the decoded JSON.
                mListLanguages.saveFromJson(result, language);

            }

            @Override
            public HttpInfoRequest getHttpInfoRequest(){
                Log.d(TAG, "Execute Request");
                String host = "https://translate.google.com/";
                String apiTranslate = "translate_a/l";
                String method   = "POST";
                // The language goes in the hl parameter, for example "hl=es", appended without URL
                // encoding.
                String query = "client=translate&alpha=1&ie=UTF-8&oe=UTF-8&hl=" + language;

                return new HttpInfoRequest(host, apiTranslate, query, method, "");
            }
        }.execute();
    }
}
