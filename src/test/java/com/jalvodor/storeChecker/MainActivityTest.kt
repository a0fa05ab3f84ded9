/*
 * Checks MainActivity's startup wiring and the device_info_util channel using the DartSideTest
 * harness. The first test confirms several things: the SDK was initialized with the capsule on and
 * a single about menu item, both Flutter plugins were registered, and the engine was cached under
 * ENGINE_ID. It also checks how each channel answers an unknown method. The second test feeds fake
 * memory and disk figures and checks the maps that come back.
 */
package com.jalvodor.storeChecker

import android.app.ActivityManager
import android.content.Context
import android.os.Environment
import com.examle.plugin.imagepicker.ImagePickerPlugin
import com.example.plugin.tencent.TencentMapPlugin
import io.dcloud.feature.sdk.DCUniMPSDK
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : DartSideTest() {

    @Test
    fun startSetsEverythingGoing() {
        val activity = startMain().get()
        val engine = activity.flutterEngine!!

        assertTrue(MainActivity.sdkInitialized)
        val config = DCUniMPSDK.getInstance().initConfig!!
        assertTrue(config.capsule)
        assertEquals("关于" to "about", config.menuActionSheetItems.single().let { it.title to it.identifier })
        assertTrue(engine.plugins.has(TencentMapPlugin::class.java) && engine.plugins.has(ImagePickerPlugin::class.java))
        assertSame(engine, FlutterEngineCache.getInstance().get(MainActivity.ENGINE_ID))
        // Unknown methods are answered differently per channel: UniMP_mini_apps gives an error
        // code, while device_info_util gives notImplemented.
        assertEquals("error METHOD_NOT_FOUND", activity.miniApps("nope"))
        assertEquals("notImplemented", activity.call("device_info_util", "nope"))
        // Startup must produce at least one line under the PUSH_LOG tag.
        assertTrue(ShadowLog.getLogsForTag("PUSH_LOG").isNotEmpty())
    }

    @Test
    fun deviceInfoComesFromActivityManagerAndStatFs() {
        val activity = startMain().get()
        val memory = ActivityManager.MemoryInfo().apply { totalMem = 8_000_000_000; availMem = 3_000_000_000 }
        shadowOf(activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setMemoryInfo(memory)
        // The arguments are total, free and available blocks at ShadowStatFs's 4096-byte block
        // size. So 1,000,000 × 4096 = 4,096,000,000 total and 500,000 × 4096 = 2,048,000,000
        // available, which shows available storage uses available blocks, not the 600,000 free
        // ones.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 600_000, 500_000)

        assertEquals(mapOf("totalMemory" to 8_000_000_000L, "availableMemory" to 3_000_000_000L),
            activity.call("device_info_util", "getMemoryInfo"))
        assertEquals(mapOf("totalStorage" to 4_096_000_000L, "availableStorage" to 2_048_000_000L),
            activity.call("device_info_util", "getStorageInfo"))
    }
}
