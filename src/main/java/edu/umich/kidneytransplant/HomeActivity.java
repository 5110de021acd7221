/*
 * Shows the app's mobile web pages in a WebView, framed by a toolbar and a navigation drawer. A
 * caller passes a relative page path through IntentBuilder. onCreate checks the matching drawer
 * item, and setupWebView loads that path, or the getting-started page, under ROOT_URL. Drawer
 * picks go through navigateIfPossible, which loads a page only when a network is active and
 * otherwise offers a retry dialog. The WebViewClient keeps pages under ROOT_URL in the view and
 * hands other links to outside apps. It also swaps the mail handler page for the mentor page and
 * shows a confirmation toast.
 */
package edu.umich.kidneytransplant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Every relative path from the string resources is appended to this base, and it also decides
	 * which links stay inside the WebView.
	 */
	private static final String ROOT_URL = "https://www.transplant.example/mobile/";
	/**
	 * Matches both http and https resource urls, since both begin with it.
	 */
	private static final String HTTP_PREFIX = "http";
	/**
	 * A finished page whose url ends with this name is treated as a sent mentor email.
	 */
	private static final String MAIL_REDIRECT = "mail_handler.php";

	/**
	 * Extra key for the relative page path, written by IntentBuilder and read in onCreate.
	 */
	static final String EXTRA_PATH = "extra.home.path";
	/**
	 * Assigned in setupWebView before its first navigation; loadUrl depends on it.
	 */
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
		navigationView.setCheckedItem(R.id.nav_getting_started);

		String path = getIntent().getStringExtra(EXTRA_PATH);
		// A missing path, or one of two characters or fewer, leaves the default "getting started"
		// item checked.
		if (path != null && path.length() > 2) {
			// The index is used directly as a menu position, so getNavIndex's numbering has to
			// follow the item order of the drawer menu.
			int position = getNavIndex(path);
			navigationView.getMenu().getItem(position).setChecked(true);
		}
		// The raw path is passed on even when it is short; setupWebView falls back to the
		// getting-started page only when it is null or empty.
		setupWebView(path);
	}

	/**
	 * Compares the path with each page-url resource in turn and returns a fixed drawer position;
	 * for example, the insurance url gives 3. A path with no match falls through to 0, the
	 * getting-started item.
	 */
	private int getNavIndex(final String key) {
		if (key.equals(getString(R.string.url_get_started))) {
			return 0;
		} else if (key.equals(getString(R.string.url_listed))) {
			return 1;
		} else if (key.equals(getString(R.string.url_kidney))) {
			return 2;
		} else if (key.equals(getString(R.string.url_insurance))) {
			return 3;
		} else if (key.equals(getString(R.string.url_nutrition))) {
			return 4;
		} else if (key.equals(getString(R.string.url_psych))) {
			return 5;
		} else if (key.equals(getString(R.string.url_transplant))) {
			return 6;
		} else if (key.equals(getString(R.string.url_medicine))) {
			return 7;
		} else if (key.equals(getString(R.string.url_mentor))) {
			return 8;
		} else if (key.equals(getString(R.string.url_who))) {
			return 9;
		} else if (key.equals(getString(R.string.url_contact))) {
			return 10;
		} else if (key.equals(getString(R.string.url_events))) {
			return 11;
		}
		return 0;
	}

	public void onFacebookClick(View source) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_facebook))));
	}

	/**
	 * The email resource becomes the data uri of ACTION_SENDTO, so its scheme decides which app
	 * can receive it.
	 */
	public void onEmailClick(View source) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse(getString(R.string.email)));
		startActivity(intent);
	}

	public void onPhoneClick(View source) {
		// ACTION_DIAL only opens the dialer with the number from the phone resource filled in; the
		// user still places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(getString(R.string.phone)));
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home_toolbar, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// Back first closes an open drawer; the activity's default back handling runs only when
		// the drawer is already closed.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			super.onBackPressed();
		}
	}

	@SuppressWarnings("StatementWithEmptyBody")
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		// Page items go through navigateIfPossible so the connection check applies, while
		// nav_my_um opens its url outside the app without that check.
		if (id == R.id.nav_getting_started) {
			navigateIfPossible(getString(R.string.url_get_started));
		} else if (id == R.id.nav_listed) {
			navigateIfPossible(getString(R.string.url_listed));
		} else if (id == R.id.nav_kidney) {
			navigateIfPossible(getString(R.string.url_kidney));
		} else if (id == R.id.nav_medicines) {
			navigateIfPossible(getString(R.string.url_medicine));
		} else if (id == R.id.nav_insurance) {
			navigateIfPossible(getString(R.string.url_insurance));
		} else if (id == R.id.nav_nutrition) {
			navigateIfPossible(getString(R.string.url_nutrition));
		} else if (id == R.id.nav_transplant) {
			navigateIfPossible(getString(R.string.url_transplant));
		} else if (id == R.id.nav_psych) {
			navigateIfPossible(getString(R.string.url_psych));
		} else if (id == R.id.nav_mentor) {
			navigateIfPossible(getString(R.string.url_mentor));
		} else if (id == R.id.nav_who) {
			navigateIfPossible(getString(R.string.url_who));
		} else if (id == R.id.nav_contact) {
			navigateIfPossible(getString(R.string.url_contact));
		} else if (id == R.id.nav_events) {
			navigateIfPossible(getString(R.string.url_events));
		} else if (id == R.id.nav_my_um) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_my_um))));
		}

		// The drawer closes after every pick, including unmatched ids, and returning true marks
		// the tapped item as selected.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_home) {
			// The toolbar home action ends this activity instead of moving within the web view.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private boolean checkConnectionStatus() {
		ConnectivityManager connMgr = (ConnectivityManager)
				getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as offline; a
		// network that is still connecting counts as online.
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}

	private void navigateIfPossible(final String url) {
		if (checkConnectionStatus()) {
			loadUrl(url);
		} else {
			// When offline, a dialog offers retry or cancel. Each retry checks the connection
			// again and, if it is still down, shows a fresh dialog.
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setTitle(R.string.connection_alert_title);
			dialog.setMessage(getString(R.string.connection_alert_body));
			dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.connection_alert_try_again), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Retrying loads the url first requested.
					navigateIfPossible(url);
					dialog.dismiss();
				}
			});
			dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.connection_alert_try_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	private void loadUrl(final String path) {
		// Paths are relative: a path p becomes ROOT_URL followed by p.
		mWebView.loadUrl(ROOT_URL + path);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(String path) {
		mWebView = findViewById(R.id.web_view);
		// Unlike the length check in onCreate, any non-empty path is loaded here.
		if (path != null && !path.isEmpty()) {
			navigateIfPossible(path);
		} else {
			navigateIfPossible(getString(R.string.url_get_started));
		}

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links that leave ROOT_URL open in an outside app through ACTION_VIEW, and links
				// under it load in this view. Returning true in both cases stops the WebView's own
				// handling.
				if (!url.startsWith(ROOT_URL)) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				// Resources whose url does not start with http are neither logged nor passed to
				// the default handler.
				if (!url.startsWith(HTTP_PREFIX)) {
					return;
				}
				Log.d("WEB",url);
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// After the mail handler page loads, the view moves to the mentor page and a long
				// toast confirms the email; every other page passes straight through.
				if (url.endsWith(MAIL_REDIRECT)) {
					view.loadUrl(ROOT_URL + getString(R.string.url_mentor));
					Toast.makeText(HomeActivity.this, R.string.email_confirmation, Toast.LENGTH_LONG).show();
				}
				super.onPageFinished(view, url);
			}

		});
	}

	/**
	 * Builds the Intent that starts HomeActivity, optionally carrying the page path under
	 * EXTRA_PATH; build returns the same Intent object each time.
	 */
	public static class IntentBuilder {
		Intent mIntent;

		public IntentBuilder(Context context) {
			mIntent = new Intent(context, HomeActivity.class);
		}

		public IntentBuilder putPath(String path) {
			mIntent.putExtra(EXTRA_PATH, path);
			return this;
		}

		public Intent build() {
			return mIntent;
		}
	}
}
