/*
 * Extends the base server response with one public url string field.
 */
package com.meldalor.model;

public class VideoResponse extends BaseServerResponse {

    public String url;

}
