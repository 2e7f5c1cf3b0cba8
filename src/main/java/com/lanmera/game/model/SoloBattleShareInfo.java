package com.lanmera.game.model;

import com.lanmera.base.api.DataProtocol;

/**
 * What sharing a solo result or rank posts: the link, its title and a summary text.
 */
public class SoloBattleShareInfo implements DataProtocol {

    private String url;
    private String title;
    private String summary;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }
}
