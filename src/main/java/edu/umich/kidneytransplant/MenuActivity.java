/*
 * Serves as the menu screen and relays web links: a link in the launch Intent or in a later one is
 * opened in an outside viewer. The link is the Intent's data uri or, if that is absent, its
 * weblink string extra. Menu buttons either open the portal url outside the app or start
 * HomeActivity with the button's tag as the page path.
 */
package edu.umich.kidneytransplant;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import edu.umich.kidneytransplant.push.PushNotificationHandler;

public class MenuActivity extends AppCompatActivity {

	/**
	 * Key names from the custom tabs protocol, added so a browser that supports it can show the
	 * link as a custom tab.
	 */
	private static final String EXTRA_CUSTOM_TABS_SESSION = "android.support.customtabs.extra.SESSION";
	private static final String EXTRA_CUSTOM_TABS_TITLE_VISIBILITY = "android.support.customtabs.extra.TITLE_VISIBILITY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		launchWebSite(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An Intent delivered to the already running activity is relayed the same way as the
		// launch Intent.
		launchWebSite(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The layout and toolbar are rebuilt on every start, and the push handler is started each
		// time as well.
		setContentView(R.layout.activity_menu);
		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		PushNotificationHandler.INSTANCE.start();
	}

	private void launchWebSite(Intent intent) {
		if (intent == null) {
			return;
		}
		Uri dataUri = intent.getData();
		if (dataUri == null && intent.getExtras() != null && intent.getStringExtra("weblink") != null) {
			dataUri = Uri.parse(intent.getStringExtra("weblink"));
		}

		// With neither a data uri nor a weblink extra, nothing is opened.
		if (dataUri == null) {
			return;
		}

		Intent webIntent = new Intent(Intent.ACTION_VIEW);
		webIntent.setData(dataUri);
		webIntent.putExtra(EXTRA_CUSTOM_TABS_SESSION, "");
		webIntent.putExtra(EXTRA_CUSTOM_TABS_TITLE_VISIBILITY, 1);
		startActivity(webIntent);
	}

	public void navigate(View view) {
		if (view.getId() == R.id.patent_portal) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_my_um))));
		} else {
			// Every other clickable view must carry a String tag holding the page path, or this
			// cast fails.
			startActivity(new HomeActivity.IntentBuilder(this).putPath((String) view.getTag()).build());
		}

	}
}
