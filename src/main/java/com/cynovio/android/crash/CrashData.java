/*
 * Holds one crash report that is filled through a chained Builder and read back through getters.
 * The object has no setters; its fields are fixed once build() runs.
 */
package com.cynovio.android.crash;

/**
 * One crash as reported: its message, crash style, symbol method and dump data.
 */
public final class CrashData
{
    private final String message;
    private final String crashStyle;
    private final String symbolMethod;
    /**
     * The Builder stores the array it is given and the getter returns that same array, so a caller
     * that changes it afterwards changes this report too.
     */
    private final byte[] dumpData;

    private CrashData(Builder builder)
    {
        message = builder.message;
        crashStyle = builder.crashStyle;
        symbolMethod = builder.symbolMethod;
        dumpData = builder.dumpData;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public String getMessage()
    {
        return message;
    }

    public String getCrashStyle()
    {
        return crashStyle;
    }

    public String getSymbolMethod()
    {
        return symbolMethod;
    }

    public byte[] getDumpData()
    {
        return dumpData;
    }

    public static final class Builder
    {
        private String message;
        private String crashStyle;
        private String symbolMethod;
        private byte[] dumpData;

        /**
         * Private so that builder() is the only way to get a Builder.
         */
        private Builder()
        {
        }

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        public Builder setCrashStyle(String crashStyle)
        {
            this.crashStyle = crashStyle;
            return this;
        }

        public Builder setSymbolMethod(String symbolMethod)
        {
            this.symbolMethod = symbolMethod;
            return this;
        }

        public Builder setDumpData(byte[] dumpData)
        {
            this.dumpData = dumpData;
            return this;
        }

        /**
         * Checks nothing: any field whose setter was not called stays null in the report.
         */
        public CrashData build()
        {
            return new CrashData(this);
        }
    }
}
