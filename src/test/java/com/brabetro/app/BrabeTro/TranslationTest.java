/*
 * Checks the translation screens against the web services AppTestRunner starts. It covers the
 * language list MainActivity fetches and stores, the Google and MyMemory translation panels, the
 * older MyMemory task and language detectors, the HTTP helpers and the Bing page. open stores the
 * language list and the default target es, then builds a panel with the text in the "clip" extra.
 * shown polls the panel's WebView until a page is loaded and returns the text after the page's
 * style block. Async results reach the main thread only while it is idled, which until and the
 * helpers built on it do in a loop.
 */
package com.brabetro.app.BrabeTro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.brabetro.app.BrabeTro.http.AsyncHttpTaskTranslateMyMemoryBAK;
import com.brabetro.app.BrabeTro.http.HttpHandler;
import com.brabetro.app.BrabeTro.http.HttpHandlerTranslateMyMemory;
import com.brabetro.app.BrabeTro.http.HttpRequestMethod;
import com.brabetro.app.BrabeTro.object.DetectLanguage;
import com.brabetro.app.BrabeTro.object.DetectLanguage2;
import com.brabetro.app.BrabeTro.object.HttpInfoRequest;
import com.brabetro.app.BrabeTro.object.ListLanguages;
import com.brabetro.app.BrabeTro.object.Translate;
import com.brabetro.app.BrabeTro.ui.MainActivity;
import com.brabetro.app.BrabeTro.ui.TranslateActivity;
import com.brabetro.app.BrabeTro.ui.TranslateBingActivity;
import com.brabetro.app.BrabeTro.ui.TranslateMyMemoryActivity;
import com.brabetro.app.BrabeTro.ui.WindowFloatingActivity;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The language list, both translators and the Bing page against the stand-in; the list holds en, es, fr, de and the default target is es. */
@RunWith(AppTestRunner.class)
public class TranslationTest {
	/**
	 * The compared text starts right after the first occurrence of this tag in the page.
	 */
	private static final String CSS = "</style>";
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * At most 200 rounds, each idling the main looper and then sleeping 50 ms, so about ten
	 * seconds. The final assert fails the test when the condition never holds.
	 */
	private static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The panel's view (attached only once its page has loaded and its animations ran). */
	private static View content(Activity a) throws Exception {
		// The panel's view is read by reflection from the declared field mContentView of
		// WindowFloatingActivity.
		java.lang.reflect.Field f = WindowFloatingActivity.class.getDeclaredField("mContentView");
		f.setAccessible(true);
		return (View) f.get(a);
	}

	private Activity open(Class<? extends Activity> c, String clip) {
		// The list and the preferences both name es as the default target, so the target spinner
		// is expected to start on es, position 1.
		new ListLanguages(app).saveFromJson("{\"sl\":{\"auto\":\"Detect\"},\"tl\":{\"en\":\"English\",\"es\":\"Spanish\","
				+ "\"fr\":\"French\",\"de\":\"German\"},\"al\":{}}", "es");
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("translation_language_default", "es").commit();
		// The text reaches the panel in the "clip" extra, and setup runs the activity up to
		// resumed.
		return Robolectric.buildActivity(c, new Intent().putExtra("clip", clip)).setup().get();
	}

