/*
 * Server response listing subscription topics, phones and account settings, with balance, SMS cost
 * and pack size kept as strings.
 */
package com.meldalor.model;

import java.io.Serializable;
import java.util.List;

public class InfoSubscriptionResponse extends BaseServerResponse {

    public static class SubscriptionTopic implements Serializable {
        public int id;
        public String name;
        public boolean enabled;

        @Override
        public boolean equals(Object o) {
            // Two topics are equal when they have the same class and the same id, ignoring name
            // and enabled. hashCode returns that id, so a set keeps only one of two topics with id
            // 3.
            return this == o || (o != null && getClass() == o.getClass() && id == ((SubscriptionTopic) o).id);
        }

        @Override
        public int hashCode() {
            return id;
        }
    }

    public List<SubscriptionTopic> topics;
    public List<String> phones;
    public String balance;
    public boolean enabled;
    public boolean autoDeposit;
    public String smsCost;
    public String packSize;
}
