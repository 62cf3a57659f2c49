/*
 * Settings screen with a spinner of the game's languages, a check box to reset the nickname, and
 * buttons that open external pages or the licenses screen. onCreate builds the spinner from the
 * comma-separated codes in the game.languajes property. onChange reads the same property again to
 * map the chosen position back to a code, so both walks must keep the same order. onChange then
 * switches the app locale, resets the nickname if asked, reloads the questions and closes the
 * screen.
 */
package es.av.quizPlatform.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import es.av.quizPlatform.ctrl.QuestionsCtrl;
import es.av.quizPlatform.util.Configuration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class ConfigurationActivity extends QuizPlatformActivity implements AdapterView.OnItemSelectedListener
{
    private static String LANGUAGE_SPANISH = "es";
    private static String LANGUAGE_ENGLISH = "en";
    private static String LANGUAGE_PORTUGUESE = "pt";
    private static String LANGUAGE_ITALIAN = "it";
    private static String LANGUAGE_FRENCH = "fr";
    private static String LANGUAGE_GERMAN = "de";
    private static String LANGUAGE_RUSSIAN = "ru";
    private static String LANGUAGE_KOREAN = "ko";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_configuration);
        this.setBackground(R.id.scrollParent);

        
        Spinner spinner = (Spinner)this.findViewById(R.id.spinnerLanguages);

        List<String> list = new ArrayList<String>();
        // Only the language part of the current locale is compared, so en matches whatever the
        // region.
        String savedLocale = this.getResources().getConfiguration().locale.getLanguage();
        
        String languages = Configuration.getInstance().getPropertyValue("game.languajes");
        // Each code is shown through the string resource language_<code>, and the entry matching
        // the current locale is preselected. With codes es,en,pt and an English locale the
        // selection is index 1; with no match it stays 0.
        int contador = 0;
        int selectedIndex = 0;
        StringTokenizer tokenizer = new StringTokenizer(languages, ",");
		while(tokenizer.hasMoreElements())
        {
            String language = tokenizer.nextToken();
    		int id = Configuration.getInstance().getActivityReference().getResources().getIdentifier("language_" + language, "string", Configuration.getInstance().getActivityReference().getPackageName());            
            String finalDesc = Configuration.getInstance().getActivityReference().getString(id);
    		list.add(finalDesc);
    		
    		if(savedLocale.equalsIgnoreCase(language))
    		{
    			selectedIndex = contador;
    		}
    		contador++;
        }
        
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setSelection(selectedIndex);
        spinner.setOnItemSelectedListener(this);
        
        CheckBox checkBox = (CheckBox)this.findViewById(R.id.resetNicknameCheckBox);
        // The label shows the current nickname so the player sees what a reset will clear.
        checkBox.setText(this.getString(R.string.reset_nickname) + " (" + Configuration.getInstance().getNickName() + ")");
    }

    
    /**
     * Choosing an item does nothing by itself; the choice is applied only when onChange runs.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
    
    }


    public void onNothingSelected(AdapterView<?> parent) 
    {

    }
    
    
    public void onChange(View v)
    {
    	Spinner spinner = (Spinner)this.findViewById(R.id.spinnerLanguages);
    	int position = spinner.getSelectedItemPosition();
    	String languages = Configuration.getInstance().getPropertyValue("game.languajes");
        // Walks the codes in the same order as onCreate, and the code at the spinner's position is
        // the one applied.
        int contador = 0;
        String selectedLanguage = null; 
        StringTokenizer tokenizer = new StringTokenizer(languages, ",");
		while(tokenizer.hasMoreElements())
        {
            String language = tokenizer.nextToken();
            if(contador == position)
            {
            	selectedLanguage = language;
            }
            contador++;
        }

        // The new locale is set on the application's resources, so strings loaded afterwards,
        // including the reloaded questions, use the chosen language.
        Resources res = this.getApplicationContext().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();
        conf.locale = new Locale(selectedLanguage.toLowerCase());
        res.updateConfiguration(conf, dm);
    	
            
        
        
    	//Reset nickname checkbox
        CheckBox checkBox = (CheckBox)this.findViewById(R.id.resetNicknameCheckBox);
    	// Resetting deletes the stored nickname and uid, with commit writing synchronously. It
    	// then creates and stores a new uid and clears the nickname.
    	if(checkBox.isChecked())
    	{
            SharedPreferences prefs = getSharedPreferences("PRIVATE_CONFIG", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("CATALOG_NICKNAME");
            editor.remove("CATALOG_UID");
            editor.commit();
    		Configuration.getInstance().setNewUid();
    		Configuration.getInstance().setNickName(null);
    	}

    	// Questions are reloaded after the locale update. A failure is shown instead of the
    	// success toast, and the screen stays open.
    	try
    	{
    		QuestionsCtrl.getInstance().load();
    	}
    	catch(Exception e)
    	{
    		Toast.makeText(this.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
    		return;
    	}

    	Toast.makeText(this.getApplicationContext(), this.getString(R.string.configuration_applied), Toast.LENGTH_LONG).show();
    	finish();
    }

    /**
     * Closes without applying anything.
     */
    public void onCancel(View v)
    {
    	finish();
    }
    
    
    /**
     * Opens the page with ACTION_VIEW; startActivity throws ActivityNotFoundException when no
     * installed app can handle the URI.
     */
    public void onFacebook(View v)
    {
    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/pages/Sample-Trivia-Page/000000000000000"));
    	startActivity(i);
    }
    
    
	public void onMoreApps(View v) 
    {
    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
    	startActivity(i);
    }    
    
    /**
     * Opens the licenses screen inside the app.
     */
    public void onLicenses(View v) 
    {
    	Intent intent = new Intent(this, LicenseGeneralActivity.class);
    	startActivity(intent);
    }
    
    public void onGameSoccer(View v)
    {
    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=es.av.quizSoccer.activity"));
    	startActivity(i);
    }
    
    
    public void onGameKits(View v)
    {
    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=es.av.quizKit.activity"));
    	startActivity(i);
    }

    public void onGamePlayers(View v)
    {
    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=es.av.quizPlayers.activity"));
    	startActivity(i);
    }

    public void onGameFlags(View v)
    {
    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=es.av.quizFlags.activity"));
    	startActivity(i);
    }


    
}
