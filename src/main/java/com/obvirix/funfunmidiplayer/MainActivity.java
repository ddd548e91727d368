/*
 * Hosts the MIDI player's screen: a full-screen landscape layout where one file panel holds
 * several panels that replace one another (startup, tutorial, sample list, quick list, browse
 * list, options, PDS), and a TopView overlay shows playback. Navigation requests arrive as
 * Messages on m_hHandler, which TopView receives at construction. Each show method makes one panel
 * visible and records a view code in m_nCurrentView: 0 startup, 1 quick, 2 browse, 3 option, 4
 * PDS, 5 samples, 6 tutorial. playMIDI, back handling and the file-list message read that code to
 * pick the file source or the place to return to. Options are loaded in onCreate and saved on
 * pause and before the process is killed.
 */
package com.obvirix.funfunmidiplayer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obvirix.funfunmidioption.Option;
import com.obvirix.funfunmidioption.OptionControl;
import com.obvirix.funfunmidipds.PDSControl;

import java.io.File;

public class MainActivity extends Activity {
	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult matches on it to
	 * recognise the storage answer.
	 */
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	/**
	 * Both permissions are requested together in this order, so grantResults[0] in the result
	 * callback is the answer for READ_EXTERNAL_STORAGE.
	 */
	private static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/**
	 * Checkbox inflated into the first-run dialog; each of the three dialog buttons reads it to
	 * decide what to store under skipMessage.
	 */
	private CheckBox m_bDontShowAgain;

	private AdView m_AdView;

	TopView m_TopView;
	MainView m_MainView;
	FrameLayout m_CMainFrameView;
	LinearLayout m_CLinearLayoutFile;
	FrameLayout m_FrameLayoutStartup;
	LinearLayout m_LinearLayoutStartup;
	LinearLayout m_LinearLayoutTutorial;
	ListView m_SampleListView;
	SampleListViewControl m_SampleListViewControl;
	LinearLayout m_LinearLayoutQuick;
	ListView m_QuickListViewFolders;
	ListView m_QuickListViewFiles;
	QuickListViewControl m_QucikListViewControl;
	ListView m_BrowseListView;
	BrowseListViewControl m_BrowseListViewControl;
	LinearLayout m_LinearLayoutOption;
	FrameLayout m_FrameLayoutPDS;
	ImageView m_CImagaViewButton;

	StartupControl m_StartupControl;
	OptionControl m_OptionControl;
	TutorialControl m_TutorialControl;
	PDSControl m_PDSControl = null;

	ProgressDialog m_progressMIDIScan = null;
	/**
	 * When true, onBackPressed skips all panel navigation and goes straight to the double-press
	 * exit logic.
	 */
	boolean m_bIsDirectFile = false;
	/**
	 * View code of the last shown panel. showDisplayView leaves it unchanged, so after playback it
	 * still names the list the song came from.
	 */
	int m_nCurrentView = 0;
	/**
	 * Set by the first back press at an exit point and cleared by a delayed runnable 2000 ms
	 * later; a second press while it is set exits.
	 */
	boolean m_doubleBackToExitPressedOnce = false;

	/**
	 * Created by setCommunicationHandler and passed to TopView, so it must exist before TopView is
	 * constructed.
	 */
	Handler m_hHandler;

	SampleDownloader m_SampleDownloader = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or Android throws when the feature
		// is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		setContentView(R.layout.main);

		// Utility gets the context and resources before any later step in onCreate that calls into
		// it, such as loadImage for the banner and button.
		Utility.getInstance().setContext(this);
		Utility.getInstance().setResource(getResources());
		Option.getInstance().loadOption();
		// Must come before new TopView(...) below; otherwise TopView would be handed a null
		// handler.
		setCommunicationHandler();

        setBannerImage();
		setToGraphButtonOnList();
		addAds();
		m_CMainFrameView = findViewById(R.id.MainFrameLayout);
		m_CLinearLayoutFile = findViewById(R.id.LinearLayoutFile);
		m_TopView = new TopView(this, m_hHandler);
		// Playback calls such as playMIDI, postPause and restoreVolume all go to this MainView
		// owned by TopView.
		m_MainView = m_TopView.getMainView();
		m_FrameLayoutStartup = findViewById(R.id.layoutforstartup);
		m_LinearLayoutStartup = findViewById(R.id.viewStartup);
		m_LinearLayoutTutorial = findViewById(R.id.viewTutorial);
		m_SampleListView = findViewById(R.id.listViewSamples);
		m_LinearLayoutQuick = findViewById(R.id.layoutQuick);
		m_QuickListViewFolders = findViewById(R.id.listViewQuickFolders);
		m_QuickListViewFiles = findViewById(R.id.listViewQuickFiles);
		m_BrowseListView = findViewById(R.id.listViewBrowse);
		m_LinearLayoutOption = findViewById(R.id.viewOption);
		m_FrameLayoutPDS = findViewById(R.id.viewPDS);
		m_TutorialControl = new TutorialControl(this);
		m_StartupControl = new StartupControl(this);
		m_OptionControl = new OptionControl(this);

