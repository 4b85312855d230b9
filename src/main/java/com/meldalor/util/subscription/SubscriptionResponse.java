package com.meldalor.util.subscription;

import com.meldalor.model.BaseServerResponse;

import java.util.List;

/**
 * Answer to the subscription poll, one item per event that changed. result 1 means a new score,
 * 2 a finished event.
 */
public class SubscriptionResponse extends BaseServerResponse {
    private List<ResponseItem> items;

    public List<ResponseItem> getItems() {
        return items;
    }

    public static class ResponseItem {
        private int result;
        private int eventId;
        private String score;

        public int getResult() {
            return result;
        }

        public int getEventId() {
            return eventId;
        }

        public String getScore() {
            return score;
        }
    }
}
