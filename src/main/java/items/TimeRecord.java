package items;

/**
 * One item of the factory self-test. {@code type} tells TestController how the item runs
 * (1 request with retries, 3 judged by check() alone, 4 ask the tester, 6 RTC check, 7 next at once);
 * {@code check} judges a device reply. status: 0 not run, 1 running, 2 failed, 3 passed.
 */
public abstract class TimeRecord {
    public int type;
    public String title;
    public int count;
    public String url;
    public int retryLimit;
    /** When false, an item that has already passed is not requested again. */
    public boolean repeatable = true;
    /** Message of the tester dialog, or the failure text of the last try. */
    public String hint;
    /** Fail button of the tester dialog. */
    public String skipLabel;
    /** Pass button of the tester dialog. */
    public String okLabel;
    public int status;
    public String result;

    public abstract boolean check(String input);
}