	/** The page as the host's WebView reads its data: URL: base64, or else %XX escapes up to the first '#'. */
	static String page(ShadowWebView.LoadData d) {
		// Base64 data is decoded as UTF-8. Otherwise the data is cut at the first '#'. Every % not
		// followed by two hex digits becomes %25 and every + becomes %2B before URL decoding, so
		// "100% rojo" becomes "100%25 rojo" and decodes back to "100% rojo".
		return "base64".equals(d.encoding) ? new String(Base64.decode(d.data, Base64.DEFAULT), StandardCharsets.UTF_8)
				: URLDecoder.decode(d.data.split("#")[0].replaceAll("%(?![0-9a-fA-F]{2})", "%25").replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	/** Waits for the translation page and returns its text. */
	private static String shown(Activity a) throws Exception {
		// bodyContent is the panel's WebView; its shadow records the last loadData call.
		ShadowWebView w = shadowOf((WebView) content(a).findViewById(R.id.bodyContent));
		until(() -> w.getLastLoadData() != null);
		String page = page(w.getLastLoadData());
		return page.substring(page.indexOf(CSS) + CSS.length());
	}

	/**
	 * The page loads as a WebView reports it and the panel shows it (its spinners lay out and send their
	 * initial events); a user picks target {@code pos}; the re-requested page is shown the same way.
	 */
	private static String retarget(Activity a, int pos) throws Exception {
		WebView web = (WebView) content(a).findViewById(R.id.bodyContent);
		ShadowWebView w = shadowOf(web);
		// The load before retargeting. until below waits for a different LoadData object, compared
		// by identity.
		ShadowWebView.LoadData old = w.getLastLoadData();
		// Two rounds. The first reports the current page finished, checks that the panel shows and
		// picks the target, which requests again. The second does the same for the new page before
		// its text is read.
		for (int i = 0; i < 2; i++) {
			FloatingMenuTest.idle();
			// The shadow does not call the client on its own, so onPageFinished is sent by hand
			// for the data: page.
			w.getWebViewClient().onPageFinished(web, "data:");
			FloatingMenuTest.idle();
			assertTrue(content(a).isShown());
			// Only in the first round; setSelection fires the spinner's listener, which is
			// expected to request the translation again.
			if (i == 0) ((Spinner) content(a).findViewById(R.id.spnLangDst)).setSelection(pos);
			until(() -> w.getLastLoadData() != old);
		}
		return shown(a);
	}

	private static int shows(Activity a, int id) throws Exception {
		View v = content(a).findViewById(id);
		// Spinners report their selected position and other views their visibility, so one helper
		// checks both.
		return v instanceof Spinner ? ((Spinner) v).getSelectedItemPosition() : v.getVisibility();
	}

	private static String shared(Activity a) throws Exception {
		// The share tap starts an activity; the tests expect its text with each <br /> turned into
		// a line break and tags removed.
		content(a).findViewById(R.id.ivShareBtn).performClick();
		return shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void languageListIsFetchedAndStoredInOrder() throws Exception {
		// Only the default target is preset; MainActivity is expected to fetch and store the list
		// during setup.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("translation_language_default", "es").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		SharedPreferences config = app.getSharedPreferences("translate_config", Context.MODE_PRIVATE);
		// The stored size stays 0 until the fetched list is saved.
		until(() -> config.getInt("language_list_size_config_key", 0) > 0);
		assertEquals("es", config.getString("translation_language_default_config_key", null));
		ListLanguages list = new ListLanguages(app);
		list.loadLanguages();
		assertArrayEquals(new String[] {"en", "es", "fr", "de"}, list.getCodes());
		// Names are stored capitalised, in the order of the JSON.
		assertArrayEquals(new String[] {"Inglés", "Español", "Francés", "Alemán"}, list.getLanguages());

		// Order of the JSON, hyphenated codes; a list without "tl" changes nothing.
		list.saveFromJson("{\"sl\":{\"auto\":\"x\"},\"tl\":{\"zh-CN\":\"chino\",\"af\":\"afrikáans\"},\"al\":{}}", "de");
		// Without "tl" nothing is written, so the list and the default de from the previous call
		// remain.
		list.saveFromJson("{\"sl\":{\"auto\":\"x\"},\"al\":{}}", "fr");
		list.loadLanguages();
		assertArrayEquals(new String[] {"zh-CN", "af"}, list.getCodes());
		assertArrayEquals(new String[] {"Chino", "Afrikáans"}, list.getLanguages());
		assertEquals("de", config.getString("translation_language_default_config_key", null));
	}

	@Test
	public void googleTranslateShowsSentencesAndDictionary() throws Exception {
		Activity a = open(TranslateActivity.class, "Hello world. The cat is big.");
		assertEquals("Hola mundo. El gato es grande.", shown(a));
		assertEquals(View.VISIBLE, shows(a, R.id.headerContent));
		// Source on position 0 and target on position 1, es.
		assertEquals(0, shows(a, R.id.spnLangSrc));
		assertEquals(1, shows(a, R.id.spnLangDst));

		a = open(TranslateActivity.class, "house");
		// A single word also gets a dictionary part after two breaks, with each part of speech in
		// bold followed by its terms.
		assertEquals("casa<br /><br /><b>Noun:</b> casa, hogar", shown(a));
		// Another target language re-requests the translation.
		assertEquals("maison<br /><br /><b>Noun:</b> maison", retarget(a, 2));
		// Sharing drops the tags and turns each <br /> into a line break.
		assertEquals("maison\n\nNoun: maison", shared(a));
	}

	@Test
	public void aBrokenDictionaryEntryShowsTheErrorWithoutTerms() {
		// A dict entry without terms turns the whole result into the generic error text, not a
		// partial translation.
		Translate t = new Translate(app);
		t.setTranslate("{\"sentences\":[{\"trans\":\"casa\",\"orig\":\"house\"}],\"dict\":[{\"pos\":\"noun\"},"
				+ "{\"pos\":\"verb\",\"terms\":[\"alojar\"]}],\"src\":\"en\"}");
		assertEquals("An unexpected error occurred", t.getTxtTranslation());
	}

	@Test
	public void myMemoryTranslatesDetectedLanguageKeepingLineBreaksAndCase() throws Exception {
		// Fixed because detection falls back to the default locale, as the last detection test
		// shows.
		Locale.setDefault(Locale.ENGLISH);
		Activity a = open(TranslateMyMemoryActivity.class, "Hello world. the cat is big.\nThe dog is small.");
		// The \n comes back as <br />, and the lower-case "el" after a period keeps its case.
		assertEquals("Hola mundo. el gato es grande.<br /> El perro es pequeño.", shown(a));
		assertEquals(View.VISIBLE, shows(a, R.id.headerContent));
		// Another target language re-requests the translation.
		assertEquals("Bonjour monde. le chat est grand.<br /> Le chien est petit.", retarget(a, 2));
		assertEquals("Bonjour monde. le chat est grand.\n Le chien est petit.", shared(a));
	}

	@Test
	public void myMemoryLongTextGoesInChunksAndIsRestored() throws Exception {
		Locale.setDefault(Locale.ENGLISH);
		// A paragraph is 71 characters; nine of them plus "Hello. " and "Thanks." make 653, well
		// over 500.
		String para = "The cat is big. the dog is small.\n\nI am in the city. The house is red.\n", text = "Hello. ";
		String want = "Hola.";
		for (int i = 0; i < 9; i++) {
			text += para;
			want += " El gato es grande. el perro es pequeño.<br /><br /> Yo soy en el ciudad. El casa es rojo.<br />";
		}
		text += "Thanks.";
		want += " Gracias.";
		assertTrue(text.length() > 500);
		// Each chunk after the first is joined with a space.
		assertEquals(want, shown(open(TranslateMyMemoryActivity.class, text)).replace(".  ", ". "));
	}

	@Test
	public void myMemoryRestoresLineBreaksAtTheEnd() throws Exception {
		Locale.setDefault(Locale.ENGLISH);
		// A trailing \n gives a trailing <br /> followed by a space.
		assertEquals("Hola mundo.<br /> El gato es pequeño.<br /> ",
				shown(open(TranslateMyMemoryActivity.class, "Hello world.\nThe cat is small.\n")));
	}

	@Test
	public void myMemoryKeepsCaseAfterASentenceStartingJustBeforeAChunkEnd() throws Exception {
		Locale.setDefault(Locale.ENGLISH);
		String text = "Hello.", want = "Hola.";
		// Starting from 6 characters and adding 34 per round, the loop stops at 482, so 15 spaces
		// pad the text to 497.
		while (text.length() < 480) {
			text += " The cat is big. the dog is small.";
			want += " El gato es grande. el perro es pequeño.";
		}
		// The next sentence starts 497 characters into the first chunk.
		text += " ".repeat(497 - text.length()) + "The dog is small. Thanks. the cat is red.";
		want += " El perro es pequeño. Gracias. el gato es rojo.";
		// Runs of spaces from the padding and the joins are folded to one; "el" after the chunk
		// end must stay lower case.
		assertEquals(want, shown(open(TranslateMyMemoryActivity.class, text)).replaceAll(" +", " "));
	}

	/** The JSON of the older MyMemory task, started with the handler TranslateMyMemoryActivity gives it. */
	private static String myMemoryBak(String clip) throws Exception {
		// One-element array, so the anonymous handler can hand back the response.
		String[] json = new String[1];
		new AsyncHttpTaskTranslateMyMemoryBAK(new HttpHandlerTranslateMyMemory() {
			public void onInit() {}
			public void onResponse(String response) { json[0] = response; }
			public HttpInfoRequest getHttpInfoRequest() {
				// The language pair en|es is percent-encoded as en%7Ces, and the clip is the text
				// to translate.
				return new HttpInfoRequest("https://api.mymemory.translated.net/", "get", "langpair=en%7Ces&mt=1", "GET", clip);
			}
		}).execute();
		until(() -> json[0] != null);
		return json[0];
	}

	@Test
	public void aLongTextWithoutSentenceStartsIsCutAtTheLimit() throws Exception {
		Locale.setDefault(Locale.ENGLISH);
		// 30 repeats of a 20-character phrase give 600 characters with no capital after a period.
		// Both the panel and the older task are expected to return the full translation.
		String text = "the cat and the dog ".repeat(30), want = "el gato y el perro ".repeat(30).trim();
		assertEquals(want, shown(open(TranslateMyMemoryActivity.class, text)).replaceAll(" +", " ").trim());
		String json = myMemoryBak(text).replaceAll(" +", " ");
		assertTrue(json, json.contains("\"translatedText\":\"" + want));
	}

	@Test
	public void olderMyMemoryTaskRestoresABreakAfterAWordAndLeavesTheJsonKeysAlone() throws Exception {
		// The break after "world" comes back between the translated words inside the JSON value.
		assertTrue(myMemoryBak("Hello world\nThe dinner").contains("\"Hola mundo\nEl dinner\""));
		// An ellipsis records more cuts than the translation has sentence starts; the keys past the text keep their case.
		String json = myMemoryBak("Hello. The cat is big. ".repeat(25) + "I am... In the city");
		// The JSON must still end with its original keys and status 200.
		assertTrue(json, json.endsWith("\"match\":1.0},\"responseStatus\":200}"));
	}

	@Test
	public void responsesThatNameNoCharsetOrHaveNoBodyAreRead() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", x -> {
			byte[] body = "{\"text\":\"señor\"}".getBytes(StandardCharsets.UTF_8);
			boolean empty = x.getRequestURI().getPath().equals("/empty");
			x.getResponseHeaders().set("Content-Type", "application/json");
			// /empty answers 204 with length -1, which sends no body; the others get 200 and the
			// exact byte count. The Content-Type names no charset, yet the ñ must be read as
			// UTF-8.
			x.sendResponseHeaders(empty ? 204 : 200, empty ? -1 : body.length);
			x.getResponseBody().write(empty ? new byte[0] : body);
			x.close();
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/";
			assertEquals("{\"text\":\"señor\"}", new HttpRequestMethod("GET", url, "json", "").connect2());
			for (String path : new String[] {"json", "empty"}) {
				String[] result = new String[1];
				new HttpHandler() {
					public void onInit() {}
					public void onResponse(String response) { result[0] = response; }
					// HttpHandler sends this request on execute and reports the body; the response
					// with no body is expected as an empty string.
					public HttpUriRequest getHttpRequestMethod() { return new HttpGet(url + path); }
				}.execute();
				until(() -> result[0] != null);
				assertEquals(path.equals("json") ? "{\"text\":\"señor\"}" : "", result[0]);
			}
		} finally {
			// stop(0) closes the server at once, also when an assertion failed.
			server.stop(0);
		}
	}

	@Test
	public void detectionFallsBackToDeviceLanguageAndAnUnlistedOneHidesTheHeader() throws Exception {
		// "Zorglub" is shown untranslated, and the source falls back to the device language:
		// French, position 2 in the list.
		Locale.setDefault(Locale.FRENCH);
		Activity a = open(TranslateMyMemoryActivity.class, "Zorglub");
		assertEquals("Zorglub", shown(a));
		assertEquals(View.VISIBLE, shows(a, R.id.headerContent));
		assertEquals(2, shows(a, R.id.spnLangSrc));

		// Japanese is not in the list, so the header holding the spinners is hidden while the text
		// is still shown.
		Locale.setDefault(Locale.JAPANESE);
		a = open(TranslateMyMemoryActivity.class, "Zorglub");
		assertEquals("Zorglub", shown(a));
		assertEquals(View.GONE, shows(a, R.id.headerContent));
	}

	@Test
	public void olderDetectorsSayUnknownForABrokenAnswer() {
		DetectLanguage2 d2 = new DetectLanguage2();
		// An answer that is not JSON yields "Unknown" instead of an exception.
		d2.parse("No tienes conexión.");
		assertEquals("Unknown", d2.getLanguage());

		DetectLanguage d = new DetectLanguage();
		// The third element of the array is the detected code.
		d.parse("[[[\"hola\",\"hello\"]],null,\"en\"]");
		assertEquals("en", d.getLanguage());
		// A later broken answer replaces the earlier result with "Unknown".
		d.parse("No tienes conexión.");
		assertEquals("Unknown", d.getLanguage());
	}

	@Test
	public void bingPageLoadsWithProgressAndNavigation() throws Exception {
		Activity a = open(TranslateBingActivity.class, "Hello world");
		WebView web = (WebView) content(a).findViewById(R.id.bodyContent);
		ShadowWebView w = shadowOf(web);
		// The source is left empty and the text is percent-encoded.
		String url = "https://www.bing.com/translator?from=&to=es&text=Hello%20world";
		assertEquals(url, w.getLastLoadedUrl());
		// The page loads as a WebView reports it.
		ProgressBar line = (ProgressBar) content(a).findViewById(R.id.progressBar);
		// The progress line shows while loading and follows onProgressChanged.
		w.getWebViewClient().onPageStarted(web, url, null);
		w.getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(View.VISIBLE, line.getVisibility());
		assertEquals(100, line.getProgress());
		w.pushEntryToHistory(url);
		w.getWebViewClient().onPageFinished(web, url);
		// After the page finishes, the panel reloads the same URL with #TranslationOutputDiv
		// within a second and hides the progress line.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(url + "#TranslationOutputDiv", w.getLastLoadedUrl());
		assertEquals(View.INVISIBLE, line.getVisibility());
		w.pushEntryToHistory(url + "#TranslationOutputDiv");
		w.getWebViewClient().onPageFinished(web, url + "#TranslationOutputDiv");
		ImageView back = (ImageView) content(a).findViewById(R.id.ivbackBtn);
		// With two history entries, the back button shows the back icon, and a tap calls goBack
		// once.
		assertEquals(R.drawable.ic_action_back, shadowOf(back.getDrawable()).getCreatedFromResId());
		back.performClick();
		assertEquals(1, w.getGoBackInvocations());
		// Sharing from the Bing page sends the URL the WebView is on.
		assertEquals(web.getUrl(), shared(a));
	}

	@Test
	public void translationKeepsPercentAndHashSigns() throws Exception {
		Locale.setDefault(Locale.ENGLISH);
		// Both translators must keep a literal % and # from the clip through to the page.
		assertEquals("El gato es 100% rojo #1", shown(open(TranslateActivity.class, "The cat is 100% red #1")));
		assertEquals("El gato es 100% rojo #1", shown(open(TranslateMyMemoryActivity.class, "The cat is 100% red #1")));
	}

	@Test
	public void bingLeavesALinkedPageAsItIs() throws Exception {
		Activity a = open(TranslateBingActivity.class, "Hello world");
		WebView web = (WebView) content(a).findViewById(R.id.bodyContent);
		ShadowWebView w = shadowOf(web);
		String link = "https://www.bing.com/search?q=hello";
		w.pushEntryToHistory(w.getLastLoadedUrl());
		// true means the WebView does not load the link by itself.
		assertTrue(w.getWebViewClient().shouldOverrideUrlLoading(web, link));
		w.pushEntryToHistory(link);
		w.getWebViewClient().onPageFinished(web, link);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The linked page is loaded as given, without the #TranslationOutputDiv anchor the
		// translator page gets.
		assertEquals(link, w.getLastLoadedUrl());
	}
}
