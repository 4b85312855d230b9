package com.meldalor.model;

/**
 * The new account's login (the client code) and password.
 */
public class RegistrationResponse extends BaseServerResponse {
    private String login;
    private String password;

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }
}
