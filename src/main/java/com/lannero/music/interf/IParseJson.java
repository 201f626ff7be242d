package com.lannero.music.interf;

import com.google.gson.JsonSyntaxException;

/**
 * Builds an object of type T from its JSON text.
 */
public interface IParseJson<T> {
    T parseJson(String json) throws JsonSyntaxException;
}
