package com.lannero.music.db;

/**
 * Entity mapped to table "SEARCH_HISTORY".
 * One search keyword; a higher id is a later search.
 */
public class SearchHistory {

    private Long id;
    private String history;

    public SearchHistory() {
    }

    public SearchHistory(Long id) {
        this.id = id;
    }

    public SearchHistory(Long id, String history) {
        this.id = id;
        this.history = history;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

}
