/*
 * Turns a MediaWiki query response in JSON into an HTML page and a sorted list of the languages
 * the article exists in. parseJson resets all state, reads the first entry under query.pages, and
 * takes its title, URL, thumbnail, first-revision wikitext and language links. It then inserts the
 * page's own language and renders the wikitext through WikiMarkupParser inside a CSS-styled HTML
 * shell. insertLang keeps three parallel lists in step, so one index picks a language name, its
 * code and its translated title. parseJson must run before getContent, because content is null
 * until the first call.
 */
package com.brabetro.app.BrabeTro.object;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brabetro.app.BrabeTro.R;
import com.brabetro.app.BrabeTro.common.Use;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Wikipedia {
    private static final String TAG = "Wikipedia";

    private Context mContext;
    private StringBuilder content;
    private String title;
    private String url;
    private int position_language;
    private List<String> languages;
    private List<String> abbr_languages;
    private List<String> translations_title;

    public Wikipedia(Context context) {
        mContext = context;
        languages = new ArrayList<String>();
        abbr_languages = new ArrayList<String>();
        translations_title = new ArrayList<String>();
    }

    public void parseJson(String json) {
        // Used as the wikitext when the page has no revisions, so a missing page still renders as
        // a single level-six heading.
        String jsContent = "====== No existe la página que buscas en la wikipedia. ======\n";
        JSONObject thumbnail;
        String pageimage = "";
        title = "";
        url = "";
        JSONObject jsObj_3;
        content = new StringBuilder();
        languages.clear();
        abbr_languages.clear();
        translations_title.clear();

        try {
            JSONObject jsObj = new JSONObject(json);
            JSONObject jsObj_1 = jsObj.getJSONObject("query");

            JSONObject jsObj_2 = jsObj_1.getJSONObject("pages");
            // Only the first key under pages is read, so any further pages in the response are
            // ignored.
            JSONObject jsObj_pageid = jsObj_2.getJSONObject(jsObj_2.names().getString(0));

            String page_language = jsObj_pageid.getString("pagelanguage");

            if(!jsObj_pageid.isNull("revisions")) {
                title = jsObj_pageid.getString("title");
                url = jsObj_pageid.getString("fullurl");
                if(!jsObj_pageid.isNull("thumbnail")) {
                    thumbnail = jsObj_pageid.getJSONObject("thumbnail");
                    pageimage = thumbnail.getString("source");
                    Log.i(TAG, "Source: " + pageimage);
                }
                JSONArray jsArray_revisions = jsObj_pageid.getJSONArray("revisions");
                JSONObject jsObj_3r = jsArray_revisions.getJSONObject(0);

                jsContent = jsObj_3r.getString("*");

                // A page with no langlinks gets an empty array, so the loop simply adds nothing.
                JSONArray jsArray_langlinks = jsObj_pageid.isNull("langlinks") ? new JSONArray() : jsObj_pageid.getJSONArray("langlinks");
                for (int i = 0; i < jsArray_langlinks.length(); i++) {
                    jsObj_3 = jsArray_langlinks.getJSONObject(i);
                    insertLang(
                            jsObj_3.getString("langname"),
                            jsObj_3.getString("lang"),
                            jsObj_3.getString("*"));
                }
            }

            long cTime = System.nanoTime();
            JSONArray jsArray_languages = jsObj_1.getJSONArray("languages");
            // Seach for language
            for(int i=0; i<jsArray_languages.length(); i++) {
                jsObj_3 = jsArray_languages.getJSONObject(i);
                if(jsObj_3.getString("code").equals(page_language)) {
                    // The page language is inserted after every langlink, so later inserts cannot
                    // shift the stored index. If no code matches, position_language keeps the
                    // value from the previous call.
                    position_language = insertLang(jsObj_3.getString("*"), page_language, "a");
                    break;
                }
            }

            // nanoTime differences are divided by 1,000,000 to log milliseconds.
            Log.d(TAG, "Tme search code " + (double)(System.nanoTime()-cTime)/1000000 + "(ms)");


            WikiMarkupParser mWikiParse = new WikiMarkupParser(mContext, jsContent);

            cTime = System.nanoTime();
            mWikiParse.parse();
            Log.d(TAG, "Tiempo de parseo " + (double)(System.nanoTime()-cTime)/1000000 + "(ms)");

            content.append("<html><head>");
            // The stylesheet comes from a string resource and goes into head before any body
            // content.
            content.append(mContext.getResources().getString(R.string.wiki_css));
            content.append("</head><body>");

            // Add Title
            if(!title.isEmpty()) {
                content.append("<h1>");
                // The title is HTML-encoded so characters such as < or & in it cannot break the
                // markup.
                content.append(TextUtils.htmlEncode(title));
                content.append("</h1>");
            }

            if(!pageimage.isEmpty()) {
                Log.d(TAG, "Image: " + pageimage);
                content.append("<center><img src=\"" + TextUtils.htmlEncode(pageimage) + "\" /></center><br />");
            }

            content.append(mWikiParse.getHtmlContent());

            content.append("</html>");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * Positions match getLanguages and getAbbrLanguage because all three lists are inserted at the
     * same index.
     */
    public String getTransTitle(int position) {
        return translations_title.get(position);
    }

    public String getContent() {
        return content.toString();
    }

    public String[] getLanguages() { return languages.toArray(new String[languages.size()]); }
    public String getLanguage(int position) { return languages.get(position); }
    public String getAbbrLanguage(int position) { return abbr_languages.get(position); }

    public String getUrl() { return url; }

    public int getPositionLanguage() { return position_language; }

    /**
     * Finds the first stored name that sorts after pLang, ignoring case, and inserts the name,
     * code and title there, returning that index. For example, with [English, Français], "deutsch"
     * sorts before English and goes in at 0, while "zulu" never sorts before anything and is
     * appended at 2. A name equal ignoring case returns -1 and inserts nothing.
     */
    public int insertLang(String pLang, String pAbbr_lang, String pTrans_title) {
        int particion = languages.size();
        int i = 0;
        while(i < languages.size()) {
            int resultado = pLang.compareToIgnoreCase(languages.get(i));
            // <0 = before | 0 = equal | >0 = after
            if(resultado < 0){
                particion = i;
                // Pushing i past size, with the increment below, ends the loop once the insertion
                // point is known.
                i = languages.size() + 1;
            }else if(resultado == 0) {
                // Ya existe
                return  -1;
            }
            i += 1;
        }
        // Comparison ignores case, so storing the capitalized form does not affect the ordering of
        // later inserts.
        languages.add(particion, Use.toCapitalize(pLang));
        abbr_languages.add(particion, pAbbr_lang);
        translations_title.add(particion, pTrans_title);
        return particion;
    }
}
