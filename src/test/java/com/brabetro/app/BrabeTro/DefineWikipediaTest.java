/*
 * Tests the Define and Wikipedia screens end to end and their parsers on their own. A screen test
 * opens an activity with a clip and drives its background load through the main looper until the
 * WebView gets new HTML. It then checks the shown page, the title, the language spinner and the
 * shared text. The parser tests feed Dictionary, WikiMarkupParser, Wikipedia, WikipediaBak and
 * WikipediaBak2 hand-built JSON or wiki text and compare exact output. shown reads pages through
 * TranslationTest.page, so both test files turn a LoadData into text the same way.
 */
package com.brabetro.app.BrabeTro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brabetro.app.BrabeTro.object.Dictionary;
import com.brabetro.app.BrabeTro.object.WikiMarkupParser;
import com.brabetro.app.BrabeTro.object.Wikipedia;
import com.brabetro.app.BrabeTro.object.WikipediaBak;
import com.brabetro.app.BrabeTro.object.WikipediaBak2;
import com.brabetro.app.BrabeTro.ui.DefineActivity;
import com.brabetro.app.BrabeTro.ui.WikipediaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class DefineWikipediaTest {

	private static Activity open(Class<? extends Activity> screen, String clip) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("clip", clip);
		// setup runs create, start and resume, so the screen's load begins inside this call.
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	/**
	 * Runs the main looper until the screen's WebView gets a page other than before, finishes loading it as the
	 * host's WebView would, and waits until the screen shows it; returns the page.
	 */
	private static String shown(Activity a, String before) throws InterruptedException {
		// Read through the activity's mContentView field because bodyContent may not be reachable
		// from the activity's own views yet; the loop below waits until it is.
		WebView web = ((View) ReflectionHelpers.getField(a, "mContentView")).findViewById(R.id.bodyContent);
		boolean finished = false;
		// 400 rounds, each advancing looper time 50 ms and sleeping 50 ms, bound the real wait to
		// about 20 seconds before the test fails.
		for (int i = 0; i < 400; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			ShadowWebView.LoadData page = shadowOf(web).getLastLoadData();
			// A page equal to before is the previous page, so after a spinner change only the new
			// article counts.
			if (page != null && !TranslationTest.page(page).equals(before)) {
				// The shadow WebView never finishes loading by itself, so the client's
				// onPageFinished is called by hand; the flag keeps it to one call across the
				// remaining rounds.
				if (!finished) shadowOf(web).getWebViewClient().onPageFinished(web, "data:text/html");
				finished = true;
				// The page counts as shown only once bodyContent resolves to this WebView and it
				// is visible.
				if (a.findViewById(R.id.bodyContent) == web && web.isShown()) return TranslationTest.page(page);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no page shown");
	}

	private static String shared(Activity a) {
		a.findViewById(R.id.ivShareBtn).performClick();
		// The share press starts one activity, whose EXTRA_TEXT is what the screen shares; each
		// call reads the next recorded start.
		return shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void defineShowsCapitalisedWordWithDefinitionsAndSynonyms() throws Exception {
		Activity a = open(DefineActivity.class, "house");
		// With null as before, any first page counts.
		String html = shown(a, null);
		// The clip "house" is shown in the title as "House".
		assertEquals("House", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		// Definitions come before synonyms. Each word type gets its own type_word div and ordered
		// list, and an example sits as a dd.example right after its definition.
		assertTrue(html, html.contains("<h2>Definitions</h2><div class=\"type_word\">noun</div><ol><li>A building for"
				+ " people to live in.</li><dl><dd class=\"example\">They bought a house by the sea.</dd></dl></ol>"
				+ "<div class=\"type_word\">verb</div><ol><li>To give shelter to.</li>"));
		assertTrue(html, html.endsWith("<h2>Synonyms</h2><div class=\"type_word\">noun</div><dl><dd>home, dwelling,"
				+ " residence</dd></dl><div class=\"type_word\">verb</div><dl><dd>lodge, shelter</dd></dl>"));
		String text = shared(a);
		// The shared text is the plain form: the type in brackets, numbered definitions and quoted
		// examples.
		assertTrue(text, text.startsWith("Definitions of house\n\n(noun)\n1. A building for people to live in.\n"
				+ "\"They bought a house by the sea.\"\n\n(verb)\n"));
		assertTrue(text, text.endsWith("Synonyms of house\n\n(noun)\nhome, dwelling, residence\n(verb)\nlodge, shelter\n"));
	}

	@Test
	public void wikipediaShowsArticleOfDetectedLanguageAndSwitchesLanguage() throws Exception {
		Activity a = open(WikipediaActivity.class, "Musée du Louvre");
		String fr = shown(a, null);
		assertTrue(fr, fr.contains("<body><h1>Musée du Louvre</h1><p>Le <b>musée du Louvre</b> est un musée d'art"
				+ " situé à Paris.</p><h2> Histoire </h2>"));
		Spinner languages = (Spinner) a.findViewById(R.id.spnLangDst);
		assertEquals(2, languages.getCount());
		assertEquals("Anglais", languages.getItemAtPosition(0));
		assertEquals("Français", languages.getItemAtPosition(1));
		// The clip is French, so the spinner names the article's languages in French and selects
		// French.
		assertEquals(1, languages.getSelectedItemPosition());

		languages.setSelection(0);
		String en = shown(a, fr);
		assertTrue(en, en.contains("<h1>Louvre</h1><p>The <b>Louvre</b> is the world's most-visited art museum"));
		assertEquals("English", languages.getItemAtPosition(0));
		// Choosing English loads the linked English article, and the spinner's names switch to
		// English.
		assertEquals(0, languages.getSelectedItemPosition());
		// Wikipedia shares the article's URL, not its text.
		assertEquals("https://en.wikipedia.org/wiki/Louvre", shared(a));
	}

	@Test
	public void dictionaryRendersEachSectionAndSaysWhenThereIsNoDefinition() {
		Dictionary d = new Dictionary(RuntimeEnvironment.getApplication(), "Run");
		String css = RuntimeEnvironment.getApplication().getString(R.string.define_css);
		// Indexes 0 to 10 of the response array are filled here; index 11 holds the synonyms and
		// index 12 the definitions.
		String head = "[[[\"run\",\"run\"]],null,\"en\",null,null,null,null,null,null,null,null,";
		String syn = "[[\"verb\",[[[\"dash\",\"sprint\"],\"m1\"],[[\"sprint\",\"race\"],\"m2\"]]]]";
		// A definition entry is [text, id, optional example]; the second one has no example and
		// renders without a dd.
		String def = "[[\"verb\",[[\"Move fast.\",\"m1\",\"She ran home.\"],[\"Flow.\",\"m2\"]]]]";
		String defHtml = "<h2>Definitions</h2><div class=\"type_word\">verb</div><ol><li>Move fast.</li>"
				+ "<dl><dd class=\"example\">She ran home.</dd></dl><li>Flow.</li></ol>";
		String synHtml = "<h2>Synonyms</h2><div class=\"type_word\">verb</div><dl><dd>dash, sprint, race</dd></dl>";
		String none = "No existe la definición de la palabra que buscas";

		// The four calls cover each mix of present and absent sections: missing definitions are
		// replaced by the h6 notice, while missing synonyms are simply left out.
		d.parse(head + syn + "," + def + "]");
		assertEquals(css + defHtml + synHtml, d.getContent());
		assertEquals("Definitions of run\n\n(verb)\n1. Move fast.\n\"She ran home.\"\n2. Flow.\n\n"
				+ "Synonyms of run\n\n(verb)\ndash, sprint, race\n", d.getContentTxt());
		d.parse(head + "null," + def + "]");
		assertEquals(css + defHtml, d.getContent());
		// The array ends after index 11, so it has no definitions.
		d.parse(head + syn + "]");
		assertEquals(css + "<h6>" + none + "</h6>" + synHtml, d.getContent());
		d.parse(head + "null,null]");
		assertEquals(css + "<h6>" + none + "</h6>", d.getContent());
		// With neither section, the plain text is just the notice.
		assertEquals(none, d.getContentTxt());
	}

	@Test
	public void dictionaryDropsASectionWithABrokenEntry() {
		Dictionary d = new Dictionary(RuntimeEnvironment.getApplication(), "Run");
		// The synonyms section holds a bare 5 where a [type, entries] pair belongs, so the whole
		// section is dropped and only the notice remains.
		d.parse("[[[\"run\",\"run\"]],null,\"en\",null,null,null,null,null,null,null,null,"
				+ "[[\"verb\",[[[\"dash\"],\"m1\"]]],5]]");
		assertEquals("No existe la definición de la palabra que buscas", d.getContentTxt());
	}

	private static String wiki(String text) {
		WikiMarkupParser p = new WikiMarkupParser(RuntimeEnvironment.getApplication(), text);
		// parse fills the HTML that getHtmlContent returns, so it runs first.
		p.parse();
		return p.getHtmlContent();
	}

	@Test
	public void wikiMarkupParserTurnsInlineConstructsIntoHtml() {
		// Five quotes open bold and then italic; a single apostrophe inside a word stays literal.
		// Text opens a <p> that the output never closes.
		assertEquals("<p><b>Bold</b> and <i>italic</i>, <b><i>both</i></b>, d'art and world's.",
				wiki("'''Bold''' and ''italic'', '''''both''''', d'art and world's."));
		// Headings are emitted bare, and only the text after them opens a <p>.
		assertEquals("<h2>A</h2><h3>B</h3><p>text", wiki("==A==\n===B===\ntext"));
		// A link shows its text after |, or else its title with anything after a comma or in
		// parentheses dropped; [[w:Help:Links]] keeps only "Links". A File link vanishes and
		// leaves two spaces, and an external link keeps only its label.
		assertEquals("<p>See Spain, Palace, Plaza Mayor, Mercury, Links  the site.",
				wiki("See [[Spain]], [[Royal Palace of Madrid|Palace]], [[Plaza Mayor, Madrid]], [[Mercury (planet)]],"
						+ " [[w:Help:Links]] [[File:X.jpg|thumb|cap]] [http://x.org the site]."));
		// ref content is removed, and nowiki content is kept with its quotes untouched.
		assertEquals("<p>x y ''raw'' z", wiki("x<ref>note</ref> y <nowiki>''raw''</nowiki> z"));
		String math = wiki("a <math>x<y</math> b");
		// The img's alt is the HTML-escaped formula and its src ends in the formula URL-encoded
		// twice, so < becomes %3C and then %253C.
		assertTrue(math, math.startsWith("<p>a <img class=\"math\" alt=\"x&lt;y\" src=\"") && math.endsWith("%253Cy\" /> b"));
	}

	@Test
	public void wikiMarkupParserNestsListsTablesAndBlocks() {
		// A deeper * nests a ul inside the parent's li with the content in a span; *# opens an
		// ordered list at the same depth under that item.
		assertEquals("<ul><li><span> a<ul><li><span> b</span></li></ul><ol><li> c</li></ol></span></li>"
				+ "<li><span> d</span></li></ul><p>after", wiki("* a\n** b\n*# c\n* d\nafter"));
		// A blank line ends the list before "after".
		assertEquals("<ol><li> one</li><li> two</li></ol><p>after", wiki("# one\n# two\n\nafter"));
		// ; and : lines become a dt and a dd in one dl.
		assertEquals("<dl><dt> term</dt><dd> desc</dd></dl><p>after", wiki("; term\n: desc\nafter"));
		// Cells split on !! and ||, each tag keeps a space where attributes would go (for example
		// "<table >"), and the table is wrapped in a table-responsive div.
		assertEquals("<div class=\"table-responsive\"><table ><caption > Cap</caption><tr><th > H1 </th><th > H2</th>"
				+ "</tr><tr ><td > a </td><td > b</td></tr></table></div>",
				wiki("{|\n|+ Cap\n! H1 !! H2\n|-\n| a || b\n|}"));
		// A line starting with a space becomes pre with that space removed.
		assertEquals("<pre>pre line</pre><p>next", wiki(" pre line\nnext"));
	}

	@Test
	public void wikipediaSortsLanguagesAndReportsAMissingPage() {
		Wikipedia w = new Wikipedia(RuntimeEnvironment.getApplication());
		w.parseJson("{\"query\":{\"pages\":{\"7\":{\"title\":\"Gato\",\"pagelanguage\":\"es\",\"fullurl\":\"https://es"
				+ ".wikipedia.org/wiki/Gato\",\"revisions\":[{\"*\":\"El '''gato'''.\"}],\"langlinks\":[{\"lang\":\"en\","
				+ "\"langname\":\"inglés\",\"*\":\"Cat\"},{\"lang\":\"de\",\"langname\":\"alemán\",\"*\":\"Katze\"},"
				+ "{\"lang\":\"fr\",\"langname\":\"francés\",\"*\":\"Chat\"}]}},\"languages\":[{\"code\":\"en\",\"*\":"
				+ "\"English\"},{\"code\":\"es\",\"*\":\"español\"}]}}");
		// The page's own language name and each langlinks name are capitalised and sorted. The
		// page's own Spanish sits at position 1, and index 3 maps back to en and Cat.
		assertEquals("[Alemán, Español, Francés, Inglés]", java.util.Arrays.toString(w.getLanguages()));
		assertEquals(1, w.getPositionLanguage());
		assertEquals("en", w.getAbbrLanguage(3));
		assertEquals("Cat", w.getTransTitle(3));
		assertTrue(w.getContent(), w.getContent().endsWith("<body><h1>Gato</h1><p>El <b>gato</b>.</html>"));

		// A page id of -1 marked missing gives the not-found notice, a single language and an
		// empty URL.
		w.parseJson("{\"query\":{\"pages\":{\"-1\":{\"title\":\"Nada\",\"missing\":\"\",\"pagelanguage\":\"en\"}},"
				+ "\"languages\":[{\"code\":\"en\",\"*\":\"English\"}]}}");
		assertTrue(w.getContent(), w.getContent().endsWith(
				"<body><h6> No existe la página que buscas en la wikipedia. </h6></html>"));
		assertEquals("[English]", java.util.Arrays.toString(w.getLanguages()));
		assertEquals("", w.getUrl());
	}

	@Test
	public void wikipediaShowsAnArticleWithoutLanguageLinks() {
		Wikipedia w = new Wikipedia(RuntimeEnvironment.getApplication());
		// Without a langlinks key, the list holds only the page's own language.
		w.parseJson("{\"query\":{\"pages\":{\"7\":{\"title\":\"Gato\",\"pagelanguage\":\"es\",\"fullurl\":\"u\","
				+ "\"revisions\":[{\"*\":\"El gato.\"}]}},\"languages\":[{\"code\":\"es\",\"*\":\"español\"}]}}");
		assertTrue(w.getContent(), w.getContent().endsWith("<body><h1>Gato</h1><p>El gato.</html>"));
		assertEquals("[Español]", java.util.Arrays.toString(w.getLanguages()));
	}

	/** The older Wikipedia variants: a page of the text, with or without language links. */
	private static String old(String text, String links) {
		// The text is spliced into the JSON unescaped, so callers write \\n for newlines and avoid
		// quotes.
		return "{\"query\":{\"pages\":{\"7\":{\"pageid\":7,\"ns\":0,\"title\":\"Gato\",\"revisions\":[{\"contentformat\":"
				+ "\"text/x-wiki\",\"contentmodel\":\"wikitext\",\"*\":\"" + text + "\"}]" + links + "}}}}";
	}

	@Test
	public void oldWikipediaVariantsKeepTheTextBetweenReferencesAndTables() {
		WikipediaBak bak = new WikipediaBak(RuntimeEnvironment.getApplication());
		bak.parseJson(old("A<ref>x</ref> b<ref>y</ref> c", ",\"langlinks\":[]"));
		// WikipediaBak removes each ref element and keeps the text around it.
		assertEquals("A b c", bak.getContent());

		WikipediaBak2 bak2 = new WikipediaBak2(RuntimeEnvironment.getApplication());
		bak2.parseJson(old("A<ref>x</ref> b<ref>y</ref> c\\n{|\\n| t\\n|}\\nd\\n{|\\n| u\\n|}\\ne", ""));
		// WikipediaBak2 also removes each {| … |} table and shows the remaining newlines as <br>
		// after its style block; without langlinks it reports zero languages.
		assertTrue(bak2.getContent(), bak2.getContent().endsWith("</style>\nA b c<br>d<br>e"));
		assertEquals(0, bak2.getLanguages().length);
	}

	@Test
	public void wikipediaShowsAnArticleWithPercentAndHashSigns() throws Exception {
		String html = shown(open(WikipediaActivity.class, "Interest rate"), null);
		// The % and # signs in the article reach the shown page unchanged.
		assertTrue(html, html.endsWith("<p>An <b>interest rate</b> of 5% a year is given as note #1.</html>"));
	}

	@Test
	public void defineSendsTheClipEncoded() throws Exception {
		// A trailing space in the clip still yields the definitions of house.
		String html = shown(open(DefineActivity.class, "house "), null);
		assertTrue(html, html.contains("<li>A building for people to live in.</li>"));
	}
}
