// Stand-in for Umeng share SDK's obfuscated com.umeng.socialize.media.i (not available here):
// a web link to share, with title, description and thumbnail.
package com.umeng.socialize.media;

public class i {

    private final String url;
    private String title;
    private String description;
    private g thumb;

    public i(String url) {
        this.url = url;
    }

    /** Sets the title. */
    public void b(String title) {
        this.title = title;
    }

    /** Sets the thumbnail. */
    public void a(g thumb) {
        this.thumb = thumb;
    }

    /** Sets the description. */
    public void a(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "web{url=" + url + ", title=" + title + ", description=" + description
                + ", thumb=" + thumb + "}";
    }
}
