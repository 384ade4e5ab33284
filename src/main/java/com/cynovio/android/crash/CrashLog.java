package com.cynovio.android.crash;

import com.cynovio.android.logger.LogLevel;
import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * L&amp;C 로그 용 크래시 로그.
 */
public class CrashLog extends ExceptionLog
{

    /**
     * Wraps an already built ExceptionLog.
     */
    CrashLog(ExceptionLog exceptionLog)
    {
        super(exceptionLog);
    }

    /**
     * Every crash log is built at FATAL level. transactionId comes before sessionId here; both are
     * Strings, so swapping them in a call still compiles.
     */
    protected CrashLog(
            String baseLogType,
            String message,
            String crashStyle,
            String symbolMethod,
            String dumpData,
            String transactionId,
            String sessionId,
            Map<String, Object> userFields
    )
    {

        super(new ExceptionLog.Builder()
                .setLogType(baseLogType)
                .setLogLevel(LogLevel.FATAL)
                .setLogMessage(message)
                .setCrashStyle(crashStyle)
                .setCrashSymbolMethod(symbolMethod)
                .setCrashDumpData(dumpData)
                .setSessionId(sessionId)
                .setTransactionId(transactionId)
                .setUserFields(userFields)
                .build());
    }

    /**
     * 크래시 로그를 만들기 위한 빌더.
     */
    public static final class Builder
    {
        /**
         * 로그 타입
         */
        private String logType;

        /**
         * 로그 메시지
         */
        private String logMessage;


        /**
         * 크래시 스타일
         */
        private String crashStyle;

        /**
         * 심볼 처리 방법
         */
        private String symbolMethod;

        /**
         * 덤프 데이터
         */
        private String dumpData;

        /**
         * 트랜젝션 id
         */
        private String transactionId;

        /**
         * 세션 id
         */
        private String sessionId;

        /**
         * 부가 필드
         */
        private Map<String, Object> userFields;

        /**
         * 로그 타입을 설정한다.
         *
         * @param logType 로그 타입
         * @return the builder
         */
        public Builder setLogType(String logType)
        {
            // Every setter overwrites the previous value and returns this, so calls can be made in
            // any order.
            this.logType = logType;
            return this;
        }

        /**
         * 덤프 데이터 설정
         *
         * @param dumpData the dump data
         * @return the builder
         */
        public Builder setCrashDumpData(String dumpData)
        {
            this.dumpData = dumpData;
            return this;
        }

        /**
         * 유저 필드 설정
         *
         * @param userFields user fields
         * @return the builder
         */
        public Builder setUserFields(Map<String, Object> userFields)
        {
            this.userFields = userFields;
            return this;
        }

        /**
         * 크래시 로그 객체를 빌드한다.
         *
         * @return 크래시 로그 객체
         */
        public CrashLog build()
        {

            // Six fields must be non-empty. sessionId and userFields may be null; the sender
            // passes a null session id when no session is active.
            Validate.notNullOrEmpty(logType, "Log type cannot be null or empty.");
            Validate.notNullOrEmpty(logMessage, "Log message cannot be null or empty.");
            Validate.notNullOrEmpty(crashStyle, "Crash style cannot be null or empty.");
            Validate.notNullOrEmpty(symbolMethod, "Crash symbol method cannot be null or empty.");
            Validate.notNullOrEmpty(dumpData, "Crash dump data cannot be null or empty.");
            Validate.notNullOrEmpty(transactionId, "Transaction ID cannot be null or empty.");


            return new CrashLog(
                    logType,
                    logMessage,
                    crashStyle,
                    symbolMethod,
                    dumpData,
                    transactionId,
                    sessionId,
                    userFields);
        }

        /**
         * 크래시 스타일 지정
         *
         * @param crashStyle the crash style
         * @return the builder
         */
        public Builder setCrashStyle(String crashStyle)
        {
            this.crashStyle = crashStyle;
            return this;
        }

        /**
         * 심볼 방식 지정
         *
         * @param symbolMethod the symbol method
         * @return the builder
         */
        public Builder setSymbolMethod(String symbolMethod)
        {
            this.symbolMethod = symbolMethod;
            return this;
        }

        /**
         * 로그 메세지 설정
         *
         * @param message 로그 메세지
         * @return builder
         */
        public Builder setLogMessage(String message)
        {
            this.logMessage = message;
            return this;
        }

        /**
         * 세션 ID 설정
         *
         * @param sessionId 세션 ID
         * @return builder
         */
        public Builder setSessionId(String sessionId)
        {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * 트랜젝션 ID 설정
         *
         * @param transactionId 트랜젝션 ID
         * @return builder
         */
        public Builder setTransactionId(String transactionId)
        {
            this.transactionId = transactionId;
            return this;
        }
    }
}
