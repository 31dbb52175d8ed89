package com.e1c.base.net;

/**
 * Content types; {@link #toString()} gives the MIME type.
 */
public enum MimeType {
    Unknown(""),
    Text_Plain("text/plain"),
    Text_Html("text/html"),
    Application_Bin("application/octet-stream");

    public final String mimeType;

    MimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * @param name a MIME type, maybe with parameters after ';' (they are ignored); null is allowed.
     * @return the type of the name, ignoring case, or {@link #Unknown}.
     */
    public static MimeType fromName(String name) {
        if (name == null) {
            return Unknown;
        }
        // Parameters are cut off: "text/html; charset=utf-8" gives Text_Html.
        int semicolon = name.indexOf(';');
        String type = (semicolon < 0 ? name : name.substring(0, semicolon)).trim();
        for (MimeType t : values()) {
            // Unknown is skipped here; an empty name still ends as Unknown below.
            if (t != Unknown && t.mimeType.equalsIgnoreCase(type)) {
                return t;
            }
        }
        return Unknown;
    }

    @Override
    public String toString() {
        return mimeType;
    }
}
