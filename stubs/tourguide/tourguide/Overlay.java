/*
 * Stand-in for TourGuide's Overlay (tourguide.tourguide): the dimmed layer ChainTourGuide lays over the
 * activity while a tour step shows; a tap on it goes on to the next step.
 */
package tourguide.tourguide;

public class Overlay {

    int backgroundColor = 0x99000000;
}
