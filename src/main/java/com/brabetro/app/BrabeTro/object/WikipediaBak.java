/*
 * Parses the same MediaWiki JSON shape, keeping the title, first-revision wikitext and language
 * links, the last in response order in three parallel arrays. It then turns the wikitext into
 * HTML-ish text with a fixed chain of regex replacements. content starts as the raw JSON and title
 * as "NADA", and every exception is swallowed, so a failed parse leaves those values or whatever
 * step was reached. The language arrays keep earlier values, or null, when parsing fails before
 * they are built. language starts as the device locale; setLanguage switches it to a link code,
 * and getUri uses it to build the article URL.
 */
package com.brabetro.app.BrabeTro.object;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WikipediaBak {
	private Context mContext;
	private String language;
	private String title;
	private String content;
	private String[] languages;
	private String[] abbr_languages;
	private String[] translations_title;

	public WikipediaBak(Context context) {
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
			
			// Removes whole lines made of a single template such as {{...}}, including their
			// newline.
			content = content.replaceAll("(?m)^\\{\\{.*\\}\\}\n", "");
			// DOTALL with a start-of-line anchor deletes from a matching level-two heading to the
			// end of the text.
			content = content.replaceAll("(?ms)^== (V.ase tambi.n|Notas y referencias) ==.*", "");
			// Drops file embed lines beginning [[Archivo: and ending in .]], along with one or two
			// following newlines.
			content = content.replaceAll("(?m)^\\[\\[Archivo:.*\\.\\]\\]\n\n?", "");
			// Simple links without pipe, comma or colon become their target text, for example
			// [[Madrid]] becomes Madrid.
			content = content.replaceAll("\\[\\[([^\n\\]\\|,:]+)\\]\\]", "$1");
			// Piped links keep only the label, for example [[Madrid|capital]] becomes capital.
			content = content.replaceAll("\\[\\[([^\n,\\|]+)\\|([^\\]]+)\\]\\]", "$2");
			content = content.replaceAll("(?s)<ref[^>]*>[^<]+</ref>", "");
			// Longest quote runs must go first. If italics ran first, '''x''' would match ''x''
			// from its second quote and leave '<i>x</i>'.
			content = content.replaceAll("'''''([^']+)'''''", "<b><i>$1</i></b>");
			content = content.replaceAll("'''([^']+)'''", "<b>$1</b>");
			content = content.replaceAll("''([^']+)''", "<i>$1</i>");
			// Each heading pattern needs exactly its count of = followed by a space, so "== A =="
			// is not caught by this level-one pattern and the order of these lines does not
			// matter.
			content = content.replaceAll("(?m)^= (.*) =", "<h1>$1</h1>");
			content = content.replaceAll("(?m)^== (.*) ==", "<h2><u>$1</u></h2>");
			content = content.replaceAll("(?m)^=== (.*) ===", "<h3>$1</h3>");
			content = content.replaceAll("(?m)^==== (.*) ====", "<h4>$1</h4>");
			content = content.replaceAll("(?m)^===== (.*) =====", "<h5>$1</h5>");
			content = content.replaceAll("(?m)^====== (.*) ======", "<h6>$1</h6>");
			// Bullet patterns also need a space right after their exact star count, so "** x" is
			// left for the next line.
			content = content.replaceAll("(?m)^\\* (.*)", "&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"teal\"><b>&#8226;</b></font>&nbsp;$1");
			content = content.replaceAll("(?m)^\\*\\* (.*)", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"teal\"><b>&#8226;</b></font>&nbsp;$1");
			content = content.replaceAll("(?m)^\\*\\*\\* (.*)", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"teal\"><b>&#8226;</b></font>&nbsp;$1");
			content = content.replaceAll("(?m)^\\*\\*\\*\\* (.*)", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<font color=\"teal\"><b>&#8226;</b></font>&nbsp;$1");
			content = content.replaceAll("(?m)^;(.*)", "<b><br>$1<br></b>");
			// Runs last because the earlier line-anchored patterns depend on the newlines still
			// being there.
			content = content.replaceAll("\n", "<br>");
			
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
	
	/**
	 * Combines the current language code with the translated title at index id from the last
	 * parse.
	 */
	public String getUri(int id) {
		return "https://" + language + ".wikipedia.org/wiki/" + translations_title[id];
	}
}
