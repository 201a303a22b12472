/*
 * Runs as a thread: it launches the command with stderr merged into stdout and waits for the
 * process to end. The semaphore gets one permit whether the launch succeeds or throws, so a caller
 * waiting on it is always woken. terminate destroys the process if one was started and interrupts
 * the wait.
 */
package p7;

import java.util.concurrent.Semaphore;

import logging.TunnelLog;

/** Runs the native tunnel process; releases the semaphore once it has started (or failed to). */
public class NativeRunner extends Thread {
    public final TunnelManager manager;
    private final String[] command;
    private final Semaphore started;
    private volatile Process process;

    public NativeRunner(TunnelManager manager, String[] command, Semaphore started) {
        this.manager = manager;
        this.command = command;
        this.started = started;
    }

    @Override
    public void run() {
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (Exception e) {
            TunnelLog.log("native tunnel: " + e.getMessage());
        } finally {
            started.release();
        }
        // After a failed launch, process stays null and the thread simply ends.
        if (process != null) {
            try {
                process.waitFor();
            } catch (InterruptedException ignored) {
            }
        }
    }

    public void terminate() {
        if (process != null) process.destroy();
        interrupt();
    }
}
