/*
 * Robolectric tests of MainActivity's check report: each test builds fake device state through
 * shadows (installed packages, Build fields, system properties, process uid, the app's own info),
 * taps the start button through StartApp, waits for the report and asserts on its lines, toast and
 * dialogs. The helpers here build that state, and report splits the result view into lines.
 * tapGranted launches a fresh activity each time, so every tap reflects whatever state was set
 * before it.
 */
package com.example.longze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** One pattern a check, in the code's order: each matches that check's safe, warning and error line. */
    private static final String[] CHECKS = {
            "USB 调试模式", "设备.*Root", "风险应用|可能存在风险的应用", "可疑应用", "应用签名", "外部存储",
            "未知来源应用安装", "安装 Magisk|Magisk 安装", "分区挂载", "系统应用数量", "KernelSU Next 或 apatch",
            "SELinux", "APP data", "Boot Loader", "多维度", "Xposed", "系统文件", "应用.*调试",
            "KernelSU 相关系统服务", "KernelSU 日志文件", "系统属性", "LSPosed", "隔离", "Magisk 隐藏", "VB Meta",
            "模拟器", "by-name"
    };

    /**
     * Splitting empty text yields one empty element, so a report not yet written reads as a single
     * "" line, which the threading test relies on.
     */
    static List<String> report(MainActivity activity) {
        TextView result = activity.findViewById(R.id.resultTextView);
        return Arrays.asList(result.getText().toString().split("\n"));
    }

    /**
     * JUnit creates a new instance per test, so this captures os.version as it stood before each
     * test.
     */
    private final String osVersion = System.getProperty("os.version");

    @After
    public void restoreOsVersion() {
        // os.version is a real JVM property that one test sets directly, so it is put back here;
        // otherwise later tests would see the spoofed kernel version.
        System.setProperty("os.version", osVersion);
    }

    static List<String> tapGranted() {
        MainActivity activity = StartApp.launch();
        StartApp.tap(activity, true);
        return report(activity);
    }

    /**
     * Flags decide whether a package counts as a system app (FLAG_SYSTEM) or a user app (0); each
     * package gets one signer, as launch gives the app itself.
     */
    static void install(String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        info.signingInfo = StartApp.oneSigner();
        packages().installPackage(info);
    }

    static ShadowPackageManager packages() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /**
     * Checks presence only, not order or count; the failure message lists the whole report.
     */
    static void assertLines(List<String> lines, String... expected) {
        for (String line : expected) {
            assertTrue(line + " not in " + lines, lines.contains(line));
        }
    }

    @Test
    public void launchShowsButtonWithItsWordAndAnEmptyReport() {
        MainActivity activity = StartApp.launch();
        assertEquals("开始检测", ((TextView) activity.findViewById(R.id.startCheckButton)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.resultTextView)).getText().toString());
        // No dialog may appear before the button is tapped.
        assertTrue(StartApp.dialogs().isEmpty());
    }

    @Test
    public void grantedTapReturnsAtOnceThenWritesALineForEveryCheckInOrderThenShowsBothDialogs() {
        MainActivity activity = StartApp.launch();
        // Granting beforehand means the tap needs no permission answer, so the click returns with
        // nothing pumped.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.startCheckButton).performClick();
        // Right after the click the report is still empty, which shows the checks were not run
        // synchronously inside the click.
        assertEquals("the checks ran on the UI thread", Arrays.asList(""), report(activity));
        StartApp.awaitReport(activity);
        List<String> lines = report(activity);
        // Forward-only scan: each pattern must match a line after the previous match, so checks
        // must report in CHECKS order; the increment after a match keeps two checks from sharing
        // one line.
        int next = 0;
        for (String check : CHECKS) {
            Pattern pattern = Pattern.compile(check);
            while (next < lines.size() && !pattern.matcher(lines.get(next)).find()) {
                next++;
            }
            assertTrue("no line for " + check + " in " + lines, next < lines.size());
            next++;
        }
        // With storage granted, no toast is expected.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        List<String> dialogs = StartApp.dialogs();
        assertEquals(2, dialogs.size());
        assertTrue(dialogs.get(0), dialogs.get(0).matches("检测结果: (风险设备|可信环境)"));
        assertEquals("作者信息: 作者by.示例作者", dialogs.get(1));
    }

    @Test
    public void deniedTapShowsTheToastAndStillWritesTheReport() {
        MainActivity activity = StartApp.launch();
        StartApp.tap(activity, false);
        assertEquals("未授予存储权限，部分检测可能无法进行", ShadowToast.getTextOfLatestToast());
        // At least one line per check, not exactly one, since some checks add extra lines such as
        // the listed package names.
        assertTrue(report(activity).size() >= CHECKS.length);
        assertEquals(2, StartApp.dialogs().size());
    }

    @Test
    public void everyIdInRNamesItsResourceInTheLinkedTable() throws Exception {
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                // Dotted style names appear in R with underscores, for example Theme.X as Theme_X,
                // so they are turned back before comparing.
                String name = type.getSimpleName().equals("style") ? field.getName().replace('_', '.') : field.getName();
                assertEquals("com.example.longze:" + type.getSimpleName() + "/" + name,
                        RuntimeEnvironment.getApplication().getResources().getResourceName(field.getInt(null)));
            }
        }
    }

    @Test
    public void rootToolPackagesServiceAndKernelVersionTurnTheirLinesIntoWarnings() {
        // All inputs are set together, and the assertions only check that each warning appears,
        // not which input caused it; one KernelSU package is also expected under the risky-apps
        // list line.
        install("com.topjohnwu.magisk", 0);
        install("me.weishu.kernelsu", 0);
        ShadowBuild.setTags("test-keys");
        ShadowSystemProperties.override("init.svc.ksud", "running");
        System.setProperty("os.version", "0.0-spoofed");
        assertLines(tapGranted(),
                "警告：已安装以下可能存在风险的应用：",
                " - me.weishu.kernelsu",
                "警告：已安装 Magisk 存在安全风险",
                "警告：检测到 KernelSU Next 或 apatch，存在安全风险",
                "警告：检测到内核伪装，存在安全风险",
                "警告：多维度检测到 Magisk 存在风险",
                "警告：检测到 KernelSU 相关系统服务正在运行，存在安全风险");
    }

    static void installApps(String prefix, int count, int flags) {
        for (int i = 0; i < count; i++) {
            install(prefix + i, flags);
        }
    }

    /**
     * Takes key and value pairs; an odd-length argument list throws on its last key.
     */
    static void overrideProperties(String... keysAndValues) {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            ShadowSystemProperties.override(keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    /** Each case is a property, its value and the line that value alone gives. */
    static void assertEachPropertyAlone(String[][] cases) {
        for (String[] property : cases) {
            // Clears the previous case's override so each property is seen alone; installed
            // packages and Build fields stay as set.
            ShadowSystemProperties.reset();
            overrideProperties(property[0], property[1]);
            assertLines(tapGranted(), property[2]);
        }
    }

    @Test
    public void deviceStateInputsTurnTheirLinesIntoWarnings() {
        // Mutates the app's own ApplicationInfo object in place, adding the debuggable flag and a
        // data dir under /data/user/10.
        ApplicationInfo own = RuntimeEnvironment.getApplication().getApplicationInfo();
        own.dataDir = "/data/user/10/com.example.longze";
        own.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // A uid above 100000 places the process outside user 0, matching the /data/user/10 data
        // dir.
        ShadowProcess.setUid(1010123);
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:15/AP3A/1:userdebug/test-keys");
        overrideProperties("ro.boot.selinux", "permissive", "ro.boot.verifiedbootstate", "orange",
                "ro.debuggable", "1", "ro.boot.vbmeta.device_state", "unlocked");
        assertLines(tapGranted(),
                "警告：系统应用数量小于或等于 15，或用户软件数量小于或等于 5，疑似应用被放到隐藏应用列表黑名单中",
                "警告：SELinux 处于宽容模式，存在安全风险",
                "警告：APP data 存在风险，可能已被篡改或隔离",
                "警告：Boot Loader 已解锁，存在安全风险",
                "警告：应用正在被调试，存在安全风险",
                "警告：检测到特定系统属性被篡改，存在安全风险",
                "警告：应用可能被隔离，存在安全风险",
                "警告：检测到 VB Meta 被修改，或手机机型有修改或残留痕迹，存在安全风险",
                "警告：疑似模拟器环境，存在安全风险");
    }

    @Test
    public void cleanDeviceStateInputsKeepTheirLinesSafe() {
        // Sixteen system apps rather than fifteen: the next test shows fifteen with five user apps
        // still warns.
        installApps("com.android.system", 16, ApplicationInfo.FLAG_SYSTEM);
        installApps("com.example.user", 5, 0);
        RuntimeEnvironment.getApplication().getApplicationInfo().dataDir = "/data/user/0/com.example.longze";
        ShadowProcess.setUid(10123);
        ShadowBuild.setFingerprint("google/oriole/oriole:15/AP3A/1:user/release-keys");
        ShadowBuild.setHardware("oriole");
        ShadowBuild.setModel("Pixel 6");
        overrideProperties("ro.boot.selinux", "enforcing", "ro.boot.verifiedbootstate", "green",
                "ro.boot.flash.locked", "1", "ro.debuggable", "0", "ro.secure", "1",
                "ro.boot.vbmeta.device_state", "locked", "ro.product.vendor.model", "Pixel 6", "ro.kernel.qemu", "0");
        assertLines(tapGranted(),
                "系统应用数量正常 安全",
                "SELinux 处于严格模式 安全",
                "APP data 安全",
                "Boot Loader 已锁定，安全",
                "应用未被调试 安全",
                "特定系统属性未被篡改 安全",
                "应用未被隔离，安全",
                "VB Meta 未被修改，手机机型正常，安全",
                "未检测到疑似模拟器环境 安全",
                "by-name 分区安全");
    }

    @Test
    public void systemAppCountWarnsAtFifteenSystemAppsOrFiveOthers() {
        // Fifteen system and five user apps sit on both boundaries and warn.
        installApps("com.android.system", 15, ApplicationInfo.FLAG_SYSTEM);
        installApps("com.example.user", 5, 0);
        String warning = "警告：系统应用数量小于或等于 15，或用户软件数量小于或等于 5，疑似应用被放到隐藏应用列表黑名单中";
        assertLines(tapGranted(), warning);
        // Packages persist between taps: this gives 16 system apps and 4 user apps, so the
        // user-app bound alone still triggers the warning.
        install("com.android.system15", ApplicationInfo.FLAG_SYSTEM);
        packages().removePackage("com.example.user4");
        assertLines(tapGranted(), warning);
    }

    @Test
    public void eachOtherPropertyAloneTurnsItsLineIntoAWarning() {
        String[][] cases = {
                {"ro.secure", "0", "警告：检测到特定系统属性被篡改，存在安全风险"},
                {"ro.product.vendor.model", "Other Model", "警告：检测到 VB Meta 被修改，或手机机型有修改或残留痕迹，存在安全风险"},
                {"ro.kernel.qemu", "1", "警告：疑似模拟器环境，存在安全风险"}
        };
        assertEachPropertyAlone(cases);
    }

    @Test
    public void bootLoaderStateGivesItsThreeAnswers() {
        // Two different properties give the unlocked warning, yellow gives the suspicious line,
        // and green gives the locked line.
        String[][] cases = {
                {"ro.boot.verifiedbootstate", "orange", "警告：Boot Loader 已解锁，存在安全风险"},
                {"ro.boot.flash.locked", "0", "警告：Boot Loader 已解锁，存在安全风险"},
                {"ro.boot.verifiedbootstate", "yellow", "警告：Boot Loader 状态可疑，可能存在安全风险"},
                {"ro.boot.verifiedbootstate", "green", "Boot Loader 已锁定，安全"}
        };
        assertEachPropertyAlone(cases);
    }
}
