/*
 * Gson model of one ad suggestion: its id, call-to-action id, creative, tracker, validation rule
 * and expiry time. isValid uses the validation rule and the device's installed apps to decide
 * whether the suggestion still counts as valid. toRequestModel turns the suggestion into a
 * SuggestionState, which SuggestionResponse2 gathers into a FinalStatesRequest.
 */
package ir.tapsell.sdk.network.suggestion.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.log.CrashReporter;
import ir.tapsell.sdk.network.requestmodels.SuggestionState;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class Suggestion implements Serializable {

    @SerializedName("suggestionId")
    private UUID suggestionId;
    @SerializedName("callToActionId")
    private UUID callToActionId;

    @SerializedName("creative")
    private Creative creative;
    @SerializedName("tracker")
    private Tracker tracker;

    @SerializedName("suggestionValidationRule")
    private ValidationRule suggestionValidationRule;
    @SerializedName("expirationTimeInMillis")
    private Long expirationTimeInMillis;

    public UUID getSuggestionId() {
        return suggestionId;
    }

    public UUID getCallToActionId() {
        return callToActionId;
    }

    public Tracker getTracker() {
        return tracker;
    }

    // type 2: invalid once the package is installed; type 3: invalid once it is installed with at least minVersion
    public boolean isValid(Context context) {
        // A missing rule or rule type counts as valid, and so do types 1 and 4 and any type not
        // listed.
        if (suggestionValidationRule != null && suggestionValidationRule.getType() != null) {
            switch (suggestionValidationRule.getType()) {
                case 1:
                    return true;
                case 2:
                    // Type 2 with no package name breaks out of the switch and returns true at the
                    // end.
                    if (suggestionValidationRule.getPackageName() != null) {
                        List<ApplicationInfo> packages = context.getPackageManager()
                                .getInstalledApplications(PackageManager.GET_META_DATA);
                        for (ApplicationInfo packageInfo : packages) {
                            if (suggestionValidationRule.getPackageName().equals(packageInfo.packageName)) {
                                return false;
                            }
                        }
                    }
                    break;


                case 3:
                    // Each call asks the PackageManager for the full list of installed apps and
                    // scans it by package name.
                    PackageManager packageManager = context.getPackageManager();
                    List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                    for (ApplicationInfo packageInfo : packages) {
                        if (suggestionValidationRule.getPackageName().equals(packageInfo.packageName)) {
                            try {
                                // An installed app whose versionCode is below a known minVersion
                                // stays valid. For example, minVersion 50 gives true for
                                // versionCode 42 and false for versionCode 60. A null or -1
                                // minVersion makes any installed version return false.
                                if (suggestionValidationRule.getMinVersion() != null &&
                                        suggestionValidationRule.getMinVersion() != -1 &&
                                        packageManager.getPackageInfo(packageInfo.packageName, 0).versionCode < suggestionValidationRule.getMinVersion()
                                        ) {
                                    return true;
                                } else {
                                    return false;
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                // The package was listed but then could not be found, so it is
                                // reported and treated as valid.
                                CrashReporter.reportWithTag("AppSuggestion", e);
                                return true;
                            }
                        }
                    }
                // Type 3 reaches this case when no installed package matches, and so it returns
                // true.
                case 4:
                    return true;
                default:
                    return true;
            }
        }
        return true;
    }

    public Long getExpirationTimeInMillis() {
        return expirationTimeInMillis;
    }

    public SuggestionState toRequestModel(Integer state) {
        SuggestionState suggestionState = new SuggestionState();
        suggestionState.setState(state);
        suggestionState.setSuggestionId(suggestionId);
        // Extra info starts as an empty map, and the state is passed through unchanged even when
        // it is null.
        suggestionState.setExtraInfo(new HashMap<String, String>());
        return suggestionState;
    }

    public Creative getCreative() {
        return creative;
    }
}
