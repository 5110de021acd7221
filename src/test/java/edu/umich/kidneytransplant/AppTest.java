/*
 * Robolectric tests drive the app's activities through the intents, clicks and callbacks Android
 * would deliver: launcher start, menu buttons, weblink intents, pushed messages, drawer picks, the
 * no-network alert, contact views, back handling and the WebView client. Helpers read what an
 * activity asked to start next or what its WebView last loaded, and open() builds HomeActivity
 * from a path. Tests share the application context, and PushService keeps its subscriber in a
 * static field, so the push test needs a subscriber in place before it sends.
 */
package edu.umich.kidneytransplant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import edu.umich.brisaza.michiganu.ButtonView;
import pushservice.PushService;

/** One test a job of the app, each through the activities as Android starts them. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Loaded pages are compared against this prefix, and the drawer test strips it to recover the
	 * path of each page.
	 */
	private static final String ROOT_URL = "https://www.transplant.example/mobile/";
	private final Context mContext = RuntimeEnvironment.getApplication();

	private String string(int id) {
		return mContext.getString(id);
	}

	private static String started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent.getAction() + " " + intent.getDataString();
	}

	/**
	 * Yields null while the WebView has loaded nothing, which the no-network test relies on.
	 */
	private static String loadedUrl(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	private static NavigationView nav(Activity activity) {
		return activity.findViewById(R.id.nav_view);
	}

	/**
	 * setup() runs the full lifecycle through resume, so the page request made from the intent's
	 * path has already happened on return.
	 */
	private HomeActivity open(String path) {
		return Robolectric.buildActivity(HomeActivity.class,
				new HomeActivity.IntentBuilder(mContext).putPath(path).build()).setup().get();
	}

	/** Job 1, started as the launcher starts it; the README's start command runs it. */
	@Test
	public void menuStartsFromLauncherWithToolbarAndPageButtons() throws Exception {
		// The activity class comes from the manifest's launcher intent, so the test follows
		// whichever activity the manifest names.
		Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		AppCompatActivity menu = (AppCompatActivity) Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// The theme has no action bar: this one is the toolbar.
		assertNotNull(menu.getSupportActionBar());
		// The third child of the portal button's parent is the kidney button, whose tag holds its
		// URL string.
		View kidney = ((ViewGroup) menu.findViewById(R.id.patent_portal).getParent()).getChildAt(2);
		assertEquals(string(R.string.url_kidney), kidney.getTag());
		assertEquals(string(R.string.nav_kidney), ((TextView) kidney.findViewById(R.id.view_button_tv_text)).getText().toString());
		assertNotNull(((ImageView) kidney.findViewById(R.id.view_button_iv_img)).getDrawable());
	}

	/** Jobs 2 and 3. */
	@Test
	public void navigateOpensThePageOrThePortal() {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		View portal = menu.findViewById(R.id.patent_portal);
		((ViewGroup) portal.getParent()).getChildAt(5).performClick();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		assertEquals(R.id.nav_psych, nav(home).getCheckedItem().getItemId());
		assertEquals(ROOT_URL + string(R.string.url_psych), loadedUrl(home));
		portal.performClick();
		assertEquals(Intent.ACTION_VIEW + " " + string(R.string.url_my_um), started(menu));
	}

	/** Job 4: the data URI wins over the weblink extra; with neither nothing starts. */
	@Test
	public void menuOpensTheWebLinkHandedToIt() throws Exception {
		// The intent carries both a data URI and a weblink extra, and only the data URI is
		// expected to open.
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class,
				new Intent(null, Uri.parse("https://a.example/")).putExtra("weblink", "https://b.example/")).setup();
		// peek leaves the intent queued, so started() below still sees this same intent.
		Intent web = shadowOf(menu.get()).peekNextStartedActivity();
		assertTrue(web.hasExtra("android.support.customtabs.extra.SESSION"));
		assertEquals(1, web.getIntExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 0));
		assertEquals(Intent.ACTION_VIEW + " https://a.example/", started(menu.get()));
		// singleTop hands a new intent to the running screen.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
				mContext.getPackageManager().getActivityInfo(menu.get().getComponentName(), 0).launchMode);
		// newIntent reaches the running activity the same way singleTop delivery would.
		menu.newIntent(new Intent().putExtra("weblink", "https://b.example/"));
		assertEquals(Intent.ACTION_VIEW + " https://b.example/", started(menu.get()));
		// An intent with neither a data URI nor the extra must start nothing.
		menu.newIntent(new Intent());
		assertNull(shadowOf(menu.get()).getNextStartedActivity());
	}

	/** Job 5. */
	@Test
	public void pushedMessageOpensItsLink() {
		// With no subscriber registered, send drops the message and get(0) below would fail.
		Robolectric.setupActivity(MenuActivity.class);
		PushService.send(mContext, "News", "Read more", "https://news.example/");
		Notification notification = shadowOf(mContext.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("News", shadowOf(notification).getContentTitle());
		// The saved intent is what tapping the notification would fire, so it is fed straight back
		// into MenuActivity.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		MenuActivity opened = Robolectric.buildActivity(MenuActivity.class, tap).setup().get();
		assertEquals(Intent.ACTION_VIEW + " https://news.example/", started(opened));
	}

	/** Job 12. */
	@Test
	public void buttonViewMadeInCodeHoldsItsViews() {
		ButtonView button = new ButtonView(mContext);
		assertNotNull(button.findViewById(R.id.view_button_iv_img));
		assertNotNull(button.findViewById(R.id.view_button_tv_text));
		assertNull(button.getTag());
	}

	/** Back and item picks close the drawer with a slide that Robolectric, drawing no frames, runs by hand. */
	private static void assertClosesDrawer(Activity activity, Runnable action) {
		DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
		// Opening without animation puts the drawer fully open at once.
		drawer.openDrawer(GravityCompat.START, false);
		action.run();
		// Advancing the clock lets the close slide's scroller finish; computeScroll then applies
		// its final position, and the last idle runs the callbacks it posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
	}

	/** Job 6: the item at getNavIndex(path) is the one that loads path; the last opens the portal. */
	@Test
	public void drawerItemsFollowGetNavIndex() {
		// "ab" has two characters, the case that leaves getting started checked.
		HomeActivity home = open("ab");
		// A path of two characters or fewer leaves getting started checked.
		assertEquals(R.id.nav_getting_started, nav(home).getCheckedItem().getItemId());
		// No path at all loads getting started.
		assertEquals(ROOT_URL + string(R.string.url_get_started), loadedUrl(open(null)));
		// Items 0 to 11 each load a page; reopening HomeActivity on that page's path must check
		// the same item, so item i and getNavIndex agree.
		for (int i = 0; i < 12; i++) {
			int item = i;
			assertClosesDrawer(home, () -> home.onNavigationItemSelected(nav(home).getMenu().getItem(item)));
			HomeActivity opened = open(loadedUrl(home).substring(ROOT_URL.length()));
			assertEquals(nav(home).getMenu().getItem(i).getItemId(), nav(opened).getCheckedItem().getItemId());
		}
		// Item 12, one past the pages, opens the portal instead.
		home.onNavigationItemSelected(nav(home).getMenu().getItem(12));
		assertEquals(Intent.ACTION_VIEW + " " + string(R.string.url_my_um), started(home));
	}

	/** Job 7: cancel dismisses; try again re-checks and loads the page asked for. */
	@Test
	public void withoutNetworkAPageRequestShowsTheAlert() {
		ConnectivityManager connectivity = mContext.getSystemService(ConnectivityManager.class);
		// The current network is saved so it can be restored for the retry below; a null active
		// network means no connection.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		HomeActivity home = open(string(R.string.url_kidney));
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
		// Cancel must leave the WebView without any load.
		assertNull(loadedUrl(home));

		// Item 3 asks for the insurance page, which the retry must load.
		home.onNavigationItemSelected(nav(home).getMenu().getItem(3));
		alert = (AlertDialog) ShadowDialog.getLatestDialog();
		// The network is restored before try again is clicked, so the re-check passes and the load
		// proceeds.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ROOT_URL + string(R.string.url_insurance), loadedUrl(home));
	}

	/** Job 8, through android:onClick. */
	@Test
	public void contactViewsViewMailAndDial() {
		HomeActivity home = open(string(R.string.url_contact));
		// These clicks go through the layout's onClick attributes, not listeners set in the test.
		home.findViewById(R.id.facebook).performClick();
		assertEquals(Intent.ACTION_VIEW + " " + string(R.string.url_facebook), started(home));
		home.findViewById(R.id.email).performClick();
		assertEquals(Intent.ACTION_SENDTO + " " + string(R.string.email), started(home));
		home.findViewById(R.id.phone).performClick();
		assertEquals(Intent.ACTION_DIAL + " " + string(R.string.phone), started(home));
	}

	/** Jobs 9 and 10: back closes an open drawer first, then leaves; so does the home action. */
	@Test
	public void backAndHomeActionLeave() {
		HomeActivity home = open(string(R.string.url_who));
		// The first back press only closes the drawer, so the activity must still be running.
		assertClosesDrawer(home, home::onBackPressed);
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());

		HomeActivity other = open(string(R.string.url_who));
		// The home action is found in the toolbar's own menu and handed to onOptionsItemSelected.
		other.onOptionsItemSelected(((Toolbar) other.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_home));
		assertTrue(other.isFinishing());
	}

	/** Job 11. */
	@Test
	public void webViewClientRoutesLinks() {
		HomeActivity home = open(string(R.string.url_events));
		WebView web = home.findViewById(R.id.web_view);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A URL outside ROOT_URL is sent to another app with ACTION_VIEW.
		client.shouldOverrideUrlLoading(web, "https://elsewhere.example/");
		assertEquals(Intent.ACTION_VIEW + " https://elsewhere.example/", started(home));
		// A URL under ROOT_URL stays in the WebView and starts nothing.
		client.shouldOverrideUrlLoading(web, ROOT_URL + "a.html");
		assertEquals(ROOT_URL + "a.html", loadedUrl(home));
		assertNull(shadowOf(home).getNextStartedActivity());

		// Of these two resource loads, only one writes a log under the WEB tag.
		client.onLoadResource(web, "data:image/png");
		client.onLoadResource(web, ROOT_URL + "a.png");
		assertEquals(1, ShadowLog.getLogsForTag("WEB").size());

		// Finishing the mail handler page loads the mentor page and shows the email confirmation
		// toast.
		client.onPageFinished(web, ROOT_URL + "mail_handler.php");
		assertEquals(ROOT_URL + string(R.string.url_mentor), loadedUrl(home));
		assertEquals(string(R.string.email_confirmation), ShadowToast.getTextOfLatestToast());
	}
}
