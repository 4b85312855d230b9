/*
 * Request for changing info subscriptions: auth data plus a body with topic ids and phone numbers
 * to add or remove, and optional flags. The boxed Booleans and the lists stay null unless set, so
 * a body can carry only the wanted changes. The two-argument constructor sets only buyPocket and
 * sellSms.
 */
package com.meldalor.model;

import com.meldalor.util.Authorization;

import java.util.List;

public class InfoSubscriptionChangeRequest {

    public static class InfoSubscriptionChangeRequestBody {
        public List<Integer> addTopics;
        public List<Integer> removeTopics;
        public List<String> addPhones;
        public List<String> removePhones;
        public Boolean autoDepositSms;
        public Boolean buyPocket;
        public Boolean sellSms;

        public InfoSubscriptionChangeRequestBody(Boolean buyPocket, Boolean sellSms) {
            this.buyPocket = buyPocket;
            this.sellSms = sellSms;
        }

        public InfoSubscriptionChangeRequestBody() {
        }
    }

    public Authorization.AuthRequest auth;
    public InfoSubscriptionChangeRequestBody request;
}
