/*
 * Before each test, installs one user app with a launcher activity and one system app without,
 * then checks the maps getInstalledApps returns. listed keys the result by packageName, so tests
 * can compare sets of packages or pick one app's map. The test app's own package is always listed
 * as well, which is why context.packageName appears in the expected sets. install sets every field
 * the app map reports, so the expected map in listsEachInstalledAppAsAMap mirrors it value for
 * value.
 */
package com.welbera.openbanking.apps_info

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Typeface
import android.text.SpannableString
import android.text.style.StyleSpan
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppsInfoTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val packageManager = shadowOf(context.packageManager)

    @Before
    fun installApps() {
        // The own package also appears in the results, so it gets a sourceDir like the installed
        // ones.
        packageManager.getInternalMutablePackageInfo(context.packageName).applicationInfo!!.sourceDir = "/data/app/own.apk"
        install("com.example.mail", 0, ApplicationInfo.CATEGORY_GAME)
        install("android.system.ui", ApplicationInfo.FLAG_SYSTEM, ApplicationInfo.CATEGORY_UNDEFINED)
        val launcher = ComponentName("com.example.mail", "com.example.mail.Main")
        packageManager.addActivityIfNotPresent(launcher)
        packageManager.addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    private fun install(name: String, flags: Int, category: Int) = packageManager.installPackage(PackageInfo().apply {
        packageName = name
        // versionCode is deprecated in favour of a long version code, and this test sets the Int
        // field directly.
        @Suppress("DEPRECATION")
        versionCode = 7
        versionName = "1.2"
        firstInstallTime = 1000
        lastUpdateTime = 2000
        applicationInfo = ApplicationInfo().apply {
            packageName = name
            // The label is bold over its first five characters. The expected name "Label of
            // com.example.mail" shows it comes back as plain text, without the span.
            nonLocalizedLabel = SpannableString("Label of $name").apply { setSpan(StyleSpan(Typeface.BOLD), 0, 5, 0) }
            this.flags = flags
            this.category = category
            sourceDir = "/data/app/$name.apk"
            dataDir = "/data/data/$name"
        }
    })

    /**
     * The second argument is false in every test. The !! requires a non-null list.
     */
    private fun listed(includeSystemApps: Boolean, onlyAppsWithLaunchIntent: Boolean) =
        getInstalledApps(includeSystemApps, false, onlyAppsWithLaunchIntent, context)!!.associateBy { it["packageName"] }

    @Test
    fun listsEachInstalledAppAsAMap() {
        // Every value is a String, including numbers and Booleans. CATEGORY_GAME turns into
        // "Games".
        assertEquals(mapOf(
            "name" to "Label of com.example.mail",
            "versionCode" to "7",
            "versionName" to "1.2",
            "packageName" to "com.example.mail",
            "category" to "Games",
            "apkFilePath" to "/data/app/com.example.mail.apk",
            "installTimeMillis" to "1000",
            "updateTimeMillis" to "2000",
            "dataDir" to "/data/data/com.example.mail",
            "enabled" to "true",
            "systemApp" to "false"
        ), listed(includeSystemApps = false, onlyAppsWithLaunchIntent = false)["com.example.mail"])
    }

    @Test
    fun systemAppsAreLeftOutUnlessAskedAndAppsWithoutLauncherOnlyWhenAsked() {
        // With system apps left out, android.system.ui is dropped. Asking for them adds it.
        // Requiring a launch intent keeps only com.example.mail, because neither the own package
        // nor the system app has a launcher activity.
        assertEquals(setOf(context.packageName, "com.example.mail"), listed(false, false).keys)
        assertEquals(setOf(context.packageName, "com.example.mail", "android.system.ui"), listed(true, false).keys)
        assertEquals(setOf("com.example.mail"), listed(true, true).keys)
    }

    @Test
    fun anAppWithoutCategoryGetsTheFallbackText() {
        val system = listed(includeSystemApps = true, onlyAppsWithLaunchIntent = false)["android.system.ui"]!!
        // CATEGORY_UNDEFINED has no readable name, so the literal fallback text is expected.
        assertEquals("ApplicationCategory.undefined", system["category"])
        assertEquals("true", system["systemApp"])
    }
}
