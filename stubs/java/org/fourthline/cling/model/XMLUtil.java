// Stand-in for the cling UPnP library (not served by the registry): XML text escaping.
package org.fourthline.cling.model;

public class XMLUtil {

    /**
     * Escapes &amp;, &lt;, &gt; and both quotes, so the text fits in element content and attribute values.
     */
    public static String encodeText(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
