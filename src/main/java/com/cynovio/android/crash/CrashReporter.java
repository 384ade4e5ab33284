package com.cynovio.android.crash;

/**
 * The type Crash reporter.
 */
public class CrashReporter implements CrashMonitor
{
    private final CrashReportFormatter formatter;
    private final CrashHandlerInstaller crashHandler;
    private final CrashSender logSender;

    /**
     * Instantiates a new Crash reporter.
     *
     * @param crashHandler the crash handler
     * @param formatter    the formatter
     * @param logSender    the log sender
     */
    public CrashReporter(CrashHandlerInstaller crashHandler, CrashReportFormatter formatter, CrashSender logSender)
    {
        this.crashHandler = crashHandler;
        this.formatter = formatter;
        this.logSender = logSender;
    }

    /**
     * Create crash reporter.
     *
     * @param formatter the formatter
     * @param logSender the log sender
     * @return the crash reporter
     */
    public static CrashReporter create(CrashReportFormatter formatter, CrashSender logSender)
    {
        // Wires the Java uncaught-exception installer as the crash source.
        return new CrashReporter(new UncaughtHandlerInstaller(), formatter, logSender);
    }

    /**
     * Runs on the crashing thread, before the previously installed default handler is called.
     */
    private void reportCrash(Throwable crash)
    {
        // The message is the throwable's toString. Style and symbol method are fixed to
        // "android-java" and "proguard", and the dump is the formatter's output.
        final CrashData crashData = CrashData.builder()
                .setMessage(crash.toString())
                .setCrashStyle("android-java")
                .setSymbolMethod("proguard")
                .setDumpData(formatter.format(crash))
                .build();

        logSender.sendCrash(crashData);
    }

    @Override
    public boolean isHandlingCrash()
    {
        return crashHandler.isHandlingCrash();
    }

    @Override
    public void install()
    {
        final CrashHandlerInstaller.CrashListener handler = new CrashHandlerInstaller.CrashListener()
        {
            @Override
            public void onCrash(Throwable crash)
            {
                reportCrash(crash);
            }
        };
        // Replaces the process-wide default uncaught-exception handler each time install is
        // called.
        crashHandler.install(handler);
    }
}
