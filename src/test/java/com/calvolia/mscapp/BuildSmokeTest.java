package com.calvolia.mscapp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildSmokeTest {
    @Test
    public void appNameComesFromResourceApk() {
        assertEquals("MSC", RuntimeEnvironment.getApplication().getString(com.calvolia.mscapp.JX9PXE.R.string.app_name));
    }
}
