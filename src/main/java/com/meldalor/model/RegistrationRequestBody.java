package com.meldalor.model;

/**
 * Sign-up form. currency and country are codes, sex the position in the sex list, birthDate
 * "d.M.yyyy" or left out, source always "android". "adress" is spelled as the server reads it.
 */
public class RegistrationRequestBody {
    private String surname;
    private String name;
    private String mail;
    private String area;
    private String currency;
    private String city;
    private String adress;
    private String phone;
    private String promoCode;
    private String birthDate;
    private String country;
    private int sex;
    private String source;

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
