// Stand-in for the seamless utility library (not served by the registry; cling uses it): a MIME type, "type/subtype".
package org.seamless.util;

public class MimeType {

    public static final String WILDCARD = "*";

    private final String type;
    private final String subtype;

    public MimeType(String type, String subtype) {
        this.type = type == null ? WILDCARD : type;
        this.subtype = subtype == null ? WILDCARD : subtype;
    }

    /**
     * "*" alone means any type.
     */
    public static MimeType valueOf(String s) {
        int slash = s.indexOf('/');
        if (slash < 0) {
            return new MimeType(s.trim(), WILDCARD);
        }
        String subtype = s.substring(slash + 1);
        int semi = subtype.indexOf(';');
        // Parameters after ';' are dropped in this stub, while seamless MimeType parses and keeps
        // them.
        return new MimeType(s.substring(0, slash).trim(), (semi < 0 ? subtype : subtype.substring(0, semi)).trim());
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    @Override
    public String toString() {
        return type + "/" + subtype;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MimeType && toString().equalsIgnoreCase(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().toLowerCase().hashCode();
    }
}