		m_PDSControl = new PDSControl(this);

		// TopView sits in the main frame on top of the file panels; the show methods hide it or
		// bring it forward.
		m_CMainFrameView.addView(m_TopView);
		m_SampleListViewControl = new SampleListViewControl(m_SampleListView);
		m_SampleListView.setOnItemClickListener(m_SampleListViewControl);

		// Both quick-list ListViews share one controller, which receives clicks from either list.
		m_QuickListViewFolders.setFastScrollEnabled(true);
		m_QuickListViewFiles.setFastScrollEnabled(true);
		m_QucikListViewControl = new QuickListViewControl(m_QuickListViewFolders, m_QuickListViewFiles);
		m_QuickListViewFolders.setOnItemClickListener(m_QucikListViewControl);
		m_QuickListViewFiles.setOnItemClickListener(m_QucikListViewControl);

		m_BrowseListViewControl = new BrowseListViewControl(m_BrowseListView);
		m_BrowseListView.setOnItemClickListener(m_BrowseListViewControl);

		// Runs only after every panel field is assigned, because showStartup touches each of them
		// and would fail on any that were still null.
		showStartup();

		verifyStoragePermissions(this);

		// The first-run dialog is posted 2000 ms after creation, after the permission request has
		// been made.
		final Handler startupHandler = new Handler();
		startupHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showThefirstRunDialog();
			}
		}, 2000);
	}

	private void setCommunicationHandler() {
		// The no-argument Handler binds to the looper of the calling thread; onCreate runs on the
		// main thread, so messages are handled on the UI thread and may touch views.
		m_hHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case Utility.ANDROID_STARTUP:
						showStartup();
						break;
					case Utility.ANDROID_QUICKLIST:
						showQuickListView();
						break;
					case Utility.ANDROID_BROWSE:
						showBrowseList(true);
						break;
					case Utility.ANDROID_OPTION:
						showOption();
						break;
					case Utility.ANDROID_PDS:
						showPDS(false);
						break;
					case Utility.ANDROID_TUTORIAL:
						showTutorial();
						break;
					case Utility.ANDROID_DISPLAY:
						showDisplayView();
						break;
					case Utility.ANDROID_FILELIST:
						// go back to the list the current view belongs to
						if(m_nCurrentView == 1) {
							showQuickListView();
						} else if(m_nCurrentView == 5) {
                            showSampleListView();
						} else if(m_nCurrentView == 4) {
							showPDS(true);
						} else {
							// arg1 == 1 resets the browser to its start folder; any other value
							// keeps the folder that was last open.
							if(msg.arg1 == 1) {
								showBrowseList(true);
							} else {
								showBrowseList(false);
							}
						}
						break;
					case Utility.ANDROID_PLAY:
						playMIDI();
						break;
					case Utility.ANDROID_LOADING:
						showSampleListView();
						break;
                    case 4254:
                        downloadSamples();
                        break;
					case Utility.ANDROID_MESSAGE_TOAST:
						// msg.obj must be a String; any other object makes this cast throw.
						showMessage((String)msg.obj);
						break;
				}
			}
		};
	}

	private void showMessage(final String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

    private void setBannerImage() {
        Bitmap bmp = Utility.getInstance().loadImage("bannerback.jpg");
        ImageView imageview = findViewById(R.id.ImageViewBannerBack);
        imageview.setImageBitmap(bmp);
        // bringToFront places the banner above its siblings in the same parent so the panels drawn
        // later do not cover it.
        imageview.bringToFront();
    }

	/**
	 * Sets up the button that is shown only over the three file lists; onTouchEvent also uses its
	 * height as the width of the touch strip.
	 */
	private void setToGraphButtonOnList() {
		Bitmap bmp = Utility.getInstance().loadImage("tograph.png");
		m_CImagaViewButton = findViewById(R.id.ImageViewButton);
		m_CImagaViewButton.setImageBitmap(bmp);
		m_CImagaViewButton.bringToFront();
	}

	private void addAds() {
		m_AdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		m_AdView.loadAd(adRequest);
		// The ad view is made visible and raised no matter what the layout declares.
		m_AdView.setVisibility(View.VISIBLE);
		m_AdView.bringToFront();
	}

	/**
	 * Every show method follows the same pattern: hide TopView, show the file panel, make exactly
	 * one child panel visible, raise it and record the view code. A new panel must be hidden in
	 * each of them.
	 */
	public void showStartup() {
		m_TopView.setVisibility(View.INVISIBLE);
		m_CLinearLayoutFile.setVisibility(View.VISIBLE);
		m_LinearLayoutStartup.setVisibility(View.VISIBLE);
		m_LinearLayoutTutorial.setVisibility(View.INVISIBLE);
		m_SampleListView.setVisibility(View.INVISIBLE);
		m_LinearLayoutQuick.setVisibility(View.INVISIBLE);
		m_BrowseListView.setVisibility(View.INVISIBLE);
		m_LinearLayoutOption.setVisibility(View.INVISIBLE);
		m_FrameLayoutPDS.setVisibility(View.INVISIBLE);
		m_CImagaViewButton.setVisibility(View.INVISIBLE);

		m_CLinearLayoutFile.bringToFront();
		m_LinearLayoutStartup.bringToFront();
		m_nCurrentView = 0;
	}

	private void showSampleListView() {
		// The list is refreshed before it is shown, so each visit picks up the current sample
		// files.
		m_SampleListViewControl.getFileList();

		m_TopView.setVisibility(View.INVISIBLE);
		m_CLinearLayoutFile.setVisibility(View.VISIBLE);
		m_LinearLayoutStartup.setVisibility(View.INVISIBLE);
		m_LinearLayoutTutorial.setVisibility(View.INVISIBLE);
		m_SampleListView.setVisibility(View.VISIBLE);
		m_LinearLayoutQuick.setVisibility(View.INVISIBLE);
		m_BrowseListView.setVisibility(View.INVISIBLE);
		m_LinearLayoutOption.setVisibility(View.INVISIBLE);
		m_FrameLayoutPDS.setVisibility(View.INVISIBLE);
		// The button is visible only for the sample, quick and browse lists and hidden on the
		// startup, option, PDS and tutorial panels.
		m_CImagaViewButton.setVisibility(View.VISIBLE);

		m_CLinearLayoutFile.bringToFront();
		m_SampleListView.bringToFront();
		m_nCurrentView = 5;
	}

	private void showQuickListView() {
		m_QucikListViewControl.getQuickList(this);

		m_TopView.setVisibility(View.INVISIBLE);
		m_CLinearLayoutFile.setVisibility(View.VISIBLE);
		m_LinearLayoutStartup.setVisibility(View.INVISIBLE);
		m_LinearLayoutTutorial.setVisibility(View.INVISIBLE);
		m_SampleListView.setVisibility(View.INVISIBLE);
		m_LinearLayoutQuick.setVisibility(View.VISIBLE);
		m_BrowseListView.setVisibility(View.INVISIBLE);
		m_LinearLayoutOption.setVisibility(View.INVISIBLE);
		m_FrameLayoutPDS.setVisibility(View.INVISIBLE);
		m_CImagaViewButton.setVisibility(View.VISIBLE);

		m_CLinearLayoutFile.bringToFront();
		m_LinearLayoutQuick.bringToFront();
		m_nCurrentView = 1;
	}

	private void showBrowseList(boolean startup) {
		if(startup) {
			// With startup false the browser keeps its current folder; back navigation from
			// playback uses this to return to the same folder.
			m_BrowseListViewControl.setStartUpFolder();
		}
		m_BrowseListViewControl.getFileList();

		m_TopView.setVisibility(View.INVISIBLE);
		m_CLinearLayoutFile.setVisibility(View.VISIBLE);
		m_LinearLayoutStartup.setVisibility(View.INVISIBLE);
		m_LinearLayoutTutorial.setVisibility(View.INVISIBLE);
		m_SampleListView.setVisibility(View.INVISIBLE);
		m_LinearLayoutQuick.setVisibility(View.INVISIBLE);
		m_BrowseListView.setVisibility(View.VISIBLE);
		m_LinearLayoutOption.setVisibility(View.INVISIBLE);
		m_FrameLayoutPDS.setVisibility(View.INVISIBLE);
		m_CImagaViewButton.setVisibility(View.VISIBLE);

		m_CLinearLayoutFile.bringToFront();
		m_BrowseListView.bringToFront();
		m_nCurrentView = 2;
	}

	private void showOption() {
		m_TopView.setVisibility(View.INVISIBLE);
		m_CLinearLayoutFile.setVisibility(View.VISIBLE);
		m_LinearLayoutTutorial.setVisibility(View.INVISIBLE);
		m_LinearLayoutStartup.setVisibility(View.INVISIBLE);
		m_SampleListView.setVisibility(View.INVISIBLE);
		m_LinearLayoutQuick.setVisibility(View.INVISIBLE);
		m_BrowseListView.setVisibility(View.INVISIBLE);
		m_LinearLayoutOption.setVisibility(View.VISIBLE);
		m_FrameLayoutPDS.setVisibility(View.INVISIBLE);
		m_CImagaViewButton.setVisibility(View.INVISIBLE);

		m_CLinearLayoutFile.bringToFront();
		m_LinearLayoutOption.bringToFront();
		// The option panel reloads its values each time it is shown, after it has been raised.
		m_OptionControl.refresh();
		m_nCurrentView = 3;
	}

	private void showPDS(boolean bfiles) {
		m_TopView.setVisibility(View.INVISIBLE);
		m_CLinearLayoutFile.setVisibility(View.VISIBLE);
		m_LinearLayoutTutorial.setVisibility(View.INVISIBLE);
		m_LinearLayoutStartup.setVisibility(View.INVISIBLE);
		m_SampleListView.setVisibility(View.INVISIBLE);
		m_LinearLayoutQuick.setVisibility(View.INVISIBLE);
		m_BrowseListView.setVisibility(View.INVISIBLE);
		m_LinearLayoutOption.setVisibility(View.INVISIBLE);
		m_FrameLayoutPDS.setVisibility(View.VISIBLE);
		m_CImagaViewButton.setVisibility(View.INVISIBLE);

		m_CLinearLayoutFile.bringToFront();
		m_FrameLayoutPDS.bringToFront();
        // bfiles true keeps whatever the PDS panel was last showing, which is used when returning
        // from playback; false resets it to the site list.
        if(!bfiles) {
            m_PDSControl.showSiteList();
        }
		m_nCurrentView = 4;
	}

	protected void showTutorial() {
		m_TopView.setVisibility(View.INVISIBLE);
		m_CLinearLayoutFile.setVisibility(View.VISIBLE);
		m_LinearLayoutStartup.setVisibility(View.INVISIBLE);
		m_LinearLayoutTutorial.setVisibility(View.VISIBLE);
		m_SampleListView.setVisibility(View.INVISIBLE);
		m_LinearLayoutQuick.setVisibility(View.INVISIBLE);
		m_BrowseListView.setVisibility(View.INVISIBLE);
		m_LinearLayoutOption.setVisibility(View.INVISIBLE);
		m_FrameLayoutPDS.setVisibility(View.INVISIBLE);
		m_CImagaViewButton.setVisibility(View.INVISIBLE);

		m_CLinearLayoutFile.bringToFront();
		m_LinearLayoutTutorial.bringToFront();
		m_nCurrentView = 6;
	}

    /**
     * Only brings up the playback overlay; m_nCurrentView is left alone so back and the file-list
     * message can return to the right list.
     */
    private void showDisplayView() {
        m_TopView.setVisibility(View.VISIBLE);
        m_TopView.bringToFront();
    }

    public void playMIDI() {
        showDisplayView();
		// Quick list (1) and browse list (2) supply their own selection; every other view code,
		// such as 5 or 4, falls back to the sample list's selection.
		if(m_nCurrentView == 1) {
			m_MainView.playMIDI(m_QucikListViewControl.getSelected());
		} else if(m_nCurrentView == 2) {
			m_MainView.playMIDI(m_BrowseListViewControl.getSelected());
		} else {
			m_MainView.playMIDI(m_SampleListViewControl.getSelected());
		}
    }

    /**
     * Plays a file given by path, bypassing the list selections, for songs that were just
     * downloaded.
     */
    public void playMIDIFromDownload(String fileName) {
        showDisplayView();
        m_MainView.playMIDI(new File(fileName));
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Volume is restored on resume and quieted on pause, so playback does not sound while the
		// activity is in the background.
		m_MainView.restoreVolume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_MainView.beQuite();
		// Saving here keeps option changes even if the process is later killed without going
		// through the exit paths.
		Option.getInstance().saveOption();
	}

    @Override
	public void onBackPressed( )
	{
		// With the overlay shown, back returns to list 1, 2 or 5; for any other code it just
		// returns and the overlay stays. For example, playing from the browser (2) returns to it
		// with showBrowseList(false), keeping the folder.
		if(!m_bIsDirectFile) {
			if(m_TopView.isShown()) {
				if(m_nCurrentView == 1) {
					showQuickListView();
				} else if(m_nCurrentView == 2) {
					showBrowseList(false);
				} else if(m_nCurrentView == 5) {
					showSampleListView();
				}
				return;
			} else {
				if(m_nCurrentView == 1) {
					showStartup();
					return;
				} else if(m_nCurrentView == 2) {
					// Each back press goes up one folder; only when goHigherFolder reports there
					// is none left does the startup panel appear.
					if(!m_BrowseListViewControl.goHigherFolder()) {
						showStartup();
					}
					return;
				} else if(m_nCurrentView == 3) {
					showStartup();
					return;
				} else if(m_nCurrentView == 4) {
                    // As with the browser, PDS first steps back through its own levels and falls
                    // to the startup panel only at the top.
                    if(!m_PDSControl.goHigher())
                    {
						showStartup();
                    }
					return;
				} else if(m_nCurrentView == 5) {
					showStartup();
					return;
				} else if(m_nCurrentView == 6) {
					showStartup();
					return;
				}
			}
		}

		// Reached from the startup panel (code 0), from any view code not matched above, or when
		// m_bIsDirectFile is set. The second press stops music, deletes the temp file, saves
		// options and kills the process.
		if (m_doubleBackToExitPressedOnce) {
			m_TopView.setVisibility(View.INVISIBLE);
			m_MainView.stopMusicAndDeleteTempFile();
			Option.getInstance().saveOption();
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		}

		m_doubleBackToExitPressedOnce = true;
		Toast.makeText(this, "Press back one more time to exit", Toast.LENGTH_SHORT).show();

		// Clears the flag 2000 ms after the first press, so the two presses must fall within that
		// window.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				m_doubleBackToExitPressedOnce= false;
			}
		}, 2000);
	}

    @Override
	public boolean onTouchEvent(MotionEvent event) {
		if(m_CMainFrameView != null && m_CImagaViewButton != null) {
			// The right-edge strip is as wide as the button is tall. Example: frame width 1280 and
			// button height 96 give a threshold of 1184, so only touches with x above 1184 count.
			int nCImageWidth = m_CMainFrameView.getWidth() - m_CImagaViewButton.getHeight();
			int action = event.getAction();
			int nPointerX = (int)event.getX();

			if(action == MotionEvent.ACTION_DOWN) {
				// Acts only while the overlay is hidden and music is playing; the request goes
				// through Utility rather than the local showDisplayView.
				if(!m_TopView.isShown() && m_MainView.isPlaying()) {
					if(nPointerX > nCImageWidth) {
						Utility.getInstance().showDisplayView();
					}
				}
			}
		}

		// Returns true for every event, so all touches reaching the activity are consumed.
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 5 are the values onOptionsItemSelected switches on; changing one needs the
		// same change there.
		menu.add(Menu.FIRST, 1, Menu.NONE, "Play").setIcon(R.drawable.menu_play);
		menu.add(Menu.FIRST, 2, Menu.FIRST, "Pause").setIcon(R.drawable.menu_pause);
        menu.add(Menu.FIRST, 3, Menu.FIRST + 1, "Stop").setIcon(R.drawable.menu_stop);
		menu.add(Menu.NONE, 4, Menu.FIRST + 2, "Home").setIcon(R.drawable.menu_home);
		menu.add(Menu.NONE, 5, Menu.FIRST + 3, "Exit").setIcon(R.drawable.menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case 1:
				// While the overlay is shown, the post variants are used; with the list showing,
				// MainView is called directly.
				if(m_TopView.isShown()) {
					m_MainView.postPlay();
				} else {
					m_MainView.playPausedMusic();
				}
				break;
			case 2:
				if(m_TopView.isShown()) {
					m_MainView.postPause();
				} else {
					m_MainView.pauseMusic();
				}

				break;
			case 3:
				if(m_TopView.isShown()) {
					m_MainView.postStop();
				} else {
					m_MainView.stopMusic(false);
				}
				break;
			case 4:
				showStartup();
				break;
			case 5:
				Option.getInstance().saveOption();
				// Options are saved before the process is killed, since onPause will not run after
				// killProcess.
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	public void reloadUIButton() {
		m_MainView.reloadUIButton();
	}

    public void downloadSamples() {
        // The downloader is created on first use and the same instance is reused for later
        // downloads.
        if(m_SampleDownloader == null) {
            m_SampleDownloader = new SampleDownloader(this);
        }
        m_SampleDownloader.download();
    }

	public static void verifyStoragePermissions(Activity activity) {
		// Check if we have write permission
		int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permission != PackageManager.PERMISSION_GRANTED) {
			// Prompt the user only when no rationale has to be shown
			if(!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(
						activity,
						PERMISSIONS_STORAGE,
						REQUEST_EXTERNAL_STORAGE
				);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_EXTERNAL_STORAGE:
				// Empty results (for example a cancelled request) or a denied first permission
				// take the else branch and show the long message.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// you need to restart app to take effect the permission!
					final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
					alertDialog.setTitle("Restart");
					alertDialog.setMessage("Please Restart to take effect the allow.");
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Restart",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The intent is read before finish, the activity is restarted
									// with it, and then the process is killed.
									Intent i = getIntent();
									finish();
									startActivity(i);
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							});

					alertDialog.show();
				} else {
					Utility.getInstance().showTextLong("You have to allow the permission to play songs.");
				}
				break;
			default:
				break;
		}
	}

	void showThefirstRunDialog() {
		// Only the exact value "checked" suppresses the dialog; the default "NOT checked" makes it
		// appear on first run.
		SharedPreferences settings = getSharedPreferences("showAgain", MODE_PRIVATE);
		String silent = settings.getString("skipMessage", "NOT checked");
		if(silent.equals("checked")) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater factory = LayoutInflater.from(this);
		// Inflated without a parent because the dialog supplies the container through setView.
		final View textEntryView = factory.inflate(R.layout.checkbox, null);
		m_bDontShowAgain = textEntryView.findViewById(R.id.skip);
		builder.setView(textEntryView);

		builder.setTitle(R.string.startup_title);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setMessage(getResources().getString(R.string.startup_message));

		// The three buttons differ only in settings: modern sets EI mode 4 without lyrics, classic
		// mode 1 without lyrics, karaoke mode 4 with lyrics. Each saves options, then stores the
		// checkbox state.
		builder.setPositiveButton(getResources().getString(R.string.startup_modern), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				{
					Option.getInstance().setEIMode(4);
					Option.getInstance().setShowLyrics(false);
					Option.getInstance().saveOption();

					// An unchecked box writes "NOT checked", so the dialog shows again on the next
					// start.
					String checkBoxResult = "NOT checked";
					if (m_bDontShowAgain.isChecked())
						checkBoxResult = "checked";

					SharedPreferences settings = getSharedPreferences("showAgain", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// commit writes synchronously before onClick returns, unlike apply.
					editor.putString("skipMessage", checkBoxResult);

					// Commit the edits!
					editor.commit();
				}
			}
		});

		builder.setNeutralButton(getResources().getString(R.string.startup_classic), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				{
					Option.getInstance().setEIMode(1);
					Option.getInstance().setShowLyrics(false);
					Option.getInstance().saveOption();

					// Same checkbox handling as the modern button: unchecked stores "NOT checked"
					// and keeps the dialog appearing.
					String checkBoxResult = "NOT checked";
					if (m_bDontShowAgain.isChecked())
						checkBoxResult = "checked";

					SharedPreferences settings = getSharedPreferences("showAgain", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("skipMessage", checkBoxResult);

					// Commit the edits!
					editor.commit();
				}
			}
		});

		builder.setNegativeButton(getResources().getString(R.string.startup_karaoke), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				{
					Option.getInstance().setEIMode(4);
					Option.getInstance().setShowLyrics(true);
					Option.getInstance().saveOption();

					// Same checkbox handling as the other buttons; only the lyrics setting differs
					// from the modern choice.
					String checkBoxResult = "NOT checked";
					if (m_bDontShowAgain.isChecked())
						checkBoxResult = "checked";

					SharedPreferences settings = getSharedPreferences("showAgain", MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("skipMessage", checkBoxResult);

					// Commit the edits!
					editor.commit();
				}
			}
		});

		// The dialog appears after the 2000 ms delay set up in onCreate; a choice takes effect
		// through Option as soon as a button is pressed.
		builder.create().show();
	}
}
