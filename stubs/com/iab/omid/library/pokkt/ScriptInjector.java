// A small working replacement for the Open Measurement SDK, which the app brings: puts the OM
// service script into an ad's HTML.
package com.iab.omid.library.pokkt;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ScriptInjector {

    private static final Pattern HEAD = Pattern.compile("<head(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);
    private static final Pattern HTML = Pattern.compile("<html(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);

    private ScriptInjector() {
    }

    /**
     * Puts the script, in a script element, right after the opening head tag, else after the
     * opening html tag, else at the very start.
     */
    public static String injectScriptContentIntoHtml(String scriptContent, String html) {
        if (scriptContent == null || scriptContent.isEmpty()) {
            throw new IllegalArgumentException("Script content is empty");
        }
        if (html == null) {
            throw new IllegalArgumentException("HTML is null");
        }
        String script = "<script type=\"text/javascript\">" + scriptContent + "</script>";
        Matcher tag = HEAD.matcher(html);
        if (!tag.find()) {
            tag = HTML.matcher(html);
        }
        int at = tag.find(0) ? tag.end() : 0;
        return html.substring(0, at) + script + html.substring(at);
    }
}
