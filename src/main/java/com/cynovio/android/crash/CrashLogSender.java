/*
 * Sends a crash as a FATAL log and blocks the crashing thread until that log is reported sent or
 * ten seconds pass. sendCrash tags the report with a random transaction ID, stores it in
 * pendingTransactionId and waits on lock. onLogSent, called with each transferred LogEntry, wakes
 * the waiter only when the entry carries that ID. sendCrashLog picks the log type from the session
 * state, adds optional user fields and Base64-encodes the dump before handing the CrashLog to the
 * Logger.
 */
package com.cynovio.android.crash;

import android.util.Base64;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.crash.session.SessionManager;
import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.Logger;
import com.cynovio.android.util.TextUtil;

import java.util.Map;
import java.util.UUID;

/**
 * The type Crash log sender.
 */
public class CrashLogSender implements CrashSender
{
    private static final String TAG = "CynoVioCrashLogger";

    private static final long WAIT_TIMEOUT_MS = 10000L;

    private final Object lock = new Object();
    private final Logger logger;
    private final SessionManager sessionManager;
    private String pendingTransactionId;
    private CrashDataAdapter userDataAdapter;

    /**
     * Instantiates a new Crash log sender.
     */
    public CrashLogSender(Logger logger, SessionManager sessionManager)
    {
        this.logger = logger;
        this.sessionManager = sessionManager;
    }

    @Override
    public void sendCrash(CrashData crashDump)
    {
        // lock.wait releases the lock while waiting, which lets onLogSent enter its synchronized
        // block and call notifyAll.
        synchronized (lock) {
            final String transactionId = UUID.randomUUID().toString();
            pendingTransactionId = transactionId;

            sendCrashLog(crashDump, transactionId);

            try {
                // Returns on notify, on the 10000 ms timeout or spuriously; in every case the ID
                // is then cleared, so later results no longer match.
                lock.wait(WAIT_TIMEOUT_MS);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            pendingTransactionId = null;
        }
    }

    void sendCrashLog(CrashData crashDump, String transactionId)
    {
        final boolean sessionActive = sessionManager.isSessionActive();
        final String sessionId = sessionActive ? sessionManager.getSessionId() : null;
        // A null or empty session ID, which includes the inactive-session case, gives
        // CRASH_FROM_INACTIVATED_STATE; otherwise the type is CRASH.
        final String logType = TextUtil.isEmpty(sessionId) ?
                "CRASH_FROM_INACTIVATED_STATE" : "CRASH";

        final Map<String, Object> userFields = userDataAdapter == null ? null : userDataAdapter.getUserFields();

        // base64 로 dump data encode
        final byte[] crashDumpBytes = crashDump.getDumpData();
        // NO_WRAP keeps the encoding on one line; the encoded text is about four thirds of the
        // byte count, e.g. 3000 bytes become 4000 characters.
        final String crashDumpDataBase64 = Base64.encodeToString(crashDumpBytes, Base64.NO_WRAP);
        CynoVioLog.d(TAG, "Dump data size: " + crashDumpBytes.length + " bytes");
        CynoVioLog.d(TAG, "Base64 dump data size: " + crashDumpDataBase64.length() + " bytes");

        final CrashLog crashLog = new CrashLog.Builder()
                .setLogType(logType)
                .setLogMessage(crashDump.getMessage())
                .setCrashStyle(crashDump.getCrashStyle())
                .setSymbolMethod(crashDump.getSymbolMethod())
                .setCrashDumpData(crashDumpDataBase64)
                .setSessionId(sessionId)
                .setTransactionId(transactionId)
                .setUserFields(userFields)
                .build();

        logger.log(crashLog);
    }

    /**
     * Sets user data adapter.
     *
     * @param userDataAdapter the user data adapter
     */
    public void setUserDataAdapter(CrashDataAdapter userDataAdapter)
    {
        this.userDataAdapter = userDataAdapter;
    }

    /**
     * Callback for a log transfer result.
     *
     * @param logEntry the transferred log entry
     */
    public void onLogSent(LogEntry logEntry)
    {
        final String transactionId = logEntry.getTransactionId();
        if (transactionId != null && transactionId.equals(pendingTransactionId)) {
            CynoVioLog.i(TAG, "Crash log transfer was successful.");
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }
}
