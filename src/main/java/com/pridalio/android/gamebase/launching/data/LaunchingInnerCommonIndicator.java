package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The optional policies that the cloud SDK is told of after a login, when useFlag is on.
 */
public class LaunchingInnerCommonIndicator extends ValueObject {
    public boolean useFlag;
    public List<String> optionalPolicies;

    public boolean isUseFlag() {
        return useFlag;
    }

    public List<String> getOptionalPolicies() {
        return optionalPolicies != null ? optionalPolicies : new ArrayList<>();
    }
}
