/*
 * Hosts FloorplanGridFragment, created with newInstance(false) and tagged "retained", inside the
 * shared BaseActivity frame. On recreation, the fragment found by that tag is reused, so it is
 * never added twice. The menu, the drawer-aware back key that returns to the agenda, and the
 * isActive flag match the other floorplan and business card screens.
 */
package pl.bramevex.myconf.activities;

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

import fragments.FloorplanGridFragment;

import pl.bramevex.myconf.R;

public class FloorplansGallerySherlockActivity extends BaseActivity {

	private FloorplanGridFragment galleryFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.floorplans_gallery_sherlock_view_model);
		
		String screenTitle = getString(R.string.floorplans);
    	super.setupActionBar(screenTitle, R.drawable.map_black);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
        // The tag lookup returns the fragment kept across a configuration change, or null on first
        // launch.
        galleryFragment = (FloorplanGridFragment) fragmentManager.findFragmentByTag("retained");

		if (galleryFragment == null) {
			galleryFragment = FloorplanGridFragment.newInstance(false);
			fragmentManager.beginTransaction().replace(R.id.floorplan_model_container, galleryFragment, "retained").commit();
			// The pending commit runs at once, so the fragment is in place before onCreate
			// returns.
			fragmentManager.executePendingTransactions();
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		
		// The menu variant depends on whether the session has a main menu.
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
		
		// An open drawer is closed first and the key is consumed there.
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
			
			// An empty fragment back stack means there is nothing left to pop, so the agenda is
			// opened for the session's congress and this screen finishes.
			if (sm.getBackStackEntryCount() == 0) {
				
				int cachedCongressId = getSession().getCongressId();
				Intent main = new Intent(this.getApplicationContext(), AgendaSherlockFragmentActivity.class);
				main.putExtra(BaseActivity.CONGRESS_ID_EXTRA, cachedCongressId);
				main.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(main);
				finish();
			}
    	}
    	
    	return super.onKeyDown(keyCode, event);
	}
	
    // MENU ITEMS HANDLERS
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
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
			
			// The congress change is flagged and all notifications are cleared before finishing.
			congressSwitched = true;
			notificationManager.cancelAll();
			
			finish();
			
			break;
			
		case R.id.menu_email_us:
	        	
        	Toast.makeText(getApplicationContext(), getString(R.string.opening_email_client), Toast.LENGTH_SHORT).show();
        	
        	openEmailClient();
        	
        	break;
			
		case R.id.menu_open_mobyconf:
			
			// If no activity can open the support URL, the error is only logged.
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
			// All R.string fields are handed to AboutLibraries for its library lookup.
			new LibsBuilder()
				.withLicenseShown(true)
				.withVersionShown(true)
				.withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
				.withFields(R.string.class.getFields())
				.start(this);
			
			break;
		}
		
		// Returns true for every menu item.
		return true;
	}
	
    @Override
    protected void onPause() {
    	// isActive is false while paused and set again before super.onResume.
    	isActive = false;
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	isActive = true;
    	
    	super.onResume();
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    // Only delegates, so fragment state is saved by the framework.
	    super.onSaveInstanceState(outState);
	}
}
