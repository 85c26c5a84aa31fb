/*
 * Stand-in for TourGuide's Sequence (tourguide.tourguide): the steps of a tour, shown one after the
 * other by ChainTourGuide.playInSequence; with ContinueMethod.Overlay a tap on the overlay goes on.
 */
package tourguide.tourguide;

public class Sequence {

    public enum ContinueMethod { Overlay }

    private final ChainTourGuide[] steps;
    private final Overlay overlay;
    private int current = -1;

    private Sequence(ChainTourGuide[] steps, Overlay overlay) {
        this.steps = steps;
        this.overlay = overlay;
    }

    /** Shows the next step, if any. */
    void next() {
        current++;
        if (current < steps.length) {
            steps[current].show(overlay, new Runnable() {
                @Override
                public void run() {
                    next();
                }
            });
        }
    }

    public static class SequenceBuilder {
        private ChainTourGuide[] steps = new ChainTourGuide[0];
        private Overlay overlay = new Overlay();

        public SequenceBuilder add(ChainTourGuide... steps) {
            this.steps = steps;
            return this;
        }

        public SequenceBuilder setDefaultOverlay(Overlay overlay) {
            this.overlay = overlay;
            return this;
        }

        public SequenceBuilder setContinueMethod(ContinueMethod continueMethod) {
            return this;
        }

        public Sequence build() {
            return new Sequence(steps, overlay);
        }
    }
}
