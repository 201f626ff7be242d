package com.lannero.music.bean;

/**
 * Marks the items of the comment list (album header, titles, comments, footer).
 */
public interface Visitable {
}
