/*
 * Base gate with a running flag that starts true. By default accumulate and consume do nothing and
 * the limit is never reached; CountLimiter and ElapsedTimer override those checks.
 */
package belvivik;

public class Throttle {
    private boolean running = true;
    public Throttle() {
    }
    public void accumulate(int c) {
    }
    public void consume(int c) {
    }
    public boolean isLimitReached() {
        return false;
    }
    public void stop() {
        running = false;
    }
    public void start() {
        running = true;
    }
    public boolean isRunning() {
        return running;
    }
}
