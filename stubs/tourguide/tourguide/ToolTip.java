/*
 * Stand-in for TourGuide's ToolTip (tourguide.tourguide): the title, description and side (a Gravity)
 * of one tour step's tooltip, shown by ChainTourGuide.
 */
package tourguide.tourguide;

import android.view.Gravity;

public class ToolTip {

    String title = "";
    String description = "";
    int gravity = Gravity.BOTTOM;

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
