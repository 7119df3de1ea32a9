/*
 * Parses a MediaWiki query JSON the same way as the other parsers: the first page's title,
 * first-revision wikitext and language links go into parallel arrays in response order. It turns
 * the wikitext into HTML through ordered regex replacements that strip templates, trailing
 * sections, tables, file embeds and refs. It unwraps links, maps emphasis and headings to tags,
 * and maps star, hash and colon lines to list items with depth classes. A dark-theme stylesheet is
 * then prepended. Exceptions are swallowed, so content stays the raw JSON, or a partly converted
 * text, when parsing fails. setLanguage and getUri use the link codes and titles from the last
 * parse.
 */
package com.brabetro.app.BrabeTro.object;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WikipediaBak2 {
	private Context mContext;
	private String language;
	private String title;
	private String content;
	private String[] languages;
	private String[] abbr_languages;
	private String[] translations_title;

	public WikipediaBak2(Context context) {
		mContext = context;
        language = Locale.getDefault().getLanguage();
	}
	
	public void parseJson(String json) {
		JSONObject jsObj_3;
		JSONArray jsArray_langlinks;
		title = "NADA";
		content = json;
		
		try {
			JSONObject jsObj = new JSONObject(json);
			Log.d("WIKIPEDIA", "jsObj: " + jsObj.length());
			
			JSONObject jsObj_1 = jsObj.getJSONObject("query");
			Log.d("WIKIPEDIA", "jsObj_1: " + jsObj_1.length());
			
			JSONObject jsObj_2 = jsObj_1.getJSONObject("pages");
			Log.d("WIKIPEDIA", "jsObj_2: " + jsObj_2.length());
			
			Log.d("WIKIPEDIA", "Index 0: " + jsObj_2.names().getString(0));
			JSONObject jsObj_pageid = jsObj_2.getJSONObject(jsObj_2.names().getString(0));
			Log.d("WIKIPEDIA", "jsObj_3: " + jsObj_pageid.length());
			
			Log.d("WIKIPEDIA", "pageid: " + jsObj_pageid.getString("pageid"));
			Log.d("WIKIPEDIA", "ns: " + jsObj_pageid.getInt("ns"));
			title = jsObj_pageid.getString("title");
			
			JSONArray jsArray_revisions = jsObj_pageid.getJSONArray("revisions");
			Log.d("WIKIPEDIA", "jsArray_4: " + jsArray_revisions.length());
			
			JSONObject jsObj_3r = jsArray_revisions.getJSONObject(0);
			Log.d("WIKIPEDIA", "jsObj_5: " + jsObj_3r.length());

			Log.d("WIKIPEDIA", "contentformat: " + jsObj_3r.optString("contentformat"));
			Log.d("WIKIPEDIA", "contentmodel: " + jsObj_3r.optString("contentmodel"));

			content = jsObj_3r.getString("*");
			
			jsArray_langlinks = jsObj_pageid.isNull("langlinks") ? new JSONArray() : jsObj_pageid.getJSONArray("langlinks");
			Log.d("WIKIPEDIA", "jsArray_langlinks: " + jsArray_langlinks.length());
			languages = new String[jsArray_langlinks.length()];
			abbr_languages = new String[jsArray_langlinks.length()];
			translations_title =new String[jsArray_langlinks.length()];
			for(int i=0; i<jsArray_langlinks.length(); i++) {
				jsObj_3 = jsArray_langlinks.getJSONObject(i);
				languages[i] = jsObj_3.getString("langname");
				abbr_languages[i] = jsObj_3.getString("lang");
				translations_title[i] = jsObj_3.getString("*");
			}
			
			content = content.replaceAll("(?m)^\\{\\{.*\\}\\}\n", "");
			content = content.replaceAll("(?ms)^== (V.ase tambi.n|Notas y referencias) ==.*", "");
			// Non-greedy DOTALL removes each {| ... |} table block only up to its first closing |}
			// and newline.
			content = content.replaceAll("(?ms)^\\{\\|.*?\\|\\}\n", ""); // Tablas
			content = content.replaceAll("(?m)^\\[\\[Archivo:.*\\.\\]\\]\n\n?", ""); // Imágenes
			content = content.replaceAll("\\[\\[([^\n\\]\\|,:]+)\\]\\]", "$1");
			content = content.replaceAll("\\[\\[([^\n,\\|]+)\\|([^\\]]+)\\]\\]", "$2");
			// Catch-all for links the two patterns above skip, such as targets containing commas
			// or colons. For example, [[a, b]] becomes a, b.
			content = content.replaceAll("\\[\\[([^\\]]+)\\]\\]", "$1");
			// Only refs with no nested tag are removed, because the body may not contain <.
			content = content.replaceAll("(?s)<ref[^>]*>[^<]+</ref>", "");
			content = content.replaceAll("'''''([^']+)'''''", "<b><i>$1</i></b>");
			content = content.replaceAll("'''([^']+)'''", "<b>$1</b>");
			content = content.replaceAll("''([^']+)''", "<i>$1</i>");
			// Levels six, five, two and one also consume their trailing newline, so no extra <br>
			// follows those headings. Levels four and three keep theirs.
			content = content.replaceAll("(?m)^====== (.*) ======\n", "<h6>$1</h6>");
			content = content.replaceAll("(?m)^===== (.*) =====\n", "<h5>$1</h5>");
			content = content.replaceAll("(?m)^==== (.*) ====", "<h4>$1</h4>");
			content = content.replaceAll("(?m)^=== (.*) ===", "<h3>$1</h3>");
			content = content.replaceAll("(?m)^== (.*) ==\n", "<h2>$1</h2>");
			content = content.replaceAll("(?m)^= (.*) =\n", "<h1>$1</h1>");
			// Star and hash bullets share a depth class. Each pattern needs a space right after
			// its exact prefix, so deeper prefixes are not caught here.
			content = content.replaceAll("(?m)^(\\*|\\#) (.*)", "<li class=\"l1\">$2</li>");
			content = content.replaceAll("(?m)^(\\*\\*|\\#\\#) (.*)", "<li class=\"l2\">$2</li>");
			content = content.replaceAll("(?m)^(\\*\\*\\*|\\#\\#\\#) (.*)", "<li class=\"l3\">$2</li>");
			content = content.replaceAll("(?m)^(\\*\\*\\*\\*|\\#\\#\\#\\#) (.*)", "<li class=\"l4\">$2</li>");
			// Deepest indentation first, so shorter prefixes don't swallow longer ones
			content = content.replaceAll("(?m)^::::(.*)", "<li class=\"l4 no-list\">$1</li>");
			content = content.replaceAll("(?m)^:::(.*)", "<li class=\"l3 no-list\">$1</li>");
			content = content.replaceAll("(?m)^::(.*)", "<li class=\"l2 no-list\">$1</li>");
			// Unlike bullets, colon indents need no following space, so their captured text keeps
			// any leading space.
			content = content.replaceAll("(?m)^:(.*)", "<li class=\"l1 no-list\">$1</li>");
			// The length check keeps substring from throwing, which the catch would otherwise turn
			// into an abandoned conversion.
			if (content.length() >= 2860) {
				Log.d("WIKIPEDIA", content.substring(2860));
			}
			content = content.replaceAll("(?m)^;(.*)", "<b><br>$1<br></b>");
			// Newlines become <br> only after every line-anchored pattern has run.
			content = content.replaceAll("\n", "<br>");
			
			// Added after the newline conversion, so the stylesheet's own trailing newline stays a
			// real newline. The li:before rule draws a teal bullet, and the no-list classes
			// replace it with a space for colon indents.
			content = "<style type=\"text/css\"> " +
                    "* { background-color: #323232; color: #ffffff; font-size: 14px } " +
					"h1 { background: none; overflow: hidden; page-break-after: avoid; font-size: 150%; font-family: Georgia,Times,serif; margin-top: 0.70em; margin-bottom: 0.5em; line-height: 1.3; padding: 0; border-bottom: 1px solid #AAAAAA; } " +
					"h2 { background: none; overflow: hidden; page-break-after: avoid; font-size: 130%; font-family: Georgia,Times,serif; text-decoration: underline; margin-top: 0.70em; margin-bottom: 0.5em; line-height: 1.3; padding: 0; }" +
					"h3 { background: none; overflow: hidden; page-break-after: avoid; font-size: 115%; font-weight: bold; margin-top: 0.4em; margin-bottom: 0.25em; line-height: 1.6; padding-top: 0.5em; padding-bottom: 0; } " +
					"h4 { background: none; overflow: hidden; page-break-after: avoid; font-size: 100%; font-weight: bold; margin-top: 0.4em; margin-bottom: 0.25em; line-height: 1.6; padding-top: 0.5em; padding-bottom: 0; } " +
					"h5 { background: none; overflow: hidden; page-break-after: avoid; font-size: 100%; font-weight: bold; margin-top: 0.4em; margin-bottom: 0.25em; line-height: 1.6; padding-top: 0.5em; padding-bottom: 0; } " +
					"h6 { background: none; overflow: hidden; page-break-after: avoid; font-size: 100%; font-weight: bold; margin-top: 0.4em; margin-bottom: 0.25em; line-height: 1.6; padding-top: 0.5em; padding-bottom: 0; } " +
					"li { list-style: none; text-indent: -.7em; padding-left: 1em; } " +
					"li:before { content: \"\u2022 \"; color: teal; font-weight: bold; } " +
					".l1 { padding-left: 1em; } " +
					".l2 { padding-left: 2em; } " +
					".l3 { padding-left: 3em; } " +
					".l4 { padding-left: 4em; } " +
					".l1.no-list:before, .l2.no-list:before, .l3.no-list:before, .l4.no-list:before { content: \" \" } </style>\n"
					+ content;
			
		} catch (Exception e) {
		}
		
	}
	
	public void setLanguage(int id) {
		language = abbr_languages[id];
	}
	
	public String getTitle() {
		return title.toString();
	}
	
	public String getContent() {
		return content.toString();
	}
	
	public String[] getLanguages() {
		return languages;
	}
	
	public String[] getAbbr_languages() {
		return abbr_languages;
	}
	
	public String getUri(int id) {
		// With no setLanguage call, language is still the device locale's language code.
		return "https://" + language + ".wikipedia.org/wiki/" + translations_title[id];
	}
}
