// Stand-in for MaterialShowcaseView's help-tour settings: the delay before each item of a sequence is shown.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    private long delay = 0;

    public void setDelay(long delayMillis) {
        this.delay = delayMillis;
    }

    long getDelay() {
        return delay;
    }
}
