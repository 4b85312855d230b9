/*
 * Reply listing sport kinds from the SportKinds key, with an update value; the list is null when
 * that key is absent, because the field has no default.
 */
package com.meldalor.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SportKindsResponse extends BaseServerResponse {
    @SerializedName("SportKinds") private List<SportKind> sportKinds;
    private long update;

    public void setSportKinds(List<SportKind> sportKinds) {
        this.sportKinds = sportKinds;
    }

    public List<SportKind> getSportKinds() {
        return sportKinds;
    }

    public long getUpdate() {
        return update;
    }

    public void setUpdate(long update) {
        this.update = update;
    }
}
