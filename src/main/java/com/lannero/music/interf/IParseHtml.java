package com.lannero.music.interf;

/**
 * The summary of a parsed web article: where it came from, its title, description and cover.
 */
public interface IParseHtml {
    String getSourceUrl();

    String getTitle();

    String getDescription();

    String getCoverImage();
}
