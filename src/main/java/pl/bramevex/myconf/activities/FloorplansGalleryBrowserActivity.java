/*
 * Shows the floorplan gallery for the current congress. onCreate loads the floorplan items
 * synchronously through loadFloorplans and passes them, with index 0 selected, to a new
 * FloorplansFragment tagged "retained". loadFloorplans also records in AppPreferences whether the
 * floorplan's items have any attachments. It holds the congress database read lock from opening to
 * closing the database. The menu, the back handling and the isActive flag follow the other
 * BaseActivity screens.
 */
package pl.bramevex.myconf.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import base.BaseActivity;

import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;

import config.AppPreferences;
import config.SessionState;

import database.DatabaseHelper;

import entities.Floorplan;

import floorplans.FloorplanDao;
import floorplans.FloorplanItem;

import fragments.FloorplansFragment;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import locking.DatabaseLocks;

import pl.bramevex.myconf.R;

public class FloorplansGalleryBrowserActivity extends BaseActivity {

    private Floorplan floorplanRecord;
	private int selectedIndex;
    private int floorplanId;
	/**
	 * Assigned by loadFloorplans and also returned by it. The field and the return value are the
	 * same list.
	 */
	ArrayList<FloorplanItem> floorplanList;
	ProgressBar progressBar;
	
	private FloorplansFragment galleryFragment, retainedGallery;
	
	/**
	 * Runs on the caller's thread, which is the main thread when called from onCreate. If the DAO
	 * finds no floorplan for the congress code, floorplanList is returned unchanged and the
	 * attachments flag is left as it was.
	 */
	public ArrayList<FloorplanItem> loadFloorplans() {
	
		SessionState session = getSession();
		ReentrantReadWriteLock globalLock = DatabaseLocks.getLock(session.getCongress().getDatabaseName());
        ReentrantReadWriteLock.ReadLock dbLock = globalLock.readLock();
        dbLock.lock();
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(this, session.getCongress().getDatabaseName());
		SQLiteDatabase db = dbHelper.open();
		
		floorplanRecord = FloorplanDao.getFloorplan(this, session.getCongress().getCode(), db);
		
		if (floorplanRecord != null) {
	        floorplanId = floorplanRecord.getId();
	        floorplanList = FloorplanDao.getFloorplanItems(this, floorplanId, db);
	        
	        // The items are queried again here just to collect their attachments.
	        ArrayList<?> floorplanAttachments = FloorplanDao.getAttachments(
	        		FloorplanDao.getFloorplanItems(this, floorplanRecord.getId(), db));
	        
	        // A null or empty attachment list stores FALSE; at least one attachment stores TRUE.
	        if (floorplanAttachments != null && floorplanAttachments.size() > 0) {
	        	AppPreferences.setAttachmentsAvailable(this, Boolean.TRUE);
	        } else {
	        	AppPreferences.setAttachmentsAvailable(this, Boolean.FALSE);
	        }
		}
		
		dbHelper.close();
		dbLock.unlock();
        
        	
		return floorplanList;
	}

		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.floorplan_gallery_browser);
		
		String screenTitle = getString(R.string.floorplans);
    	super.setupActionBar(screenTitle, R.drawable.map_black);
		
		// The list was just created empty, so the isEmpty check below always passes in onCreate.
		floorplanList = new ArrayList<FloorplanItem>();
		progressBar = findViewById(R.id.floorplanLoadProgress);
		
		selectedIndex = 0;
		
        FragmentManager fragmentManager = getSupportFragmentManager();
        // If a tagged fragment survived recreation, the floorplans are still loaded but no new
        // fragment is created and nothing is passed to the existing one.
        retainedGallery = (FloorplansFragment) fragmentManager.findFragmentByTag("retained");

		
		if (floorplanList.isEmpty()) {
			progressBar.setVisibility(ProgressBar.VISIBLE);
			floorplanList = loadFloorplans();
			
			if (retainedGallery == null) {
				galleryFragment = FloorplansFragment.newInstance(floorplanList, selectedIndex, this);
				// commitAllowingStateLoss lets the commit happen even after the state has been
				// saved, at the cost of losing the transaction if the state is restored.
				fragmentManager.beginTransaction().replace(R.id.floorplanTabContainer, galleryFragment, "retained").commitAllowingStateLoss();
				getSupportFragmentManager().executePendingTransactions();
			}
			progressBar.setVisibility(ProgressBar.GONE);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		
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
		
		// A back press with an open drawer only closes the drawer.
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
			
			// With an empty back stack, the agenda is started. Unlike the business cards screen,
			// CLEAR_TOP is not set.
			if (sm.getBackStackEntryCount() == 0) {
				Intent intent = new Intent(this.getApplicationContext(), AgendaSherlockFragmentActivity.class);
				intent.putExtra(BaseActivity.CONGRESS_ID_EXTRA, getSession().getCongressId());
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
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
			
			// congressSwitched and the cancelled notifications mark the congress change before
			// this screen finishes.
			congressSwitched = true;
			notificationManager.cancelAll();
			
			finish();
			
			break;
			
		case R.id.menu_email_us:
	        	
        	Toast.makeText(getApplicationContext(), getString(R.string.opening_email_client), Toast.LENGTH_SHORT).show();
        	
        	openEmailClient();
        	
        	break;
			
		case R.id.menu_open_mobyconf:
			
			try {
	        	// A missing handler for the support URL is only logged.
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
			// The app's string resource fields are passed so AboutLibraries can find the library
			// metadata.
			new LibsBuilder()
				.withLicenseShown(true)
				.withVersionShown(true)
				.withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
				.withFields(R.string.class.getFields())
				.start(this);
			
			break;
		}
		
		// Every item, handled or not, reports itself as consumed.
		return true;
	}
	
    @Override
    protected void onPause() {
    	// isActive tracks whether this screen is in the foreground.
    	isActive = false;
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	isActive = true;
    	
    	super.onResume();
    }
}
