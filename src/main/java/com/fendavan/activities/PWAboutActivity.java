package com.fendavan.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.fendavan.rew.R;

/**
 * The reader's About: the notices the event About shows, with the reader side menu and no event.
 */
public class PWAboutActivity extends PWNewsActivity {

	// The notices of PWEventAboutActivity. loadData treats non-base64 data as URL-encoded, so any
	// '#' or '%' added here must be percent-encoded.
	private static final String ABOUT_HTML = "<html>\n" +
			"<head></head>\n" +
			"<body style=\"background-color: black; color: white;\">\n" +
			"<p>Privacy Policy:<br>     <a href=\"http://www.publisher.example/index/privacy-policy.html\">www.publisher.example/index/privacy-policy.html</a></p>\n" +
			"<p>" +
			"This Application uses open source software:</p>\n" +
			"<p>" +
			"SlidingMenu<br/>Copyright 2012 Chris Lane<br/><br/>ActionBarSherlock<br/>Copyright 2012 Sam Carter<br/><br/>ViewPagerIndicator<br/>Copyright 2012 Sam Carter<br/><br/>OkHttp<br/>Copyright 2013 Square, Inc.<br/><br/>Picasso<br/>Copyright 2013 Square, Inc.<br/>" +
			"</p>\n" +
			"<p>\n" +
			"\n" +
			"<p>Licensed under the <a href=\"http://www.apache.org/licenses/LICENSE-2.0.html\">Apache License</a>, Version 2.0 (the \"License\");\n" +
			"you may not use this file except in compliance with the License.\n" +
			"You may obtain a copy of the License at<br><br>\n" +
			"\n" +
			"<a href=\"http://www.apache.org/licenses/LICENSE-2.0.html\">http://www.apache.org/licenses/LICENSE-2.0</a><br><br>\n" +
			"\n" +
			"Unless required by applicable law or agreed to in writing, software\n" +
			"distributed under the License is distributed on an \"AS IS\" BASIS,\n" +
			"WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied.\n" +
			"See the License for the specific language governing permissions and\n" +
			"limitations under the License.<br>\n" +
			"</p>\n" +
			"</body>\n" +
			"</html>";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, R.layout.pw_about_activity, R.layout.reader_left_nav);
	}

	@Override
	protected String getScreenTitle() {
		return getString(R.string.reader_about_title);
	}

	@Override
	public void setUpArticleList() {
		((WebView) findViewById(R.id.about_webview)).loadData(ABOUT_HTML, "text/html", "utf-8");
	}
}
