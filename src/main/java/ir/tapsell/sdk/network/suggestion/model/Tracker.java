/*
 * Gson model for a suggestion's tracker: a type code, a package name and a minimum version, each
 * left null by Gson when its key is absent.
 */
package ir.tapsell.sdk.network.suggestion.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Tracker implements Serializable {


    @SerializedName("type")
    private Integer type;

    @SerializedName("packageName")
    private String packageName;
    @SerializedName("minVersion")
    private Integer minVersion;



    public Integer getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public Integer getMinVersion() {
        return minVersion;
    }


}
