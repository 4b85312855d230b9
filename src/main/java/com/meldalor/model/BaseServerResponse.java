package com.meldalor.model;

import java.io.Serializable;

/**
 * The server sends error when it refuses the request and serverError when it failed itself; both
 * are left out on success.
 */
public class BaseServerResponse implements Serializable {
    private Error error;
    private Error serverError;

    public Error getError() {
        return error;
    }

    public Error getServerError() {
        return serverError;
    }

    /**
     * The id of serverError when it is set, else the id of error, else 0.
     */
    public int getId() {
        return serverError != null ? serverError.getId() : error != null ? error.getId() : 0;
    }
}
