/*
 * Stand-in for TourGuide's Pointer (tourguide.tourguide): the white dot ChainTourGuide draws on a
 * tour step's target.
 */
package tourguide.tourguide;

import android.graphics.Color;

public class Pointer {

    int color = Color.WHITE;
}
