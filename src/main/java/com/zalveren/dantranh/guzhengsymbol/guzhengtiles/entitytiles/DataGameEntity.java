package com.zalveren.dantranh.guzhengsymbol.guzhengtiles.entitytiles;

/**
 * The saved best result of one song in the tiles game. The uri is the text of the song's Uri,
 * so it is compared with Uri.toString().
 */
public class DataGameEntity {
    private String uri;
    private int star;
    private int score;

    /**
     * The values cannot change after construction. Star and score are stored as given, with no
     * range check.
     */
    public DataGameEntity(String uri, int star, int score) {
        this.uri = uri;
        this.star = star;
        this.score = score;
    }

    public String getUri() {
        return uri;
    }

    public int getStar() {
        return star;
    }

    public int getScore() {
        return score;
    }
}
