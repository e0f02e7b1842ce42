package ir.tapsell.sdk.model2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-serialisable pair of an integer state and the time in milliseconds it refers to.
 */
public class StateRecord implements Serializable {
    @SerializedName("state")
    private int state;
    @SerializedName("timeInMillis")
    private long timeInMillis;

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
