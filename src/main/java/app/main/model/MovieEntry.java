package app.main.model;

/**
 * The app's info entry from the home data: the rate prompt (title, link, message) and the texts
 * of the consent dialog.
 */
public class MovieEntry {

    private final String name, rateUrl, message, gdpr, terms, privacy;

    public MovieEntry(String name, String rateUrl, String message, String gdpr, String terms, String privacy) {
        this.name = name;
        this.rateUrl = rateUrl;
        this.message = message;
        this.gdpr = gdpr;
        this.terms = terms;
        this.privacy = privacy;
    }

    /** The rate prompt's title; empty when there is none. */
    public String getName() { return name; }
    public String getRateUrl() { return rateUrl; }
    public String getMessage() { return message; }
    public String getGdpr() { return gdpr; }
    public String getTerms() { return terms; }
    public String getPrivacy() { return privacy; }
}
