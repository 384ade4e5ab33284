package com.pridalio.android.gamebase.base.task;

/**
 * Defines a task
 */
public interface Task
{
    /**
     * The Listener interface declares callback methods intended for objects
     * that initiate a task.
     */
    interface Listener
    {
        /**
         * Callback method invoked when the task completes successfully
         */
        void onSuccess(Task task, String result);

        /**
         * Callback method invoked when the task completes with an error
         */
        void onError(Task task, int code, String message);

        /**
         * Callback method invoked when the task completes with an exception
         */
        void onException(Task task, Exception exception);

        /**
         * Callback method invoked when the task completes
         */
        void onComplete(Task task);
    }

    /**
     * Cancels the task
     */
    void cancel();

    /**
     * Gets the identifier of the task
     * @return the identifier
     */
    String getId();

    /**
     * Tells whether or not the task is running
     * @return the task running
     */
    boolean isRunning();

    /**
     * Sends text through the task
     * @param text the text
     */
    void send(String text);

    /**
     * Connects the task to the URL within the timeout
     * @param url the URL
     * @param timeout the timeout in milliseconds
     */
    void connect(String url, long timeout);

    /**
     * Sets the listener to be notified of the task's results
     * @param listener the listener
     */
    void setListener(Listener listener);
}
