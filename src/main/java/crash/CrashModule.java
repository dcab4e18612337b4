/*
 * Sets up crash reporting once per module instance and reacts to later configuration events. init
 * runs under the instance lock. It raises a static depth counter and posts it to the shared
 * TaskExecutor, then builds or reuses the process-wide CrashInitializer, opens its state holder
 * and monitor, and wires native handling. It also queues follow-up work on the main looper and the
 * executor, and creates the log monitor and extra-info singletons. Finally it lowers the counter
 * and posts again. onConfigChanged reads the same CrashInitializer and switches its Java state
 * holder and native handler to match the event and the current strategy.
 */
package crash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import crashcore.ModuleBase;
import crashcore.NativeCrashUtil;
import crashcore.StrategyManager;
import crashcore.CrashRunnable;
import crashcore.CrashReporter;
import crashcore.ProcessNameUtil;
import crashcore.TaskExecutor;
import crashcore.ExtraInfoManager;
import crashcore.MainThreadTask;
import crashcore.DelayedInitTask;
import crashcore.CrashInitializer;
import crashcore.CrashLogMonitor;
import crashcore.CrashStateHolder;
import crashcore.GlobalConfig;

import nativecrash.NativeCrashCallback;
import crashconfig.AppStateEvent;

import com.amap.api.col._3sl.CrashLog;
import com.tencent.bugly.crashreport.crash.jni.NativeCrashHandler;

public final class CrashModule extends ModuleBase {
    /**
     * Created eagerly. The initialized flag below is per instance, so a separately constructed
     * CrashModule would run the whole setup again.
     */
    public static CrashModule instance = new CrashModule();
    public boolean initialized = false;
    /**
     * Static counter, raised at the start of init and lowered at the end, so one completed call
     * leaves it where it began. For example, 0 becomes 1 for the first CrashRunnable and returns
     * to 0 for the second.
     */
    public static int initDepth;

    @Override
    public final void init(Context context) {
        // Holding the instance lock means a second caller waits, then sees initialized as true and
        // returns without repeating any setup.
        synchronized (this) {
            if (context == null || this.initialized) {
                return;
            }
            CrashLog.logInfo("Initializing crash module.");
            CrashReporter reporter;
            // CrashReporter.instance is read under its class monitor here and again later, so each
            // CrashRunnable gets whichever reporter is current at the moment it is posted.
            synchronized (CrashReporter.class) {
                reporter = CrashReporter.instance;
            }
            int depth = ++initDepth;
            TaskExecutor.getInstance().post(new CrashRunnable(reporter, depth));
            // The flag is set before the remaining steps run. If any later step throws, a later
            // init call returns early and does not retry them.
            this.initialized = true;
            CrashInitializer crashInitializer;
            // Built on the first call only, with this call's context and the shared executor.
            // Later calls reuse it even when they pass a different context.
            synchronized (CrashInitializer.class) {
                if (CrashInitializer.instance == null) {
                    CrashInitializer.instance = new CrashInitializer(context, TaskExecutor.getInstance());
                }
                crashInitializer = CrashInitializer.instance;
            }
            crashInitializer.crashStateHolder.open();
            // ORs in the value 2, keeping any bits already set in that static field.
            NativeCrashHandler.k |= 2;
            // The comparison uses the context stored in the initializer, which may come from an
            // earlier call, not the context passed in now.
            if (GlobalConfig
                    .getInstance()
                    .processName.equals(
                    ProcessNameUtil
                            .getProcessName(crashInitializer.context))) {
                NativeCrashUtil
                        .configure(NativeCrashHandler.l);
            }
            crashInitializer.nativeCrashHandler.h(true);
            // MainThreadTask is queued on the main looper, so it runs on the main thread rather
            // than the caller's.
            new Handler(Looper.getMainLooper())
                    .post(new MainThreadTask());
            crashInitializer.crashMonitor.setOpened(true);
            // Handed to the executor with a zero delay instead of being run inline on this thread.
            TaskExecutor.getInstance()
                    .postDelayed(new DelayedInitTask(
                                    crashInitializer), 0L);
            NativeCrashHandler nativeCrashHandler = crashInitializer.nativeCrashHandler;
            nativeCrashHandler.c
                    .post(new NativeCrashCallback(nativeCrashHandler));
            // Created only when absent. Unlike its neighbours it has no class-level lock and is
            // guarded only by this instance's lock.
            if (CrashLogMonitor.instance == null) {
                CrashLogMonitor.instance = new CrashLogMonitor(context);
            }
            ExtraInfoManager extraInfoManager;
            synchronized (ExtraInfoManager.class) {
                if (ExtraInfoManager.instance == null) {
                    ExtraInfoManager.instance = new ExtraInfoManager();
                }
                extraInfoManager = ExtraInfoManager.instance;
            }
            // prepare is called before init on the same shared ExtraInfoManager.
            extraInfoManager.prepare();
            extraInfoManager.init(context);
            synchronized (CrashReporter.class) {
                reporter = CrashReporter.instance;
            }
            int remainingDepth = --initDepth;
            TaskExecutor.getInstance().post(new CrashRunnable(reporter, remainingDepth));
        }
    }

    @Override
    public final void onConfigChanged(AppStateEvent appStateEvent) {
        // A null event is ignored. Nothing happens either when CrashInitializer.getInstance()
        // returns null, for example before init has built it.
        if (appStateEvent == null) {
            return;
        }
        CrashInitializer crashInitializer = CrashInitializer.getInstance();
        if (crashInitializer != null) {
            CrashStateHolder crashStateHolder = crashInitializer.crashStateHolder;
            synchronized (crashStateHolder) {
                boolean bl = appStateEvent.enabled;
                // The Java side is toggled only when the event's flag differs from the holder's,
                // so repeated identical events do nothing.
                if (bl != crashStateHolder.enabled) {
                    CrashLog.logInfo("java changed to %b", bl);
                    if (appStateEvent.enabled) {
                        crashStateHolder.open();
                    } else {
                        crashStateHolder.close();
                    }
                }
            }
            NativeCrashHandler nativeCrashHandler = crashInitializer.nativeCrashHandler;
            synchronized (nativeCrashHandler) {
                boolean bl = appStateEvent.enabled;
                if (bl != nativeCrashHandler.g) {
                    CrashLog.logDebug("server native changed to %b", bl);
                }
                boolean nativeEnabled;
                // The native decision ignores the event: it is true only when the current strategy
                // is enabled and the handler's h flag is set. The handler is switched only when
                // this result differs from its g flag.
                if (StrategyManager.getInstance().getStrategy().enabled && nativeCrashHandler.h) {
                    nativeEnabled = true;
                } else {
                    nativeEnabled = false;
                }
                if (nativeEnabled != nativeCrashHandler.g) {
                    CrashLog.logInfo("native changed to %b", nativeEnabled);
                    // Java monitors are re-entrant, so locking the already-held handler monitor
                    // again does not block.
                    synchronized (nativeCrashHandler) {
                        if (nativeEnabled) {
                            nativeCrashHandler.i();
                        } else {
                            nativeCrashHandler.d();
                        }
                    }
                }
            }
            // Only logs under the monitor's lock and changes no state.
            synchronized (crashInitializer.crashMonitor) {
                CrashLog.logDebug("customer decides whether to open or close.");
            }
        }
    }

    @Override
    public final String[] getModuleNames() {
        // A new one-element array is returned on each call.
        String[] s = new String[1];
        s[0] = "t_cr";
        return s;
    }

}
