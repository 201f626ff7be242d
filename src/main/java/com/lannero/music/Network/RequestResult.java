package com.lannero.music.Network;

/**
 * HTTP status code and body text of one finished request. A request that never got an answer
 * has code -1 and a null result.
 */
public class RequestResult {
    private final int code;
    private final String result;

    public RequestResult(int code, String result) {
        this.code = code;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "RequestResult{code=" + code + ", result=" + result + "}";
    }
}
