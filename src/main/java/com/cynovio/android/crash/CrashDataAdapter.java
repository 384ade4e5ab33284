package com.cynovio.android.crash;

import java.util.Map;

/**
 * Gives the user fields that a crash log carries.
 */
public interface CrashDataAdapter
{
    Map<String, Object> getUserFields();
}
