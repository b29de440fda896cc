/*
 * Hosts BcardsFragment inside the shared BaseActivity frame: action bar, options menu, drawer and
 * isActive flag. On recreation, the fragment already registered under the tag "retainedBcardsList"
 * is reused rather than added again. The back key first closes an open drawer. When the fragment
 * back stack is empty, back returns to the agenda screen for the current congress. Menu items open
 * other screens, most of them carrying the session's congress id.
 */
package pl.bramevex.myconf.activities;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import base.BaseActivity;

import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;

import fragments.BcardsFragment;

import pl.bramevex.myconf.R;

public class BcardsFragmentActivity extends BaseActivity {
    private BcardsFragment bcardsFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	// Results with either of these two request codes are not forwarded to BaseActivity's
    	// handler; every other code is.
    	if (requestCode != 16842751
    			&& requestCode != 49374) {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.bcards_fragment_layout);
    	
    	String screenTitle = getString(R.string.exchange_information);
    	super.setupActionBar(screenTitle, R.drawable.qpass_black);
    	
    	FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change the FragmentManager still holds the fragment under this
        // tag, so the lookup prevents a duplicate.
        bcardsFragment = (BcardsFragment) fragmentManager.findFragmentByTag("retainedBcardsList");
        
        if (bcardsFragment == null) {
        	bcardsFragment = new BcardsFragment();
            fragmentManager.beginTransaction().replace(R.id.bcards_fragment_container, bcardsFragment, "retainedBcardsList").commit();
            // This runs the commit at once, so the fragment is attached before onCreate returns.
            fragmentManager.executePendingTransactions();
        }
    	
        // The switch-events menu item uses this to cancel all notifications.
        notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        isActive = true;
    }
    
    // INITIALISE OPTIONS MENU
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		
		// Sessions without a main menu get the dialogs variant of the menu.
		if (!getSession().hasMainMenu()) {
			menuInflater.inflate(R.menu.mainview_menu_dialogs, menu);
		} else {
			menuInflater.inflate(R.menu.mainview_menu, menu);
		}
		
		return true;
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		if (this.drawerLayout != null) {
    			boolean isDrawer = this.drawerPane != null;
            	if(isDrawer && this.drawerLayout.isDrawerOpen(drawerPane)) {
            		this.drawerLayout.closeDrawer(drawerPane);
            		return true;
            	}
            }
    		
    		// With nothing left on the back stack, go back to the agenda.
			FragmentManager sm = getSupportFragmentManager();
			
			// CLEAR_TOP removes the activities above an existing agenda instance instead of
			// stacking a new one on top of them.
			if (sm.getBackStackEntryCount() == 0) {
				Intent intent = new Intent(this.getApplicationContext(), AgendaSherlockFragmentActivity.class);
				intent.putExtra(BaseActivity.CONGRESS_ID_EXTRA, getSession().getCongressId());
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
				finish();
			}
    	}
    	
    	return super.onKeyDown(keyCode, event);
    }
    
    // MENU ITEMS HANDLERS
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Returns true for every item, including ids not handled here.
		super.onOptionsItemSelected(item);
		
		switch(item.getItemId()) {
		
		case R.id.menu_preferences:
			
			Intent settings = new Intent(getApplicationContext(), Preferences.class);
			settings.putExtra(BaseActivity.CONGRESS_ID_EXTRA, getSession().getCongressId());
			startActivity(settings);
			
			break;

		case R.id.menu_switch_events:
			
			Intent in = new Intent(this.getApplicationContext(), CongressManager.class);
			startActivity(in);
			
			// The flag is set and notifications are cleared before finishing, so BaseActivity can
			// see that the congress is being changed.
			congressSwitched = true;
			notificationManager.cancelAll();
			
			finish();
			
			break;
			
		case R.id.menu_email_us:
        	
        	Toast.makeText(getApplicationContext(), getString(R.string.opening_email_client), Toast.LENGTH_SHORT).show();
        	
        	openEmailClient();
        	
        	break;
			
		case R.id.menu_open_mobyconf:
			
			// If no app can open the support URL, the error is only logged.
			try {
		    	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_support_mobyconf))));
			} catch (ActivityNotFoundException anfe) {
			  	anfe.printStackTrace();
			}
			
			break;
				
		case R.id.menu_about:
			
			Intent aboutMobyConf = new Intent(getApplicationContext(), AboutView.class);
			startActivity(aboutMobyConf);
			
			break;
			
		case R.id.menu_about_events:
			
			Intent congDescList = new Intent(this.getApplicationContext(), CongressDescriptionListView.class);
			congDescList.putExtra(BaseActivity.CONGRESS_ID_EXTRA, getSession().getCongressId());
			startActivity(congDescList);
			
			break;
			
		case R.id.menu_licenses:	
			// AboutLibraries reads library metadata from the app's string resources, so all
			// R.string fields are passed to it.
			new LibsBuilder()
				.withLicenseShown(true)
				.withVersionShown(true)
				.withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
				.withFields(R.string.class.getFields())
				.start(this);
			
			break;
		}
		
		return true;
	}

    @Override
    protected void onPause() {
    	// isActive is false while paused and true again on resume.
    	isActive = false;
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	isActive = true;
    	
    	super.onResume();
    }
}
