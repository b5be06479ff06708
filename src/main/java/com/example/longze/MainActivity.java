/*
 * Runs a fixed sequence of device-integrity checks, collects one Chinese status line per check,
 * and shows the report along with two dialogs. A button tap first requests storage read permission
 * if it is missing. Whether or not the permission is granted, performSecurityCheck then runs on a
 * new background thread. Each check is a private helper that inspects build fields, system
 * properties read by reflection, files under /proc, /data and /system, the installed package list,
 * or the output of shell commands, and returns a boolean, a list or a status string. Lines and a
 * single risk flag build up in local variables and go back to the UI thread only after every check
 * has finished.
 */
package com.example.longze;

import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     * The two uses must agree, or the scan never starts after the permission prompt closes.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 1;
    /**
     * Assigned once in onCreate and read later inside the runOnUiThread block. It stays null if
     * the layout lacks the view, which is why that block checks it again before setting text.
     */
    private TextView resultTextView;

    /**
     * Binds the report view and the start button. If either view is missing from the layout, the
     * method logs and returns early, so no click listener is attached and no scan can ever start
     * from this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        resultTextView = findViewById(R.id.resultTextView);
        if (resultTextView == null) {
            Log.e(TAG, "resultTextView is null. Check the layout file.");
            return;
        }

        Button startCheckButton = findViewById(R.id.startCheckButton);
        if (startCheckButton == null) {
            Log.e(TAG, "startCheckButton is null. Check the layout file.");
            return;
        }

        // Each tap starts a fresh thread, so repeated taps can run several scans at once. Each of
        // those scans posts its own report and its own pair of dialogs when it finishes.
        startCheckButton.setOnClickListener(v -> {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_STORAGE);
            } else {
                // The checks read files and wait on spawned processes, so they run off the main
                // thread. performSecurityCheck posts its own results back to the UI thread at the
                // end.
                new Thread(this::performSecurityCheck).start();
            }
        });
    }

    /**
     * Any request code other than PERMISSION_REQUEST_STORAGE is ignored apart from the super call.
     * For this code the same scan runs in both branches. A denial only adds a short toast first,
     * so permission state never blocks the checks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_STORAGE) {
            // A cancelled prompt delivers an empty grantResults array, which fails the length test
            // and takes the denial branch with its toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                new Thread(this::performSecurityCheck).start();
            } else {
                Toast.makeText(this, "未授予存储权限，部分检测可能无法进行", Toast.LENGTH_SHORT).show();
                new Thread(this::performSecurityCheck).start();
            }
        }
    }

    /**
     * Runs 27 top-level checks in a fixed order, and that order is also the order of lines in the
     * report. Each check sits in its own try/catch. An exception in one check is logged, appended
     * as an error line and counted as risk, and the remaining checks still run. Runs on a worker
     * thread, so nothing in the body may touch views directly until the final runOnUiThread block.
     */
    private void performSecurityCheck() {
        StringBuilder result = new StringBuilder();
        // Becomes true on any warning or any caught exception, and it is never reset to false. It
        // decides whether the result dialog reads risky device or trusted environment.
        boolean hasRisk = false;

        // 检测 USB 调试模式
        try {
            boolean isUSBDebuggingEnabled = isUSBDebuggingEnabled();
            if (isUSBDebuggingEnabled) {
                result.append("警告：USB 调试模式已开启 存在安全风险\n");
                hasRisk = true;
            } else {
                result.append("USB 调试模式未开启 安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking USB debugging mode: " + e.getMessage());
            result.append("检测 USB 调试模式时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测设备是否被 Root
        try {
            // isDeviceRooted is also called inside hasRiskyApps and isSuspiciousPartitionMounted.
            // Because checkSystemPartitionRW comes last in that method's short-circuit chain, the
            // mount command can run up to three times in one scan.
            boolean isRooted = isDeviceRooted();
            if (isRooted) {
                result.append("警告：设备已被 Root 存在安全风险\n");
                hasRisk = true;

                // Root 权限下进行应用扫描
                List<String> rootScannedRiskyApps = scanForRiskyAppsWithRoot();
                // An empty list appends nothing here. The top-level package checks further down
                // instead write an explicit safe line when they find no match.
                if (!rootScannedRiskyApps.isEmpty()) {
                    result.append("Root 权限扫描到以下风险应用：\n");
                    for (String app : rootScannedRiskyApps) {
                        result.append(" - ").append(app).append("\n");
                    }
                }

                // 检测 Root 进程
                if (checkRootProcesses()) {
                    // No hasRisk assignment is needed for this line or the system-file line below,
                    // because this branch has already set the flag.
                    result.append("警告：检测到可疑 Root 进程\n");
                }

                // 检测系统文件是否被修改
                if (checkModifiedSystemFiles()) {
                    result.append("警告：检测到系统文件被修改\n");
                }
            } else {
                result.append("设备未被 Root 安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking device rooting: " + e.getMessage());
            result.append("检测设备 Root 状态时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测是否安装风险应用
        try {
            // hasRiskyApps returns an empty list on a device that isDeviceRooted does not flag. On
            // such a device the safe line is printed even if one of the listed packages is
            // installed as a user app.
            List<String> detectedRiskyApps = hasRiskyApps();
            if (!detectedRiskyApps.isEmpty()) {
                result.append("警告：已安装以下可能存在风险的应用：\n");
                for (String app : detectedRiskyApps) {
                    result.append(" - ").append(app).append("\n");
                }
                hasRisk = true;
            } else {
                result.append("未安装检测到的风险应用 安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking risky apps: " + e.getMessage());
            result.append("检测风险应用时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测是否安装可疑应用
        try {
            List<String> detectedSuspiciousApps = hasSuspiciousApps();
            if (!detectedSuspiciousApps.isEmpty()) {
                result.append("警告：已安装以下可疑应用：\n");
                for (String app : detectedSuspiciousApps) {
                    result.append(" - ").append(app).append("\n");
                }
                hasRisk = true;
            } else {
                result.append("未安装检测到的可疑应用 安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking suspicious apps: " + e.getMessage());
            result.append("检测可疑应用时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测应用签名
        try {
            // A NameNotFoundException inside isValidAppSignature makes it return false. That case
            // is reported here as a signature warning, not as the error line in the catch below.
            boolean isAppSignatureValid = isValidAppSignature();
            if (!isAppSignatureValid) {
                result.append("警告：应用签名存在风险\n");
                hasRisk = true;
            } else {
                result.append("应用签名安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking app signature: " + e.getMessage());
            result.append("检测应用签名时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测外部存储是否可写
        try {
            boolean isExternalStorageWritable = isExternalStorageWritable();
            // Only the text changes here. A mounted, writable volume adds the data-leak line but
            // leaves hasRisk untouched, so this check alone never turns the dialog to risky
            // device.
            if (isExternalStorageWritable) {
                result.append("外部存储可写 存在数据泄露风险\n");
            } else {
                result.append("外部存储不可写 安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking external storage: " + e.getMessage());
            result.append("检测外部存储状态时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测是否允许未知来源应用安装
        try {
            boolean isUnknownSourcesEnabled = isUnknownSourcesEnabled();
            if (isUnknownSourcesEnabled) {
                result.append("警告：未知来源应用安装已开启 存在安全风险\n");
                hasRisk = true;
            } else {
                result.append("未知来源应用安装未开启 安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking unknown sources: " + e.getMessage());
            result.append("检测未知来源应用安装状态时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测是否安装了 Magisk
        try {
            // isMagiskInstalled looks up a single package name. multiDimensionMagiskDetection, run
            // later, looks up more package names and also checks files and a process.
            boolean isMagiskInstalled = isMagiskInstalled();
            if (isMagiskInstalled) {
                result.append("警告：已安装 Magisk 存在安全风险\n");
                hasRisk = true;
            } else {
                result.append("未安装 Magisk 安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking Magisk installation: " + e.getMessage());
            result.append("检测 Magisk 安装状态时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测可疑分区挂载
        try {
            // Returns false without opening /proc/mounts when isDeviceRooted is false, so on such
            // devices this step always prints the safe line.
            boolean isSuspiciousPartitionMounted = isSuspiciousPartitionMounted();
            if (isSuspiciousPartitionMounted) {
                result.append("警告：检测到可疑分区挂载 存在安全风险\n");
                hasRisk = true;
            } else {
                result.append("未检测到可疑分区挂载 安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking partition mounts: " + e.getMessage());
            result.append("检测分区挂载状态时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测系统应用数量
        try {
            boolean isSystemAppCountSuspicious = isSystemAppCountSuspicious();
            if (isSystemAppCountSuspicious) {
                // The thresholds in this message must stay in step with
                // isSystemAppCountSuspicious, which flags at most 15 system apps or at most 5 user
                // apps.
                result.append("警告：系统应用数量小于或等于 15，或用户软件数量小于或等于 5，疑似应用被放到隐藏应用列表黑名单中\n");
                hasRisk = true;
            } else {
                result.append("系统应用数量正常 安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking system app count: " + e.getMessage());
            result.append("检测系统应用数量时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测 KernelSU Next 或 apatch
        try {
            boolean hasKSUorApatch = hasKernelSUorApatch();
            if (hasKSUorApatch) {
                result.append("警告：检测到 KernelSU Next 或 apatch，存在安全风险\n");
                hasRisk = true;

                // 检测内核伪装
                try {
                    // This nested try catches its own failures. A kernel-spoof error logs and
                    // appends an error line, but the outer catch is not reached, so the KernelSU
                    // line above stays in the report.
                    boolean isKernelSpoofed = isKernelSpoofed();
                    if (isKernelSpoofed) {
                        result.append("警告：检测到内核伪装，存在安全风险\n");
                    } else {
                        result.append("未检测到内核伪装 安全\n");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error checking kernel spoofing: " + e.getMessage());
                    result.append("检测内核伪装时出错，请检查日志\n");
                }
            } else {
                result.append("未检测到 KernelSU Next 或 apatch 安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking KernelSU Next or apatch: " + e.getMessage());
            result.append("检测 KernelSU Next 或 apatch 时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测 SELinux 策略
        try {
            // An IOException from reading the enforce file propagates into this catch. It produces
            // the error line and counts as risk, rather than the permissive or enforcing line.
            boolean isSELinuxPermissive = isSELinuxPermissive();
            if (isSELinuxPermissive) {
                result.append("警告：SELinux 处于宽容模式，存在安全风险\n");
                hasRisk = true;
            } else {
                result.append("SELinux 处于严格模式 安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking SELinux policy: " + e.getMessage());
            result.append("检测 SELinux 策略时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测 APP data
        try {
            boolean isAppDataCompromised = isAppDataCompromised();
            if (isAppDataCompromised) {
                result.append("警告：APP data 存在风险，可能已被篡改或隔离\n");
                hasRisk = true;
            } else {
                result.append("APP data 安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking app data: " + e.getMessage());
            result.append("检测 APP data 时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测 Boot Loader 状态
        try {
            String bootLoaderStatus = getBootLoaderStatus();
            // These literals must match the strings getBootLoaderStatus returns, character for
            // character. Any other return value falls through to the locked line.
            if ("已解锁".equals(bootLoaderStatus)) {
                result.append("警告：Boot Loader 已解锁，存在安全风险\n");
                hasRisk = true;
            } else if ("可疑".equals(bootLoaderStatus)) {
                result.append("警告：Boot Loader 状态可疑，可能存在安全风险\n");
                hasRisk = true;
            } else {
                result.append("Boot Loader 已锁定，安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking boot loader status: " + e.getMessage());
            result.append("检测 Boot Loader 状态时出错，请检查日志\n");
            hasRisk = true;
        }

        // 多维度检测 Magisk
        try {
            boolean multiDimMagiskDetection = multiDimensionMagiskDetection();
            if (multiDimMagiskDetection) {
                result.append("警告：多维度检测到 Magisk 存在风险\n");
                hasRisk = true;
            } else {
                result.append("多维度检测未发现 Magisk 风险\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in multi-dimension Magisk detection: " + e.getMessage());
            result.append("多维度检测 Magisk 时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测 Xposed 框架
        try {
            boolean isXposedInstalled = isXposedInstalled();
            if (isXposedInstalled) {
                result.append("警告：检测到 Xposed 框架，存在安全风险\n");
                hasRisk = true;
            } else {
                result.append("未检测到 Xposed 框架 安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking Xposed installation: " + e.getMessage());
            result.append("检测 Xposed 框架时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测系统文件修改
        try {
            // isSystemFilesModified delegates to checkModifiedSystemFiles, the same probe the
            // rooted branch above already used. On a rooted device that has those files, both
            // warnings therefore appear.
            boolean isSystemFilesModified = isSystemFilesModified();
            if (isSystemFilesModified) {
                result.append("警告：检测到系统文件被修改，存在安全风险\n");
                hasRisk = true;
            } else {
                result.append("系统文件未被修改 安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking system files modification: " + e.getMessage());
            result.append("检测系统文件修改时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测应用调试状态
        try {
            // The app's own debuggable flag triggers this warning by itself. A debuggable build of
            // this app always reports that it is being debugged, even with no tracer attached.
            boolean isAppBeingDebugged = isAppBeingDebugged();
            if (isAppBeingDebugged) {
                result.append("警告：应用正在被调试，存在安全风险\n");
                hasRisk = true;
            } else {
                result.append("应用未被调试 安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking app debugging: " + e.getMessage());
            result.append("检测应用调试状态时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测 KernelSU 相关系统服务
        try {
            boolean isKernelSUServiceRunning = isKernelSUServiceRunning();
            if (isKernelSUServiceRunning) {
                result.append("警告：检测到 KernelSU 相关系统服务正在运行，存在安全风险\n");
                hasRisk = true;
            } else {
                result.append("未检测到 KernelSU 相关系统服务运行 安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking KernelSU service: " + e.getMessage());
            result.append("检测 KernelSU 相关系统服务时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测 KernelSU 日志文件
        try {
            boolean isKernelSULogFileExists = isKernelSULogFileExists();
            if (isKernelSULogFileExists) {
                result.append("警告：检测到 KernelSU 日志文件，存在安全风险\n");
                hasRisk = true;
            } else {
                result.append("未检测到 KernelSU 日志文件 安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking KernelSU log file: " + e.getMessage());
            result.append("检测 KernelSU 日志文件时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测系统属性异常
        try {
            boolean isSystemPropertyTampered = isSystemPropertyTampered();
            if (isSystemPropertyTampered) {
                result.append("警告：检测到特定系统属性被篡改，存在安全风险\n");
                hasRisk = true;
            } else {
                result.append("特定系统属性未被篡改 安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking system property tampering: " + e.getMessage());
            result.append("检测特定系统属性篡改时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测 LSPosed 相关的残留或可疑痕迹以及日志
        try {
            boolean hasLSPosedTraces = hasLSPosedTracesOrLogs();
            if (hasLSPosedTraces) {
                // 检测到 LSPosed 相关痕迹，视为风险
                result.append("警告：检测到 LSPosed 相关的残留或可疑痕迹，或存在 LSPosed 日志，存在安全风险\n");
                hasRisk = true;
            } else {
                // 未检测到 LSPosed 相关痕迹，安全
                result.append("未检测到 LSPosed 相关的残留或可疑痕迹以及 LSPosed 日志，安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking LSPosed traces or logs: " + e.getMessage());
            result.append("检测 LSPosed 相关残留或可疑痕迹以及日志时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测应用隔离
        try {
            boolean isAppIsolated = isAppIsolated();
            if (isAppIsolated) {
                result.append("警告：应用可能被隔离，存在安全风险\n");
                hasRisk = true;
            } else {
                result.append("应用未被隔离，安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking app isolation: " + e.getMessage());
            result.append("检测应用隔离状态时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测 Magisk 隐藏痕迹
        try {
            boolean hasMagiskHideTraces = hasMagiskHideTraces();
            if (hasMagiskHideTraces) {
                result.append("警告：检测到 Magisk 隐藏痕迹，可能被排除检测，存在安全风险\n");
                hasRisk = true;
            } else {
                result.append("未检测到 Magisk 隐藏痕迹，安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking Magisk hide traces: " + e.getMessage());
            result.append("检测 Magisk 隐藏痕迹时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测 vb meta
        try {
            boolean isVBMetaModified = isVBMetaModified();
            if (isVBMetaModified) {
                result.append("警告：检测到 VB Meta 被修改，或手机机型有修改或残留痕迹，存在安全风险\n");
                hasRisk = true;
            } else {
                result.append("VB Meta 未被修改，手机机型正常，安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking VB Meta: " + e.getMessage());
            result.append("检测 VB Meta 时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测模拟器
        try {
            boolean isSuspiciousEmulator = isSuspiciousEmulator();
            if (isSuspiciousEmulator) {
                result.append("警告：疑似模拟器环境，存在安全风险\n");
                hasRisk = true;
            } else {
                result.append("未检测到疑似模拟器环境 安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking suspicious emulator: " + e.getMessage());
            result.append("检测疑似模拟器环境时出错，请检查日志\n");
            hasRisk = true;
        }

        // 检测 by-name 分区
        try {
            boolean isByNamePartitionCompromised = isByNamePartitionCompromised();
            if (isByNamePartitionCompromised) {
                result.append("警告：by-name 分区存在风险，可能已被篡改\n");
                hasRisk = true;
            } else {
                result.append("by-name 分区安全\n");
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking by-name partition: " + e.getMessage());
            result.append("检测 by-name 分区时出错，请检查日志\n");
            hasRisk = true;
        }

        // The checks run on a background thread; the report and dialogs go back to the UI thread.
        boolean risk = hasRisk;
        // risk is a final copy of hasRisk, because the lambda can only capture effectively final
        // locals and hasRisk is reassigned above. The guard stops posting when the activity has
        // finished or been destroyed during the scan, because dialogs cannot be shown on its
        // window then. In that case the report is dropped.
        runOnUiThread(() -> {
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // 封装结果到TextView
            if (resultTextView != null) {
                resultTextView.setText(result.toString());
            } else {
                Log.e(TAG, "resultTextView is null when setting text.");
            }

            // 弹窗显示检测结果
            showResultDialog(risk);

            // 弹窗显示作者信息
            showAuthorDialog();
        });
    }

    /**
     * Any single signal is enough. For example, a fingerprint beginning "generic/" or hardware
     * "ranchu" returns true. The qemu property is read by reflection, and the empty string
     * returned on failure never equals "1".
     */
    private boolean isSuspiciousEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
                Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu") ||
                Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
                "1".equals(getSystemProperty("ro.kernel.qemu"));
    }

    // by-name 目录中有本应用可写的分区
    private boolean isByNamePartitionCompromised() {
        // listFiles returns null for a directory that is missing or cannot be listed, and such a
        // directory is skipped. canWrite reports whether this process may write the entry. One
        // writable entry in either directory returns true at once.
        String[] byNameDirs = {"/dev/block/by-name", "/dev/block/bootdevice/by-name"};
        for (String dir : byNameDirs) {
            File[] partitions = new File(dir).listFiles();
            if (partitions != null) {
                for (File partition : partitions) {
                    if (partition.canWrite()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isSystemFilesModified() {
        return checkModifiedSystemFiles();
    }

    private boolean isVBMetaModified() {
        String vendorModel = getSystemProperty("ro.product.vendor.model");
        // An empty vendor model, whether unset or caused by a reflection failure, skips the
        // comparison. For example, a vendor model "X1" against Build.MODEL "X1" gives false, and
        // "X1" against "Y2" gives true. The vbmeta state alone also triggers when it equals
        // "unlocked".
        return "unlocked".equals(getSystemProperty("ro.boot.vbmeta.device_state")) ||
                (!vendorModel.isEmpty() && !vendorModel.equals(Build.MODEL));
    }

    // LSPosed 的日志在 /data/adb/lspd/log 中
    private boolean hasLSPosedTracesOrLogs() {
        String[] lsposedPaths = {
                "/data/adb/lspd",
                "/data/adb/modules/zygisk_lsposed",
                "/data/adb/modules/riru_lsposed",
                "/data/misc/lspd"
        };
        return anyFileExists(lsposedPaths);
    }

    private boolean hasMagiskHideTraces() {
        String[] hidePaths = {
                "/data/adb/modules/zygisk-assistant",
                "/data/adb/modules/MagiskHidePropsConf"
        };
        // checkShamikoTraces is also one of the mount checks in isSuspiciousPartitionMounted, so
        // the same paths can raise both warnings. Its result is tested first, and the module paths
        // are checked only if it returns false.
        return checkShamikoTraces() || anyFileExists(hidePaths);
    }

    // 隔离进程，或运行在其他用户中（应用分身、工作资料）
    private boolean isAppIsolated() {
        // The uid divided by 100000 gives the Android user number. For example, uid 10123 gives 0,
        // the primary user, and 1010123 gives 10, a secondary user or profile, which returns true.
        // Process.isIsolated is public only from API 28, hence the version gate.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && android.os.Process.isIsolated()) ||
                android.os.Process.myUid() / 100000 != 0;
    }

    /**
     * /proc/version reads "Linux version <release> ...". A release that differs from os.version
     * means the reported kernel is spoofed. A read error reaches the caller's inner catch.
     */
    private boolean isKernelSpoofed() throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/version"))) {
            // For example, "Linux version 5.10.43-android12 (builder@host) ..." splits on
            // whitespace into parts[2] = "5.10.43-android12", which is compared with os.version
            // exactly.
            String[] parts = reader.readLine().split("\\s+");
            return !parts[2].equals(System.getProperty("os.version"));
        }
    }

    // 三个维度：Magisk 应用、Magisk 文件、magiskd 进程
    private boolean multiDimensionMagiskDetection() {
        String[] magiskPackages = {
                "com.topjohnwu.magisk",
                "io.github.huskydg.magisk",
                "io.github.vvb2060.magisk"
        };
        String[] magiskPaths = {
                "/sbin/.magisk",
                "/data/adb/magisk",
                "/data/adb/magisk.db",
                "/cache/.disable_magisk"
        };
        // Short-circuit order: the package lookups run first, then the file checks, and the ps
        // command is spawned only if both of those miss.
        return anyPackageInstalled(magiskPackages) || anyFileExists(magiskPaths) ||
                anyProcessRunning(new String[]{"magiskd"});
    }

    // 数据目录不是本应用自己的（多开或虚拟容器）
    private boolean isAppDataCompromised() {
        String dataDir = getApplicationInfo().dataDir;
        // For this package the expected paths are "/data/user/0/com.example.longze" or
        // "/data/data/com.example.longze". A copy running under user 10 has
        // "/data/user/10/com.example.longze", matches neither, and returns true.
        return !("/data/user/0/" + getPackageName()).equals(dataDir) &&
                !("/data/data/" + getPackageName()).equals(dataDir);
    }

    private boolean isXposedInstalled() {
        try {
            // Class.forName resolves through this class's loader, so the class is found only if it
            // is visible inside this process. Otherwise the method falls back to checking for the
            // jar file on disk.
            Class.forName("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (ClassNotFoundException e) {
            return new File("/system/framework/XposedBridge.jar").exists();
        }
    }

    private String getBootLoaderStatus() {
        String verifiedBootState = getSystemProperty("ro.boot.verifiedbootstate");
        // orange, or flash.locked equal to "0", takes priority. For example, yellow together with
        // flash.locked "0" returns 已解锁. Any other value, including an empty result from a failed
        // read, returns 已锁定.
        if ("orange".equals(verifiedBootState) || "0".equals(getSystemProperty("ro.boot.flash.locked"))) {
            return "已解锁";
        } else if ("yellow".equals(verifiedBootState)) {
            return "可疑";
        }
        return "已锁定";
    }

    private boolean isSELinuxPermissive() throws IOException {
        // The boot property is checked first. Otherwise the kernel file holds "0" for permissive
        // and "1" for enforcing. A missing file counts as not permissive.
        if ("permissive".equals(getSystemProperty("ro.boot.selinux"))) {
            return true;
        }
        File enforce = new File("/sys/fs/selinux/enforce");
        if (!enforce.exists()) {
            return false;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(enforce))) {
            return "0".equals(reader.readLine().trim());
        }
    }

    private boolean isSystemAppCountSuspicious() {
        int systemApps = 0;
        int userApps = 0;
        // Flags 0 returns every application this process can see, and this app itself counts as a
        // user app. For example, 120 system apps and 4 user apps return true because 4 is at most
        // 5. 10 system apps and 50 user apps also return true.
        for (ApplicationInfo appInfo : getPackageManager().getInstalledApplications(0)) {
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                systemApps++;
            } else {
                userApps++;
            }
        }
        return systemApps <= 15 || userApps <= 5;
    }

    private boolean hasKernelSUorApatch() {
        String[] managerPackages = {
                "me.weishu.kernelsu",
                "com.rifsxd.ksunext",
                "me.bmax.apatch"
        };
        // Package lookups run first. The two daemon files are checked only when none of the three
        // packages is found.
        return anyPackageInstalled(managerPackages) ||
                anyFileExists(new String[]{"/data/adb/ksud", "/data/adb/apd"});
    }

    private boolean checkModifiedSystemFiles() {
        String[] modifiedPaths = {
                "/system/xbin/daemonsu",
                "/system/etc/init.d/99SuperSUDaemon",
                "/system/bin/.ext/.su",
                "/system/xbin/busybox",
                "/system/addon.d/99-magisk.sh"
        };
        return anyFileExists(modifiedPaths);
    }

    private boolean checkRootProcesses() {
        // One ps run covers all five names. Each name must equal the process name exactly, so a
        // process named "magiskd_x" does not match.
        return anyProcessRunning(new String[]{"magiskd", "zygiskd", "ksud", "apd", "daemonsu"});
    }

    /**
     * Returns on the first path that exists, and an empty array gives false. File.exists also
     * returns false when this process cannot stat the path, so an unreachable location reads as
     * absent.
     */
    private boolean anyFileExists(String[] paths) {
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is absent. Each name is
     * caught separately, so the loop moves on to the next name, and the first hit returns true.
     */
    private boolean anyPackageInstalled(String[] packageNames) {
        PackageManager packageManager = getPackageManager();
        for (String packageName : packageNames) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // 未安装，继续检查下一个
            }
        }
        return false;
    }

    /**
     * Runs "ps -A" and compares each line's last field, the process name, exactly. An IOException
     * is logged and read as false.
     */
    private boolean anyProcessRunning(String[] processNames) {
        try {
            // destroy runs in finally, so the child process is ended even when a match returns
            // early. For example, the line "root 612 1 ... magiskd" ends in "magiskd". The header
            // line ends in "NAME", and an empty line splits to [""], so neither can match.
            Process process = Runtime.getRuntime().exec("ps -A");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.trim().split("\\s+");
                    for (String processName : processNames) {
                        if (parts[parts.length - 1].equals(processName)) {
                            return true;
                        }
                    }
                }
            } finally {
                process.destroy();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error listing processes: " + e.getMessage());
        }
        return false;
    }

    // 通过反射读取系统属性（隐藏 API），失败时返回 ""
    private String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            // get is a static method, hence the null receiver. Any reflective failure, such as a
            // missing class, a missing method or a denied access, ends in the catch and returns
            // "". Callers compare a non-empty literal with equals, so "" never matches.
            return (String) systemProperties.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            Log.e(TAG, "Error reading system property " + key + ": " + e.getMessage());
            return "";
        }
    }

    // 弹窗显示检测结果
    private void showResultDialog(boolean hasRisk) {
        // The two branches differ only in the message text. The builder is tied to this activity,
        // so it is called only from the runOnUiThread block after the finishing check.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (hasRisk) {
            builder.setTitle("检测结果")
                    .setMessage("风险设备")
                    .setPositiveButton("确定", null)
                    .show();
        } else {
            builder.setTitle("检测结果")
                    .setMessage("可信环境")
                    .setPositiveButton("确定", null)
                    .show();
        }
    }

    // 弹窗显示作者信息
    private void showAuthorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("作者信息")
                .setMessage("作者by.示例作者")
                .setPositiveButton("确定", null)
                .show();
    }

    private boolean isAirplaneModeOn() {
        return false;
    }

    private boolean isSystemPropertyTampered() {
        // Either property alone is enough: ro.debuggable equal to "1" or ro.secure equal to "0". A
        // failed read returns "", which matches neither.
        return "1".equals(getSystemProperty("ro.debuggable")) || "0".equals(getSystemProperty("ro.secure"));
    }

    private boolean isKernelSULogFileExists() {
        return anyFileExists(new String[]{"/data/adb/ksu/log", "/data/adb/ksud.log"});
    }

    private boolean isKernelSUServiceRunning() {
        // The ps lookup runs first. The init service state property is read only when no ksud
        // process is listed.
        return anyProcessRunning(new String[]{"ksud"}) || "running".equals(getSystemProperty("init.svc.ksud"));
    }

    // 可调试标志，或 /proc/self/status 中 TracerPid 不为 0
    private boolean isAppBeingDebugged() throws IOException {
        // FLAG_DEBUGGABLE comes from this app's own manifest. When it is set, the method returns
        // without reading /proc.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("TracerPid:")) {
                    // For example, "TracerPid:\t0" trims to "0" and gives false, while
                    // "TracerPid:\t4321" gives true. Only the first TracerPid line is read, and a
                    // status file without one returns false.
                    return !line.substring("TracerPid:".length()).trim().equals("0");
                }
            }
        }
        return false;
    }

    // 检测系统是否开启USB调试模式
    private boolean isUSBDebuggingEnabled() {
        // True if a Java debugger is attached to this process or the global ADB setting is
        // non-zero. The default of 0 covers a missing setting.
        if (Debug.isDebuggerConnected() ||
                (Settings.Global.getInt(getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0)) {
            return true;
        }
        return false;
    }

    // 检测设备是否被Root
    private boolean isDeviceRooted() {
        // Short-circuit order: the build tag and file checks run first, and the mount command in
        // checkSystemPartitionRW is spawned only if all of them miss.
        return checkTestKeysBuild() || checkSuperuserApk() || checkXbinSuBinary() ||
                new File("/system/xbin/su").exists() ||
                new File("/system/bin/su").exists() || // 检测 /system/bin 目录
                checkSystemPartitionRW();
    }

    private boolean checkTestKeysBuild() {
        String buildTags = Build.TAGS;
        // Build.TAGS can be null, hence the guard. For example, "release-keys" gives false and
        // "test-keys" gives true.
        return buildTags != null && buildTags.contains("test-keys");
    }

    private boolean checkSuperuserApk() {
        return new File("/system/app/Superuser.apk").exists();
    }

    private boolean checkXbinSuBinary() {
        return new File("/system/xbin/su").exists();
    }

    private boolean checkSystemPartitionRW() {
        try {
            // The first output line containing both "/system" and "rw" as substrings anywhere
            // returns true. destroy in finally ends the child process on that early return too.
            Process process = Runtime.getRuntime().exec("mount");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.contains("/system") && line.contains("rw")) {
                        return true;
                    }
                }
            } finally {
                process.destroy();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error checking /system partition read-write permission: " + e.getMessage());
        }
        return false;
    }

    private List<String> hasRiskyApps() {
        // Returns the shared immutable empty list, so callers must not add to the result.
        if (!isDeviceRooted()) {
            return Collections.emptyList();
        }

        List<ApplicationInfo> installedApps = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        String[] riskyAppPackages = {
                "com.topjohnwu.magisk",
                "io.github.huskydg.magisk",
                "io.github.vvb2060.magisk",
                "io.github.vvb2060.magisk.lite",
                "me.weishu.kernelsu",
                "me.bmax.apatch",
                "de.robv.android.xposed.installer", "org.meowcat.edxposed.manager",
                "org.lsposed.manager", "top.canyie.dreamland.manager",
                "me.weishu.exp",
                "com.android.vendinf",
                "moe.shizuku.redirectstorage",
                "cn.geektang.privacyspace",
                "biz.bokhorst.xprivacy",
                "com.soft.apk008v",
                "net.anylocation",
                "com.doubee.ig",
                "com.xy.tools",
                "net.digitalfeed.pdroidalternative",
                "com.txy.anywhere", "me.twrp.twrpapp",
                "com.thirdparty.superuser", "eu.chainfire.supersu",
                "com.devadvance.rootcloak", "com.formyhm.hideroot",
                "com.tsing.hidemyapplist"
        };

        List<String> detectedApps = new ArrayList<>();
        // Installed package names are unique and the entries in riskyAppPackages are distinct, so
        // each detected package is added at most once.
        for (ApplicationInfo appInfo : installedApps) {

            // 过滤掉系统应用
            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                for (String riskyPackage : riskyAppPackages) {
                    if (appInfo.packageName.equals(riskyPackage)) {
                        detectedApps.add(riskyPackage);
                    }
                }
            }
        }
        return detectedApps;
    }

    /**
     * Lists packages through su, with one "package:<name>" line per package. The prefix is
     * stripped before exact comparison. Unlike hasRiskyApps, there is no system-app filter here.
     * If su cannot be run, exec throws IOException and the list comes back empty.
     * Other exceptions reach the caller's catch.
     */
    private List<String> scanForRiskyAppsWithRoot() {
        List<String> riskyApps = new ArrayList<>();
        try {
            Process process = Runtime.getRuntime().exec("su -c pm list packages");
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            String[] riskyAppPackages = {
                    "com.topjohnwu.magisk", "io.github.huskydg.magisk",
                    "io.github.vvb2060.magisk", "io.github.vvb2060.magisk.lite",
                    "me.weishu.kernelsu", "me.bmax.apatch",
                    "de.robv.android.xposed.installer", "org.meowcat.edxposed.manager",
                    "org.lsposed.manager", "top.canyie.dreamland.manager",
                    "me.weishu.exp",
                    "com.android.vendinf",
                    "moe.shizuku.redirectstorage",
                    "cn.geektang.privacyspace",
                    "biz.bokhorst.xprivacy",
                    "com.soft.apk008v",
                    "net.anylocation",
                    "com.doubee.ig",
                    "com.xy.tools",
                    "net.digitalfeed.pdroidalternative",
                    "com.txy.anywhere",
                    "me.twrp.twrpapp",
                    "com.thirdparty.superuser",
                    "eu.chainfire.supersu",
                    "com.devadvance.rootcloak",
                    "com.formyhm.hideroot",
                    "com.tsing.hidemyapplist",
            };
            while ((line = reader.readLine()) != null) {
                // For example, "package:org.example.app" becomes "org.example.app", which must
                // then equal a list entry exactly.
                String packageName = line.replace("package:", "");
                for (String riskyPackage : riskyAppPackages) {
                    if (packageName.equals(riskyPackage)) {
                        riskyApps.add(packageName);
                    }
                }
            }
            reader.close();
            process.destroy();
        } catch (IOException e) {
            Log.e(TAG, "Error scanning for risky apps with root: " + e.getMessage());
        }
        return riskyApps;
    }

    /**
     * Unlike hasRiskyApps, this scan needs no root and also matches system apps.
     */
    private List<String> hasSuspiciousApps() {
        List<ApplicationInfo> installedApps = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        String[] suspiciousAppPackages = {
                "suspicious.package1",
                "suspicious.package2"
        };

        List<String> detectedApps = new ArrayList<>();
        for (ApplicationInfo appInfo : installedApps) {
            // Every installed app is compared with every entry, and system apps are not skipped.
            // Because package names are unique, each match is added once.
            for (String suspiciousPackage : suspiciousAppPackages) {
                if (appInfo.packageName.equals(suspiciousPackage)) {
                    detectedApps.add(suspiciousPackage);
                }
            }
        }
        return detectedApps;
    }

    /**
     * On API 28 and later, a package counts as risky if it has multiple signers or a
     * signing-rotation history. A null signingInfo throws from requireNonNull, and only
     * NameNotFoundException is caught here. Before API 28, risky means no signatures at all. A
     * package that is not installed is logged and returns false.
     */
    private boolean isRiskyAppSignature(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // android 9
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo signingInfo = packageInfo.signingInfo;
                return Objects.requireNonNull(signingInfo).hasMultipleSigners() || signingInfo.hasPastSigningCertificates();
            } else {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                Signature[] signatures = packageInfo.signatures;
                return signatures == null || signatures.length == 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error getting app signature: " + e.getMessage());
        }
        return false;
    }

    /**
     * Applies the reverse test to this app's own package: exactly one signer and no past
     * certificates on API 28 and later, or at least one signature on older versions. The lookup
     * failure path returns false, which the caller reports as a risk.
     */
    private boolean isValidAppSignature() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // android 9
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo signingInfo = packageInfo.signingInfo;
                return !Objects.requireNonNull(signingInfo).hasMultipleSigners() && !signingInfo.hasPastSigningCertificates();
            } else {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signatures = packageInfo.signatures;
                return signatures != null && signatures.length > 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error getting app signature: " + e.getMessage());
        }
        return false;
    }

    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // MEDIA_MOUNTED means the volume is mounted read-write. A read-only mount reports
        // MEDIA_MOUNTED_READ_ONLY and returns false.
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    private boolean isUnknownSourcesEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26, this reports whether this app itself is allowed to request package
            // installs, not a device-wide switch. Earlier versions read the global unknown-sources
            // setting, and a missing setting is logged and returns false.
            return getPackageManager().canRequestPackageInstalls();
        } else {
            try {
                return Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) == 1;
            } catch (Settings.SettingNotFoundException e) {
                Log.e(TAG, "Error getting unknown sources setting: " + e.getMessage());
            }
        }
        return false;
    }

    private boolean isMagiskInstalled() {
        return isRiskyAppInstalled();
    }

    private boolean isRiskyAppInstalled() {
        PackageManager packageManager = getPackageManager();
        try {
            // GET_ACTIVITIES only adds activity data to the result. Presence is decided solely by
            // whether getPackageInfo throws NameNotFoundException.
            packageManager.getPackageInfo("com.topjohnwu.magisk", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private boolean isSuspiciousPartitionMounted() {
        if (!isDeviceRooted()) {
            return false;
        }

        try {
            // The checks short-circuit in this order, and each one reopens /proc/mounts. An
            // IOException from any of them skips all later checks and returns false.
            if (checkCommonRiskyMounts() || checkFileSystemType() ||
                    checkMockMountPoint() || checkMountPermissions() ||
                    checkMountPermissions() || checkShamikoTraces() ||
                    checkPartitionName()) {
                return true;
            }
        } catch (IOException e) {
            Log.e(TAG, "Error checking partition mounts: " + e.getMessage());
        }
        return false;
    }

    // 设备名（第 0 列）为 magisk、KSU 或 APatch 的挂载
    private boolean checkCommonRiskyMounts() throws IOException {
        List<String> riskyDevices = Arrays.asList("magisk", "KSU", "APatch");
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Column 0 is the mount source. The match is exact and case-sensitive: "magisk
                // /sbin tmpfs ..." returns true, while "Magisk" or "magisk1" do not.
                if (riskyDevices.contains(line.split("\\s+")[0])) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkShamikoTraces() {
        return anyFileExists(new String[]{"/data/adb/modules/zygisk_shamiko", "/data/adb/shamiko"});
    }

    // 关键分区上挂载的 tmpfs 或 overlay（第 2 列为类型）
    private boolean checkMockMountPoint() throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\\s+");
                // For example, "tmpfs /system/bin tmpfs ro 0 0" returns true, while "overlay
                // /vendor overlay ..." returns false because /vendor is not treated as critical.
                if (parts.length >= 3 && (parts[2].equals("tmpfs") || parts[2].equals("overlay")) &&
                        isCriticalPartition(parts[1])) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean checkPartitionName() throws IOException {
        List<String> riskyNames = Arrays.asList("magisk", "adb", "xposed", "su", "kernelsu", "apatch", "shamiko");
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\\s+");
                if (parts.length >= 2) {
                    String mountPoint = parts[1];
                    for (String risky : riskyNames) {
                        // This is a substring test on the mount point. For example,
                        // "/data/adb/modules" contains "adb" and returns true on the first such
                        // line.
                        if (mountPoint.contains(risky)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean checkFileSystemType() throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\\s+");
                if (parts.length >= 3) {
                    String fsType = parts[2];
                    String mountPoint = parts[1];
                    // Anything outside /mnt/media_rw/ and /storage/ counts as internal. For
                    // example, a vfat mount at "/firmware" returns true, while
                    // "/mnt/media_rw/1234-ABCD vfat ..." is excluded.
                    if (isInternalStorage(mountPoint) && (fsType.equals("vfat") || fsType.equals("ntfs"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isInternalStorage(String mountPoint) {
        return !mountPoint.startsWith("/mnt/media_rw/") && !mountPoint.startsWith("/storage/");
    }

    private boolean checkMountPermissions() throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/mounts"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\\s+");
                if (parts.length >= 4) {
                    String options = parts[3];
                    String mountPoint = parts[1];
                    // Both tests are substring tests on the options column. For example,
                    // "rw,seclabel,noexec" on /system returns true, while "ro,noexec" on the same
                    // mount returns false.
                    if (options.contains("rw") && options.contains("noexec") && isCriticalPartition(mountPoint)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isCriticalPartition(String mountPoint) {
        // A plain prefix test, so "/system_ext" and "/system/bin" both count as critical, while
        // "/vendor" does not.
        return mountPoint.startsWith("/system");
    }
}
