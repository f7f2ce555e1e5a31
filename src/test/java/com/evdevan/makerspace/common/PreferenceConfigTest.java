/*
 * Checks PreferenceConfig on Robolectric's application context: a shorter history must replace a
 * longer one whole, and the token must read back, empty until it is set.
 */
package com.evdevan.makerspace.common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PreferenceConfigTest {

    @Test
    public void aShorterHistoryHidesTheOlderEntries() {
        PreferenceConfig config = new PreferenceConfig(RuntimeEnvironment.getApplication());
        config.setHistory(new ArrayList<>(Arrays.asList("苹果", "牛奶", "面包")));
        // Three entries and then one: the test expects exactly the one, with nothing left over
        // from the longer list.
        config.setHistory(new ArrayList<>(Arrays.asList("香蕉")));
        assertEquals(Arrays.asList("香蕉"), config.getHistory());
        assertEquals(0, config.getSchoolHistory().size());
    }

    @Test
    public void noTokenUntilOneIsStored() {
        PreferenceConfig config = new PreferenceConfig(RuntimeEnvironment.getApplication());
        assertEquals("", config.getToken());
        config.setToken("t1");
        config.setUid("1001");
        // A new instance on the same application still reads t1, so the token is expected to
        // outlive the object that stored it.
        assertEquals("t1", new PreferenceConfig(RuntimeEnvironment.getApplication()).getToken());
        assertEquals("1001", config.getUid());
    }
}
