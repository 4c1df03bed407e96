/*
 * Holds one review as a plain bean whose setters and getters pass text through unchanged; a field
 * that was never set reads null.
 */
package models;

/** A customer review of a product. Values are kept as the text the server sends. */
public class Review {
    private String name;
    /**
     * score and date are text, so sorting reviews by either needs parsing by the caller. String
     * order differs from numeric order: for example, "10" sorts before "9".
     */
    private String score;
    private String date;
    private String title;
    private String body;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
