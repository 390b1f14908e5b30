/*
 * Counts units up to a limit that defaults to 100. accumulate adds and consume subtracts, and the
 * count is floored at 0. For example, two accumulate(60) calls give 120, which reaches the limit,
 * and consume(150) then gives 0.
 */
package belvivik;

public class CountLimiter extends Throttle {

    private long limit = 100;
    private long count = 0;
    
    public CountLimiter() {
        super();
    }
    
    @Override
    public void consume(int c) {
        count -= c;
        count = (count >= 0) ? count : 0;
    }
    
    public void setLimit(long limit) {
        this.limit = limit;
        // Zero or negative limits become 1, so an empty count never reaches the limit.
        this.limit = (this.limit > 0) ? this.limit : 1;
    }

    @Override
    public void accumulate(int c) {
        count += c;
    }
    
    public void setCount(long count) {
        this.count = count;
    }
    
    @Override
    public boolean isLimitReached() {
        return count >= limit;
    }
}
