/*
 * Strips every tag except the line-break forms <br>, <br/> and <br />, in any case. It then
 * replaces decimal, hex and a few named character references with their characters, and leaves
 * unknown names as they are.
 */
package com.melvonex.slowcookerrecipes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the HTML-encoded text the server sends into plain text: character references are decoded
 * and tags other than the line breaks ("<br>") that the screens split on are dropped.
 */
public class Htmlencodingcleaner {

    private static final Pattern TAG = Pattern.compile("<(?!br\\s*/?>)[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern REFERENCE = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");

    public String htmlcontentclearer(String content) {
        // Tags are removed first, so an encoded tag such as &lt;b&gt; becomes the text <b> and
        // stays in the result.
        content = TAG.matcher(content).replaceAll("");
        Matcher m = REFERENCE.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String ref = m.group(1);
            String text;
            if (ref.startsWith("#x") || ref.startsWith("#X")) {
                // A number too big for int, or beyond the Unicode range, throws here.
                text = new String(Character.toChars(Integer.parseInt(ref.substring(2), 16)));
            } else if (ref.startsWith("#")) {
                text = new String(Character.toChars(Integer.parseInt(ref.substring(1))));
            } else {
                switch (ref) {
                    case "amp": text = "&"; break;
                    case "lt": text = "<"; break;
                    case "gt": text = ">"; break;
                    case "quot": text = "\""; break;
                    case "apos": text = "'"; break;
                    case "nbsp": text = " "; break;
                    default: text = m.group(); break;
                }
            }
            // quoteReplacement stops a decoded $ or backslash from being read as a group reference
            // by appendReplacement.
            m.appendReplacement(sb, Matcher.quoteReplacement(text));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
