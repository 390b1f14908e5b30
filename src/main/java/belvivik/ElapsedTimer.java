/*
 * Reports its limit as reached once more than timeoutMillis has passed since startTime. The
 * timeout defaults to 0, so the limit counts as reached after the first elapsed millisecond. stop
 * marks the timer as not running and restarts the clock.
 */
package belvivik;

public class ElapsedTimer extends Throttle {
    private long startTime = 0L;
    private long timeoutMillis = 0L;
    public ElapsedTimer(long startTime) {
        super();
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setTimeout(long timeout) {
        timeoutMillis = timeout;
    }

    public long getTimeout() {
        return timeoutMillis;
    }
    
    @Override
    public boolean isLimitReached() {
        // The comparison is strict: with a start of 1000 and a timeout of 500, the limit is
        // reached at 1501 but not at 1500.
        return (System.currentTimeMillis() - startTime) > timeoutMillis;
    }
    
    @Override
    public void stop() {
        super.stop();
        startTime = System.currentTimeMillis();
    }
}
