package com.example.longze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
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

    static List<String> report(MainActivity activity) {
        TextView result = activity.findViewById(R.id.resultTextView);
        return Arrays.asList(result.getText().toString().split("\n"));
    }

    private final String osVersion = System.getProperty("os.version");

    @After
    public void restoreOsVersion() {
        System.setProperty("os.version", osVersion);
    }

    static List<String> tapGranted() {
        MainActivity activity = StartApp.launch();
        StartApp.tap(activity, true);
        return report(activity);
    }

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
        assertTrue(StartApp.dialogs().isEmpty());
    }

    @Test
    public void grantedTapWritesALineForEveryCheckInOrderThenShowsBothDialogs() {
        MainActivity activity = StartApp.launch();
        StartApp.tap(activity, true);
        List<String> lines = report(activity);
        int next = 0;
        for (String check : CHECKS) {
            Pattern pattern = Pattern.compile(check);
            while (next < lines.size() && !pattern.matcher(lines.get(next)).find()) {
                next++;
            }
            assertTrue("no line for " + check + " in " + lines, next < lines.size());
            next++;
        }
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
        assertTrue(report(activity).size() >= CHECKS.length);
        assertEquals(2, StartApp.dialogs().size());
    }

    @Test
    public void everyIdInRNamesItsResourceInTheLinkedTable() throws Exception {
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                String name = type.getSimpleName().equals("style") ? field.getName().replace('_', '.') : field.getName();
                assertEquals("com.example.longze:" + type.getSimpleName() + "/" + name,
                        RuntimeEnvironment.getApplication().getResources().getResourceName(field.getInt(null)));
            }
        }
    }

    @Test
    public void rootToolPackagesServiceAndKernelVersionTurnTheirLinesIntoWarnings() {
        install("com.topjohnwu.magisk", 0);
        install("me.weishu.kernelsu", 0);
        ShadowSystemProperties.override("init.svc.ksud", "running");
        System.setProperty("os.version", "0.0-spoofed");
        assertLines(tapGranted(),
                "警告：已安装 Magisk 存在安全风险",
                "警告：检测到 KernelSU Next 或 apatch，存在安全风险",
                "警告：检测到内核伪装，存在安全风险",
                "警告：多维度检测到 Magisk 存在风险",
                "警告：检测到 KernelSU 相关系统服务正在运行，存在安全风险");
    }
}
