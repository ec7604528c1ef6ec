package lorverio.cuandollega.smpnuevedejulio;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lorverio.cuandollega.smpnuevedejulio.clases.Util;

/**
 * Shows the Twitter page (Util.URL_TWITTER) inside the app.
 */
public class TwitterWeb extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_twitter_web);

		WebView webTwitter = (WebView) findViewById(R.id.webview_twitter);
		webTwitter.getSettings().setJavaScriptEnabled(true);
		// Links open in this same view instead of the browser.
		webTwitter.setWebViewClient(new WebViewClient());
		webTwitter.loadUrl(Util.URL_TWITTER);
	}
}
